/*
 * Shows short toasts from the application context, so no Activity is held. getInstance makes a new
 * object on every call. showNetShortToast maps HttpAPI status constants to fixed messages. Any
 * other code shows a generic failure text with the code appended.
 */
package com.solvadex.android.phone.util;

import android.content.Context;
import android.widget.Toast;

import com.solvadex.android.phone.net.HttpAPI;

/**
 * Toast 提示工具类
 */
public class ToastUtils {
	private Context context;

	private ToastUtils(Context context) {
		this.context = context.getApplicationContext();
	}

	public static ToastUtils getInstance(Context context) {
		return new ToastUtils(context);
	}

	public void showShortToast(String content) {
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 按网络请求状态码显示提示
	 */
	public void showNetShortToast(int statusCode) {
		switch (statusCode) {
		case HttpAPI.HTTP_TIME_OUT:
			showShortToast("网络连接超时，请检查网络");
			break;
		case HttpAPI.HTTP_MISTAKE_CODE:
			showShortToast("请求参数错误");
			break;
		case HttpAPI.HTTP_LOGIN_ERROR:
			showShortToast("登录已失效，请重新登录");
			break;
		case HttpAPI.HTTP_NOT_FOUND_SERVICE:
			showShortToast("服务不存在");
			break;
		case HttpAPI.HTTP_SERVER_ERROR:
			showShortToast("服务器出错，请稍后再试");
			break;
		default:
			showShortToast("网络请求失败：" + statusCode);
			break;
		}
	}
}
