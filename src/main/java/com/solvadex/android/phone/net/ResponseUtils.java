/*
 * Adapts the async client's callbacks into three outcomes for subclasses: onSuccess and onFailure
 * both decode the body to a string and pass it to httpInvoke. An HTTP 200 body is parsed as a
 * BaseBean and goes to getResult when its status code is "200"; otherwise its text is toasted and
 * it goes to getError. Any other HTTP code shows a network-error toast and goes to getFailure.
 * BaseResponseUtils is a shared instance that only toasts the server's status text on success.
 */
package com.solvadex.android.phone.net;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solvadex.android.phone.activity.MyApplication;
import com.solvadex.android.phone.entity.BaseBean;
import com.solvadex.android.phone.util.FastJsonUtils;
import com.solvadex.android.phone.util.LogUtil;
import com.solvadex.android.phone.util.ToastUtils;

import org.apache.http.Header;

/**
 * 网络请求回调函数封装，可以对请求回数据做一些处理或者对异常处理进行统一监听
 */
public abstract class ResponseUtils extends AsyncHttpResponseHandler {
	/**
	 * 成功接受到请求信息
	 * 
	 * @param httpCode
	 * @param result
	 */
	public abstract void getResult(int httpCode, String result);

	/**
	 * 接收到错误请求信息
	 * 
	 * @param httpCode
	 * @param result
	 */
	public abstract void getError(int httpCode, String result);

	/**
	 * 获取请求失败消息
	 * 
	 * @param httpCode
	 * @param result
	 */
	public abstract void getFailure(int httpCode, String result);

	/***
	 * 网络请求成功
	 * */
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// Decoded with the platform default charset.
		String result = new String(responseBody);
		httpInvoke(statusCode, result);
	}

	/***
	 * 网络请求失败
	 * */
	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		// 服务器端接收失败
		if (responseBody == null) {
			// A missing body becomes an empty string so httpInvoke always gets a non-null result.
			responseBody = new byte[0];
		}

		httpInvoke(statusCode, new String(responseBody));
	}

	public void httpInvoke(int httpCode, String result) {
		LogUtil.es(String.valueOf(httpCode), result);

		if (httpCode == HttpAPI.HTTP_SUCCESS_CODE) {
			BaseBean bean = FastJsonUtils.json2obj(result, BaseBean.class);
			if (getData(bean)) {
				getError(httpCode, result);
			} else {
				getResult(httpCode, result);
			}
		} else {
			showNetError(httpCode);
			getFailure(httpCode, result);
		}
	}

	/**
	 * 检查基类
	 * 
	 * @param bean
	 * @return 状态码不是200时返回 true，否则 false
	 */
	public boolean getData(BaseBean bean) {
		boolean isRet = false;
		// Compared as a string, so a status code of "200" passes and anything else, including
		// null, counts as an error.
		if (!"200".equals(bean.getStatus().getCode())) {
			showMsg(bean.getStatus().getText());
			isRet = true;
		}
		return isRet;
	}

	/**
	 * 网络错误信息显示
	 * 
	 * @param httpCode
	 */
	public void showNetError(int httpCode) {
		ToastUtils.getInstance(MyApplication.getContext()).showNetShortToast(
				httpCode);
	}

	/**
	 * 错误信息显示
	 * 
	 * @param msg
	 */
	public void showMsg(String msg) {
		ToastUtils.getInstance(MyApplication.getContext()).showShortToast(msg);
	}

	/**
	 * Its error and failure branches are empty, so for those cases only the base class toasts
	 * appear.
	 */
	public static ResponseUtils BaseResponseUtils = new ResponseUtils() {

		@Override
		public void getResult(int httpCode, String result) {

			BaseBean bean = FastJsonUtils.json2obj(result, BaseBean.class);
			ToastUtils.getInstance(MyApplication.getContext()).showShortToast(
					bean.getStatus().getText());

		}

		@Override
		public void getFailure(int httpCode, String result) {

		}

		@Override
		public void getError(int httpCode, String result) {

		}
	};

}
