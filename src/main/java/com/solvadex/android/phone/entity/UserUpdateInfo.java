/*
 * Holds the nickname and avatar returned after a profile update, read through getters.
 */
package com.solvadex.android.phone.entity;

/**
 * 更新用户信息后返回的昵称和头像
 */
public class UserUpdateInfo {
	public String nickname, avatar;

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}
}
