/*
 * Response envelope carrying a single result of type T with BaseBean's status.
 */
package com.solvadex.android.phone.entity;

/**
 * 返回单个对象的结果
 */
public class ObjectBean<T> extends BaseBean {
	public T result;

	public T getResult() {
		return result;
	}
}
