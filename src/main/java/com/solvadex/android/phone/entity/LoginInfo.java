/*
 * Holds the signed-in user's id, nickname and avatar. Only nickname and avatar have setters, so id
 * stays as loaded.
 */
package com.solvadex.android.phone.entity;

/**
 * 登录用户信息，存入本地数据库
 */
public class LoginInfo {
	public String id, nickname, avatar;

	public String getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
