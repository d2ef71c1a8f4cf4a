/*
 * Reads and writes strings in the app's default SharedPreferences. putString uses commit, so it
 * blocks until the value is written.
 */
package com.solvadex.android.phone.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * SharedPreferences 读写工具类
 */
public class PreferencesUtils {

	public static String getString(Context context, String key, String defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
	}

	public static void putString(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}
}
