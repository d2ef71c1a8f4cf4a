/*
 * Stand-in for umeng's social sign-in SDK (a sign-in service, not rebuilt): no account is signed in
 * unless a test's own call sets one with UMSocialService.setAccount.
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SinaSsoHandler extends UMSsoHandler {

	public SinaSsoHandler() {
		super(null, SHARE_MEDIA.SINA);
	}
}
