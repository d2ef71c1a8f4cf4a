/*
 * Common response envelope holding a Status of code and text; ListBean and ObjectBean extend it
 * with results.
 */
package com.solvadex.android.phone.entity;

/**
 * 接口返回的基类：status 中 code 为 "200" 表示成功
 */
public class BaseBean {
	public Status status;

	public Status getStatus() {
		return status;
	}

	public static class Status {
		public String code, text;

		public String getCode() {
			return code;
		}

		public String getText() {
			return text;
		}
	}
}
