/*
 * Sends GET, POST and PUT requests through one shared AsyncHttpClient, prefixing each relative
 * path with BASE_URL and delivering the outcome to a ResponseUtils handler. Every request method
 * logs the URL, then calls addHeader, which rebuilds the Authorization header from the static
 * UserID and DeviceTOKEN. Both must therefore be set before a request for it to go out
 * authenticated.
 */
package com.solvadex.android.phone.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.solvadex.android.phone.util.LogUtil;

import org.apache.http.HttpEntity;

public class HttpRestClient {

	public static String UserID = "";
	public static String DeviceTOKEN = "";
	private static final int TIME_OUT = 10 * 1000;// 10s超时控制
	/**
	 * Overridable through the api.base.url system property; otherwise the built-in default is
	 * used.
	 */
	public static final String BASE_URL = System.getProperty("api.base.url", "http://203.0.113.10:3001");
	private static final String PRO_URL = "";
	private static AsyncHttpClient httpClient = new AsyncHttpClient();

	static {
		httpClient.setTimeout(TIME_OUT);
	}

	/**
	 * Http的Get方法
	 */
	public static void get(String url, RequestParams params,
			ResponseUtils responseUtils) {
		LogUtil.e(getAbsoluteUrl(url));
		LogUtil.e(params.toString());
		addHeader();
		httpClient.get(getAbsoluteUrl(url), params, responseUtils);
	}

	/**
	 * Http的Get方法
	 */
	public static void get(String url, ResponseUtils responseUtils) {
		LogUtil.e(getAbsoluteUrl(url));
		addHeader();
		httpClient.get(getAbsoluteUrl(url), responseUtils);
	}
	

	/**
	 * Http的Post方法
	 */
	public static void post(String url, RequestParams params,
			ResponseUtils responseUtils) {
		LogUtil.e(getAbsoluteUrl(url));
		LogUtil.e(params.toString());
		addHeader();
		httpClient.post(getAbsoluteUrl(url), params, responseUtils);
	}
	

	/**
	 * Http的Post方法
	 */
	public static void post(Context context, String url, HttpEntity params,
			ResponseUtils responseUtils) {
		LogUtil.e(getAbsoluteUrl(url));
		LogUtil.e(params.toString());
		addHeader();
		// Sends the entity as the raw body with a JSON content type instead of form parameters.
		httpClient.post(context, getAbsoluteUrl(url), params, "application/json",
				responseUtils);
	}

	public static void put(String url, RequestParams params,
			ResponseUtils responseUtils) {
		LogUtil.e(getAbsoluteUrl(url));
		LogUtil.e(params.toString());
		addHeader();
		httpClient.put(getAbsoluteUrl(url), params, responseUtils);
	}

	private static String javatophptime(String time) {
		// Keeps the first ten characters, e.g. "1234567890123" becomes "1234567890"; shorter input
		// throws StringIndexOutOfBoundsException.
		String ret = time.substring(0, 10);
		return ret;
	}

	public static String getAbsoluteUrl(String relativeUrl) {
		return BASE_URL + relativeUrl;
	}

	/**
	 * 请求增加Authorization Header
	 */
	public static void addHeader() {
		// Headers are cleared first because the client is shared: once either value is emptied, no
		// earlier Authorization header is sent.
		httpClient.removeAllHeaders();
		
		if (!"".equals(UserID) && !"".equals(DeviceTOKEN)) {
			LogUtil.e("Authorization:" + UserID);
			httpClient.addHeader("Authorization", UserID+":"+DeviceTOKEN);
		}
	}

}
