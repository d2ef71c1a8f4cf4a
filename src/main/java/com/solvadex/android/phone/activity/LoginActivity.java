/*
 * Signs the user in, either with the phone number and password posted to /user/signin or through a
 * third-party authorisation done by the social SDK held in mController. The third-party path has
 * two steps. login asks for authorisation and takes the uid. getUserInfo then reads the profile
 * name and posts openid and nickname to /user/thirdparty. Both paths end in toMuchActivity, which
 * stores the returned login info and user id, then finishes with result 10. Closing the screen, a
 * new intent, or a finished registration also finish with result 10, which the caller's
 * BaseActivity.onActivityResult handles.
 */
package com.solvadex.android.phone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.loopj.android.http.RequestParams;
import com.solvadex.android.phone.R;
import com.solvadex.android.phone.entity.LoginInfo;
import com.solvadex.android.phone.entity.ObjectBean;
import com.solvadex.android.phone.net.HttpRestClient;
import com.solvadex.android.phone.net.ResponseUtils;
import com.solvadex.android.phone.util.FastJsonUtils;
import com.solvadex.android.phone.util.FinalDbUtils;
import com.solvadex.android.phone.util.LogUtil;
import com.solvadex.android.phone.util.PreferencesUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * @description 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Bound through ViewInject; each view with click="onClick" sends its taps to onClick.
	 */
	@ViewInject(id=R.id.et_phone)
	private EditText et_phone;
	@ViewInject(id=R.id.et_password)
	private EditText et_password;
	@ViewInject(id = R.id.layout_all)
	private LinearLayout layout_all;
	@ViewInject(id=R.id.tv_reset,click="onClick")
	private TextView tv_reset;
	@ViewInject(id=R.id.tv_resgister,click="onClick")
	private TextView tv_resgister;
	@ViewInject(id = R.id.iv_close,click="onClick")
	private ImageView iv_close;
	@ViewInject(id = R.id.btn_login,click="onClick")
	private Button btn_login;
	@ViewInject(id = R.id.iv_weibo,click="onClick")
	private ImageView iv_weibo;
	@ViewInject(id = R.id.iv_qq,click="onClick")
	private ImageView iv_qq;
	@ViewInject(id = R.id.iv_wechat,click="onClick")
	private ImageView iv_wechat;
	@ViewInject(click="onClick",id = R.id.layout_close)
	private LinearLayout layout_close;
	/**
     * 授权相关
     */
	private UMSocialService mController;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		init();
	}

	@Override
	protected void init() {
		setSoftInput(layout_all);
		// The SSO handlers registered here are the ones onActivityResult later looks up by request
		// code.
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		mController.getConfig().setSinaCallbackUrl("http://api.weibo.com/oauth2/default.html");
		
		// QQ登录
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(LoginActivity.this,"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();
		// 微信登录
		UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
		wxHandler.addToSocialSDK();
	}

	@Override
	public void onClick(View v) {
		// Created for every click but used only by the reset and register cases.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.layout_close:
			// Closing returns the same result 10 as a successful sign-in, so the caller learns
			// whether sign-in worked only from getLoginUserId.
			setResult(10);
			finish();
			break;
		case R.id.iv_close:
			setResult(10);
			finish();
			break;
		case R.id.btn_login:
			RequestParams params = new RequestParams();
			// Both fields are trimmed, and an empty phone or password is still sent.
			params.put("username", et_phone.getText().toString().trim());
			params.put("password", et_password.getText().toString().trim());
			// Errors and failures are ignored, so a rejected sign-in leaves the screen open with
			// no message.
			HttpRestClient.post("/user/signin", params, new ResponseUtils() {
				@Override
				public void getResult(int httpCode, String result) {
					toMuchActivity(result);
				}

				@Override
				public void getError(int httpCode, String result) {
				}

				@Override
				public void getFailure(int httpCode, String result) {
				}

			});
			break;
		case R.id.iv_weibo:
			SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
			// Third-party login needs the platform's client app; without it, only a toast is
			// shown.
			if (sinaSsoHandler.isClientInstalled()) {
				login(SHARE_MEDIA.SINA);
			} else {
				showShortToast("请下载新浪微博客户端");
			}
			break;
		case R.id.iv_qq:
			UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(
					LoginActivity.this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
			if (qqSsoHandler.isClientInstalled()) {
				login(SHARE_MEDIA.QQ);
			} else {
				showShortToast("请下载QQ客户端");
			}
			break;
		case R.id.iv_wechat:
			UMWXHandler wxHandler = new UMWXHandler(this,
					"YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
			if (wxHandler.isClientInstalled()) {
				login(SHARE_MEDIA.WEIXIN);
			} else {
				showShortToast("请下载微信客户端");
			}
			break;
		case R.id.tv_reset:
			intent.setClass(this, ResetPassWordActivity.class);
			startActivity(intent);
			overridePendingTransition(0, 0);
			break;
		case R.id.tv_resgister:
			intent.setClass(this, ResgisterActivity.class);
			// Started with request code 10 so that onActivityResult can close this screen when
			// registration returns 20.
			startActivityForResult(intent,10);
			overridePendingTransition(0, 0);
			break;
		default:
			break;
		}
	}

    /**
     * 授权。如果授权成功，则获取用户信息
     * @param platform
     */
    private void login(SHARE_MEDIA platform) {
    	mController.doOauthVerify(LoginActivity.this, platform, new SocializeListeners.UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }
                    @Override
                    public void onError(SocializeException e, SHARE_MEDIA platform) {
                    }
                    @Override
                    public void onComplete(Bundle value, SHARE_MEDIA platform) {
                    	// The progress dialog is shown here and dismissed on every later path,
                    	// including each outcome in getUserInfo. onStart, onError and onCancel do
                    	// nothing, so no dialog is open on those paths.
                    	showProgressDialog();
                        if (value != null) {
                        	LogUtil.e("value", value.keySet().toString());
						}
                        // A null bundle or a missing or empty uid counts as a failed
                        // authorisation.
                        String uid = value != null ? value.getString("uid") : null;
                        if (!TextUtils.isEmpty(uid)) {
                            // 获取用户信息
                            getUserInfo(platform,uid);
                        } else {
                        	dismissProgressDialog();
                            Toast.makeText(LoginActivity.this, "授权失败...", Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                    }
                });
    }
    
    /**
     * 获取用户信息
     * @param platform
     */
    private void getUserInfo(SHARE_MEDIA platform,final String uid) {
    	mController.getPlatformInfo(LoginActivity.this, platform, new SocializeListeners.UMDataListener() {
			public void onStart() {
			}
			public void onComplete(int status, Map<String, Object> info) {
				if (info != null) {
					LogUtil.e("info", info.toString());
				}
				// Only status 200 with a non-null map goes on to the server call; anything else
				// ends with the failure toast.
				if (status == 200&&info!=null) {
					String screen_name = "";
					if (info.get("screen_name")!=null) {
						screen_name = info.get("screen_name").toString(); 
					}
					// When both keys exist, nickname wins: screen_name "a" with nickname "b" sends
					// "b". With neither key, an empty nickname is sent.
					if (info.get("nickname")!=null) {
						screen_name = info.get("nickname").toString();
					}
					RequestParams params = new RequestParams();
					params.put("openid",uid);
					params.put("nickname",screen_name );
					HttpRestClient.post("/user/thirdparty", params, new ResponseUtils() {
						@Override
						public void getResult(int httpCode, String result) {
							dismissProgressDialog();
							toMuchActivity(result);
						}
						@Override
						public void getError(int httpCode, String result) {
							dismissProgressDialog();
						}
						@Override
						public void getFailure(int httpCode, String result) {
							dismissProgressDialog();
						}
					});
				}else{
					dismissProgressDialog();
					showShortToast("获取用户信息失败");
				}
			}
		});
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent delivered to this screen closes it the same way as the close buttons.
		setResult(10);
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results return before both the SSO callback and BaseActivity's handling.
		if(resultCode == RESULT_CANCELED)
			return ;
		if (requestCode == 10) {
			// Result 20 from the screen started with request code 10 closes this screen with
			// result 10 as well.
			if (resultCode == 20) {
				setResult(10);
				finish();
			}
		}
		// SSO授权回调
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		// super runs BaseActivity's handling too, which for request 10 with result 10 sets this
		// screen's result to 20 without finishing it.
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void toMuchActivity(String result) {
		ObjectBean<LoginInfo> bean = FastJsonUtils.json2obj(result,	new TypeReference<ObjectBean<LoginInfo>>() {});
		// 存入本地数据库
		FinalDbUtils.updateLoginInfo(this, bean.getResult());
		// The static UserID lets getLoginUserId see the user at once; the preference keeps the id
		// for when the static field is empty again.
		HttpRestClient.UserID = bean.getResult().getId();
		PreferencesUtils.putString(this, "userid", HttpRestClient.UserID);
		// Result 10 is the value BaseActivity.onActivityResult in the caller checks for its
		// request code 10.
		setResult(10);
		finish();
	}
}
