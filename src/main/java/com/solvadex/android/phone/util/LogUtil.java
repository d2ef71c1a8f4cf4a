/*
 * Sends error-level logs only in debug builds, with a default tag and a splitter for long text.
 */
package com.solvadex.android.phone.util;

import android.util.Log;

import com.solvadex.android.phone.BuildConfig;

/**
 * 日志工具类，只在 DEBUG 时输出
 */
public class LogUtil {
	private static final String TAG = "phone";
	// Log 单条最多约 4000 字符
	private static final int MAX = 3000;

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, msg);
		}
	}

	/**
	 * 长字符串分段输出
	 */
	public static void es(String tag, String msg) {
		// A 7000-char message logs as slices of 3000, 3000 and 1000; an empty one logs nothing.
		for (int i = 0; i < msg.length(); i += MAX) {
			e(tag, msg.substring(i, Math.min(msg.length(), i + MAX)));
		}
	}
}
