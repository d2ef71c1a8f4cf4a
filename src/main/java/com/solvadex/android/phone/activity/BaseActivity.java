/*
 * Shared base for the app's screens. Subclasses implement init() to build their views and inherit
 * a set of helpers: progress dialogs and toasts forwarded to utility classes, a confirm dialog,
 * hiding the keyboard on touch, and gating actions behind login. Login state is the user id cached
 * in HttpRestClient.UserID and backed by the "userid" preference. toLogin starts LoginActivity
 * with request code 10, and onActivityResult turns that screen's result 10 into this screen's own
 * result 20.
 */
package com.solvadex.android.phone.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.solvadex.android.phone.R;
import com.solvadex.android.phone.net.HttpRestClient;
import com.solvadex.android.phone.util.PreferencesUtils;
import com.solvadex.android.phone.util.ProgressDialogUtils;
import com.solvadex.android.phone.util.ToastUtils;

import net.tsz.afinal.FinalActivity;

/**
 * @description Activity基类，初始化公用方法
 */
public abstract class BaseActivity extends FinalActivity{
	
	// 侧边栏菜单
	protected SlidingMenu menu;
	/**
	 * Holds the return value of the last hideSoftInputFromWindow call made by the touch listener
	 * in setSoftInput; it is true when that call hid the keyboard.
	 */
	protected boolean keyboardHidden = false;
	protected int page=0, size=10;
	/**
	 * View初始化方法
	 */
	protected abstract void init();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 显示进度条
	 */
	public void showProgressDialog() {
		ProgressDialogUtils.showProgressDialog(this);
	}

	/**
	 * 显示进度条
	 * 
	 * @param message
	 */
	public void showProgressDialog(String message) {
		ProgressDialogUtils.showProgressDialog(this, message);
	}

	/**
	 * 关闭进度条
	 */
	public void dismissProgressDialog() {
		ProgressDialogUtils.dismissProgressDialog(this);
	}

	/**
	 * 显示提示信息
	 * 
	 * @param content
	 */
	public void showShortToast(String content) {
		ToastUtils.getInstance(this).showShortToast(content);
	}

	/**
	 * 显示网络请求结果提示信息
	 * 
	 * @param statusCode
	 *            网络请求返回状态码
	 */
	public void showNetShortToast(int statusCode) {
		ToastUtils.getInstance(this).showNetShortToast(statusCode);
	}

	/**
	 * 显示提示AlertDialog
	 * 
	 * @param message
	 *            提示框内容
	 * @param listener
	 *            点击“确定”监听
	 */
	public void showAlertDialog(String message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(this).setTitle("提示").setIcon(android.R.drawable.ic_dialog_alert).setMessage(message)
				.setPositiveButton("确定", listener).setNegativeButton("取消", null).show();
	}

	/**
	 * 标题栏按钮的点击事件
	 */
	public void onClick(View view) {

	}

	/**
	 * 页面返回处理
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results return before super, so they never reach the superclass handler.
		if(resultCode == RESULT_CANCELED)
			return;
		if (requestCode == 10) {
			// LoginActivity returns 10 both when it is closed and after a successful sign-in.
			// setResult(20) does not finish this screen; it only sets what its own caller receives
			// when it finishes.
			if (resultCode == 10) {
				overridePendingTransition(R.anim.logout_in, R.anim.logout_out);
				setResult(20);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void setSoftInput(View view) {
		final InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Without a focused view there is no window token to hide the keyboard from, so
				// the touch is ignored.
				if (getCurrentFocus() != null) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						keyboardHidden = manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						System.out.println("----set" + keyboardHidden);
					}
				}

				// Returning false leaves the touch unconsumed, so the view still scrolls and takes
				// clicks after the keyboard is hidden.
				return false;
			}
		});
	}
	/**
	 * 判断登录状态，未登录则跳转登录页面
	 * @return
	 */
	public boolean toLogin() {
		// Any non-empty id counts as logged in. Otherwise the login screen opens with request code
		// 10, and false tells the caller to skip its action.
		boolean islogined = !"".equals(getLoginUserId());
		if (!islogined) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivityForResult(intent, 10);
			// 设置进入动画
			overridePendingTransition(R.anim.login_in,R.anim.login_out);
		}
		return islogined;
	}
	
	public String getLoginUserId(){
		// The static field acts as a cache: preferences are read only while it is empty.
		if("".equals(HttpRestClient.UserID)){
			HttpRestClient.UserID = PreferencesUtils.getString(this, "userid", "");
		}
		return HttpRestClient.UserID;
	}
}
