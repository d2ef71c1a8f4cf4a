/*
 * Stand-in for umeng's social sign-in SDK (a sign-in service, not rebuilt): no account is signed in
 * unless a test's own call sets one with UMSocialService.setAccount.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA("com.sina.weibo"), QQ("com.tencent.mobileqq"), WEIXIN("com.tencent.mm");

	/** 平台客户端的包名 */
	public final String clientPackage;

	SHARE_MEDIA(String clientPackage) {
		this.clientPackage = clientPackage;
	}
}
