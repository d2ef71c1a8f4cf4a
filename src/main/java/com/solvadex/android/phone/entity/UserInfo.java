/*
 * Data for one user, held as string fields plus favs, a list of further UserInfo objects that can
 * nest in turn. AttentionAdapter reads avatar and nickname from it for each row.
 */
package com.solvadex.android.phone.entity;

import java.util.List;

/**
 * 用户信息，favs 为其关注的用户
 */
public class UserInfo {
	public String id, avatar, nickname, gender, city, phone;
	public List<UserInfo> favs;

	public String getId() {
		return id;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public String getGender() {
		return gender;
	}

	public String getCity() {
		return city;
	}

	public String getPhone() {
		return phone;
	}

	public List<UserInfo> getFavs() {
		return favs;
	}
}
