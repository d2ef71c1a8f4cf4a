/*
 * Keeps at most one progress dialog in a static field. Showing a new one first dismisses the
 * previous one, and dismissing clears the field. Each dialog is indeterminate and the user can
 * cancel it.
 */
package com.solvadex.android.phone.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 进度条工具类，同一时间只显示一个
 */
public class ProgressDialogUtils {
	private static ProgressDialog dialog;

	public static void showProgressDialog(Activity activity) {
		showProgressDialog(activity, "请稍候...");
	}

	public static void showProgressDialog(Activity activity, String message) {
		dismissProgressDialog(activity);
		dialog = ProgressDialog.show(activity, null, message, true, true);
	}

	public static void dismissProgressDialog(Activity activity) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
