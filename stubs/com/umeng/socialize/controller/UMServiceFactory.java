/*
 * Stand-in for umeng's social sign-in SDK (a sign-in service, not rebuilt): no account is signed in
 * unless a test's own call sets one with UMSocialService.setAccount.
 */
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
