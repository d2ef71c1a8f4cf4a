/*
 * Response envelope whose result is a list of T, next to BaseBean's status.
 */
package com.solvadex.android.phone.entity;

import java.util.List;

/**
 * 返回列表的结果
 */
public class ListBean<T> extends BaseBean {
	public List<T> result;

	public List<T> getResult() {
		return result;
	}
}
