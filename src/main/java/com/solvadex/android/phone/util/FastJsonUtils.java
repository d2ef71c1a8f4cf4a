/*
 * Thin wrappers over fastjson parsing. The TypeReference overload keeps generic arguments, as
 * ListBean<T> and ObjectBean<T> need.
 */
package com.solvadex.android.phone.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

/**
 * json 解析工具类
 */
public class FastJsonUtils {

	public static <T> T json2obj(String json, Class<T> clazz) {
		return JSON.parseObject(json, clazz);
	}

	public static <T> T json2obj(String json, TypeReference<T> type) {
		return JSON.parseObject(json, type);
	}
}
