/*
 * Stand-in for umeng's social sign-in SDK (a sign-in service, not rebuilt): no account is signed in
 * unless a test's own call sets one with UMSocialService.setAccount.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	public void setSinaCallbackUrl(String url) {
	}

	/** 授权在本进程内完成，没有等待回调的 SSO 页面 */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
