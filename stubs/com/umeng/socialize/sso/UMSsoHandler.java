/*
 * Stand-in for umeng's social sign-in SDK (a sign-in service, not rebuilt): no account is signed in
 * unless a test's own call sets one with UMSocialService.setAccount.
 */
package com.umeng.socialize.sso;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class UMSsoHandler {
	/** 加入 SDK 的应用 context，供不带 context 创建的 handler 使用 */
	private static Context sdkContext;
	private final SHARE_MEDIA platform;

	protected UMSsoHandler(Context context, SHARE_MEDIA platform) {
		if (context != null) {
			sdkContext = context.getApplicationContext();
		}
		this.platform = platform;
	}

	public void addToSocialSDK() {
	}

	/** 询问 PackageManager 是否装有该平台的客户端 */
	public boolean isClientInstalled() {
		try {
			sdkContext.getPackageManager().getPackageInfo(platform.clientPackage, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
