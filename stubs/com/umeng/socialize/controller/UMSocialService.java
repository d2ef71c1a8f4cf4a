/*
 * Stand-in for umeng's social sign-in SDK (a sign-in service, not rebuilt): no account is signed in
 * unless a test's own call sets one with UMSocialService.setAccount.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers requests synchronously from a static map filled by setAccount; unlike umeng's SDK, it
 * opens no authorization page and contacts no server.
 */
public class UMSocialService {
	/** 各平台上登录的账号：uid、access_token、昵称 */
	private static final Map<SHARE_MEDIA, String[]> accounts = new HashMap<SHARE_MEDIA, String[]>();
	private final SocializeConfig config = new SocializeConfig();

	/** 只供测试调用：在该平台上登录一个账号 */
	public static void setAccount(SHARE_MEDIA platform, String uid, String accessToken, String screenName) {
		accounts.put(platform, new String[] { uid, accessToken, screenName });
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		Bundle value = new Bundle();
		String[] account = accounts.get(platform);
		if (account != null) {
			value.putString("uid", account[0]);
			value.putString("access_token", account[1]);
		}
		// Without an account this still completes, with an empty Bundle.
		listener.onComplete(value, platform);
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
		listener.onStart();
		String[] account = accounts.get(platform);
		if (account == null) {
			listener.onComplete(-1, null);
			return;
		}
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("uid", account[0]);
		info.put("screen_name", account[2]);
		listener.onComplete(200, info);
	}
}
