/*
 * Holds HTTP status constants and relative endpoint paths. Each path starts with a slash because
 * HttpRestClient.getAbsoluteUrl joins it to the base URL by plain concatenation, adding no
 * separator.
 */
package com.solvadex.android.phone.net;

/**
 * Status codes are ints compared directly with the response's HTTP status, as in
 * ResponseUtils.httpInvoke.
 */
public class HttpAPI {

	// 服务请求 连接时间限制
	public final static int HTTP_TIME_OUT = 0;
	// 服务请求 请求成功
	public final static int HTTP_SUCCESS_CODE = 200;
	/**
	 * Standard HTTP 400 Bad Request.
	 */
	public final static int HTTP_MISTAKE_CODE = 400;
	/**
	 * Standard HTTP 404 Not Found.
	 */
	public final static int HTTP_NOT_FOUND_SERVICE = 404;
	// 服务请求 服务出错
	public final static int HTTP_SERVER_ERROR = 500;
	// 登陆态验证错误
	public final static int HTTP_LOGIN_ERROR = 403;

	/**
	 * 用户注册==前缀/user/register
	 */
	public static final String USER_REGISTER = "/user/register";

	/**
	 * 一般登录==前缀/user/signin
	 */
	public static final String USER_SIGNIN = "/user/signin";

	/**
	 * 第三方登录==前缀/user/thirdparty
	 */
	public static final String USER_THIRDPARTY = "/user/thirdparty";
	
	/**
	 * 更新用户信息==前缀/user
	 */
	public static final String USER = "/user";

	/**
	 * 发内容==/post
	 */
	public static final String POST = "/post";

	/**
	 * 评论==/comment
	 */
	public static final String COMMENT = "/comment";

	/**
	 * 喜欢==/like
	 */
	public static final String LIKE = "/like";

	/**
	 * 回复==/reply
	 */
	public static final String REPLY = "/reply";

	/**
	 * 我的关注==/fav
	 */
	public static final String FAV = "/fav";

	/**
	 * 我的内容==/mypost
	 */
	public static final String MYPOST = "/mypost";
}
