/*
 * A registration form that posts the trimmed phone and password to /user/register, with links to
 * the reset and login pages. On a server result it parses the returned LoginInfo, sets its
 * nickname to the phone text and saves it with FinalDbUtils. It then stores the new id in the
 * static HttpRestClient.UserID and in the "userid" preference, sets result code 20 and finishes.
 * Error and failure callbacks are empty, so the form stays open without a message.
 */
package com.solvadex.android.phone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.loopj.android.http.RequestParams;
import com.solvadex.android.phone.R;
import com.solvadex.android.phone.entity.LoginInfo;
import com.solvadex.android.phone.entity.ObjectBean;
import com.solvadex.android.phone.net.HttpRestClient;
import com.solvadex.android.phone.net.ResponseUtils;
import com.solvadex.android.phone.util.FastJsonUtils;
import com.solvadex.android.phone.util.FinalDbUtils;
import com.solvadex.android.phone.util.PreferencesUtils;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 注册界面
 * 
 */
public class ResgisterActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(id = R.id.et_phone)
	private EditText et_phone;
	@ViewInject(id = R.id.et_password)
	private EditText et_password;
	@ViewInject(id = R.id.btn_resgister, click = "onClick")
	private Button btn_resgister;
	@ViewInject(id = R.id.tv_login, click = "onClick")
	private TextView tv_login;
	@ViewInject(id = R.id.tv_reset, click = "onClick")
	private TextView tv_reset;
	@ViewInject(id = R.id.layout_all)
	private LinearLayout layout_all;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resgister);
		init();
	}

	@Override
	protected void init() {
		setSoftInput(layout_all);
	}

	@Override
	public void onClick(View v) {
		// One Intent serves whichever link case runs; the register case does not use it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_reset:
			// Opened without flags, so the reset page stacks above this one.
			intent.setClass(ResgisterActivity.this, ResetPassWordActivity.class);
			startActivity(intent);
			overridePendingTransition(0, 0);
			break;
		case R.id.tv_login:
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(ResgisterActivity.this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(0, 0);
			break;
		case R.id.btn_resgister:
			RequestParams params = new RequestParams();
			// The phone number is sent as the username, both values trimmed.
			params.put("username", et_phone.getText().toString().trim());
			params.put("password", et_password.getText().toString().trim());
			HttpRestClient.post("/user/register", params, new ResponseUtils() {

				@Override
				public void getResult(int httpCode, String result) {
					ObjectBean<LoginInfo> loginInfo = FastJsonUtils
							.json2obj(result,
									new TypeReference<ObjectBean<LoginInfo>>() {
									});
					// The typed phone number becomes the stored nickname before the login info is
					// saved.
					loginInfo.getResult().setNickname(et_phone.getText().toString().trim());
					FinalDbUtils.updateLoginInfo(ResgisterActivity.this, loginInfo.getResult());
					
					// The id is kept both in the static field shared through HttpRestClient and in
					// preferences under "userid", so it is stored beyond this screen.
					HttpRestClient.UserID = loginInfo.getResult().getId();
					PreferencesUtils.putString(ResgisterActivity.this,"userid", HttpRestClient.UserID);
					// Result code 20 tells an activity that started this one for a result that
					// registration succeeded.
					setResult(20);
					finish();
					// Called after finish so the closing transition runs without animation.
					overridePendingTransition(0, 0);
				}

				@Override
				public void getError(int httpCode, String result) {

				}

				@Override
				public void getFailure(int httpCode, String result) {

				}
			});

			break;
		default:
			break;
		}

	}

}
