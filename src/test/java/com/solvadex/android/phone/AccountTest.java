/*
 * Drives the login, registration, password reset and third-party login screens under Robolectric
 * against the test base's server. It checks the toasts, the result codes set on finishing, the
 * userid preference and the LoginInfo saved locally. signIn opens a LoginActivity, fills phone and
 * password and taps login. install registers a package with the shadow package manager so the app
 * sees that client as present. Steps that wait on replies go through until.
 */
package com.solvadex.android.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;

import com.solvadex.android.phone.activity.LoginActivity;
import com.solvadex.android.phone.activity.ResetPassWordActivity;
import com.solvadex.android.phone.activity.ResgisterActivity;
import com.solvadex.android.phone.util.FinalDbUtils;
import com.solvadex.android.phone.util.PreferencesUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

	private static LoginActivity signIn(String phone, String password) {
		LoginActivity login = open(LoginActivity.class, null);
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_password, password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	private static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(context().getPackageManager()).installPackage(info);
	}

	@Test
	public void signInStoresTheUserAndCloses() throws Exception {
		String id = user("13800000001");
		// The phone is padded with spaces, yet the stored nickname is the bare number, so input is
		// expected to be trimmed before sending.
		final LoginActivity login = signIn(" 13800000001 ", "pw");
		until(login::isFinishing);
		// A successful sign-in must finish with result code 10 and store the id that user(...)
		// returned.
		assertEquals(10, shadowOf(login).getResultCode());
		assertEquals(id, PreferencesUtils.getString(login, "userid", ""));
		assertEquals("13800000001", FinalDbUtils.getLoginInfo(login, id).getNickname());
	}

	@Test
	public void aWrongPasswordShowsTheServersText() throws Exception {
		user("13800000001");
		LoginActivity login = signIn("13800000001", "nope");
		until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// A failed login leaves userid at its empty default and keeps the screen open.
		assertEquals("", PreferencesUtils.getString(login, "userid", ""));
	}

	@Test
	public void registerFromTheLoginScreenStoresTheUserAndClosesBoth() throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		login.findViewById(R.id.tv_resgister).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		final ResgisterActivity register = open(ResgisterActivity.class, intent);
		register.findViewById(R.id.btn_resgister).performClick();
		until(() -> "用户名和密码不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isFinishing());
		type(register, R.id.et_phone, "13900000002 ");
		type(register, R.id.et_password, "pw");
		register.findViewById(R.id.btn_resgister).performClick();
		until(register::isFinishing);
		assertEquals(20, shadowOf(register).getResultCode());
		String id = PreferencesUtils.getString(register, "userid", "");
		assertEquals("13900000002", FinalDbUtils.getLoginInfo(register, id).getNickname());
		// Feeding result 20 back to the login screen must close it with code 10 as well, as a
		// direct sign-in does.
		shadowOf(login).receiveResult(intent, 20, null);
		assertTrue(login.isFinishing());
		assertEquals(10, shadowOf(login).getResultCode());
	}

	@Test
	public void resetChecksTheFormInOrderAndLinksToLogin() throws Exception {
		ResetPassWordActivity reset = open(ResetPassWordActivity.class, null);
		// Each row holds phone, new password, confirmation and the expected toast. Phone is
		// checked first, a password of a single space counts as missing, and a mismatch is checked
		// last.
		String[][] steps = { { "", "", "", "请输入手机号" }, { "138", " ", "", "请输入密码" }, { "138", "a", "b", "密码不一致" } };
		for (String[] step : steps) {
			type(reset, R.id.et_phone, step[0]);
			type(reset, R.id.et_newpass, step[1]);
			type(reset, R.id.et_newpass2, step[2]);
			reset.findViewById(R.id.btn_reset).performClick();
			assertEquals(step[3], ShadowToast.getTextOfLatestToast());
		}
		// "a " equals "a" once trimmed, so no fourth toast appears.
		type(reset, R.id.et_newpass2, "a ");
		reset.findViewById(R.id.btn_reset).performClick();
		assertEquals(3, ShadowToast.shownToastCount());
		reset.findViewById(R.id.tv_login).performClick();
		Intent intent = shadowOf(reset).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
		// the link reaches the login screen below, which closes with a login's result
		ActivityController<LoginActivity> below = Robolectric.buildActivity(LoginActivity.class).setup();
		// The singleTop launch mode lets the existing login screen receive the intent through
		// newIntent instead of starting a second instance.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, context().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode);
		below.newIntent(intent);
		assertTrue(below.get().isFinishing());
		assertEquals(10, shadowOf(below.get()).getResultCode());
	}

	@Test
	public void thirdPartyLoginNeedsTheClientAndASignedInAccount() throws Exception {
		final LoginActivity login = open(LoginActivity.class, null);
		// With no client installed, a tap only toasts. With a client but no account set,
		// authorization fails.
		login.findViewById(R.id.iv_weibo).performClick();
		assertEquals("请下载新浪微博客户端", ShadowToast.getTextOfLatestToast());
		install(SHARE_MEDIA.WEIXIN.clientPackage);
		login.findViewById(R.id.iv_wechat).performClick();
		assertEquals("授权失败...", ShadowToast.getTextOfLatestToast());

		install(SHARE_MEDIA.QQ.clientPackage);
		UMSocialService.setAccount(SHARE_MEDIA.QQ, "qq-uid", "qq-token", "小Q");
		login.findViewById(R.id.iv_qq).performClick();
		until(login::isFinishing);
		String id = PreferencesUtils.getString(login, "userid", "");
		assertEquals("小Q", FinalDbUtils.getLoginInfo(login, id).getNickname());
		assertEquals("qq-uid", server.users.get(id).getString("openid"));
		// a fresh authorization brings a new token, and the same account
		UMSocialService.setAccount(SHARE_MEDIA.QQ, "qq-uid", "qq-token-2", "小Q");
		final LoginActivity again = open(LoginActivity.class, null);
		again.findViewById(R.id.iv_qq).performClick();
		until(again::isFinishing);
		// A new token for the same uid must map to the same user id, not create a second account.
		assertEquals(id, PreferencesUtils.getString(again, "userid", ""));
	}

	@Test
	public void theCloseButtonsReturnWithoutALogin() {
		for (int id : new int[] { R.id.iv_close, R.id.layout_close }) {
			LoginActivity login = open(LoginActivity.class, null);
			login.findViewById(id).performClick();
			assertTrue(login.isFinishing());
			assertEquals("", login.getLoginUserId());
		}
	}
}
