/*
 * A password reset form with a phone field and two new-password fields, plus a link back to login.
 * The reset button checks the fields in order and shows a toast for the first check that fails.
 * The login link returns to LoginActivity without a transition animation.
 */
package com.solvadex.android.phone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvadex.android.phone.R;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 重置密码界面
 * 
 */
public class ResetPassWordActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(id = R.id.et_phone)
	private EditText et_phone;
	@ViewInject(id = R.id.et_newpass)
	private EditText et_newpass;
	@ViewInject(id = R.id.et_newpass2)
	private EditText et_newpass2;
	@ViewInject(id = R.id.btn_reset, click = "onClick")
	private Button btn_reset;
	@ViewInject(id = R.id.tv_login, click = "onClick")
	private TextView tv_login;
	@ViewInject(id = R.id.layout_all)
	private LinearLayout layout_all;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpassword);
		init();
	}

	@Override
	protected void init() {
		setSoftInput(layout_all);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_reset:
			// Checks run in order: phone filled, password filled, then both passwords equal after
			// trimming, so "abc " matches "abc".
			if (TextUtils.isEmpty(et_phone.getText().toString().trim()))
				showShortToast("请输入手机号");
			else if (TextUtils.isEmpty(et_newpass.getText().toString().trim()))
				showShortToast("请输入密码");
			else if (!et_newpass.getText().toString().trim().equals(et_newpass2.getText().toString().trim()))
				showShortToast("密码不一致");
			break;
		case R.id.tv_login:
			// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing LoginActivity in
			// the task instead of stacking another one on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(ResetPassWordActivity.this, LoginActivity.class);
			startActivity(intent);
			// Zero resources turn off the switch animation.
			overridePendingTransition(0, 0);
			break;
		default:
			break;
		}

	}

}
