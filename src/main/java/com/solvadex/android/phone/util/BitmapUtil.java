/*
 * Keeps photo files in a photos folder under the external cache directory, creating the folder on
 * each lookup. getFile and saveBitmap resolve names there; saveBitmap writes through ImageTools
 * and returns the path. delFiles empties the folder. bitmapToBase64 turns a bitmap's JPEG bytes
 * into single-line Base64.
 */
package com.solvadex.android.phone.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 拍照、裁剪的图片文件工具类
 */
public class BitmapUtil {

	private static File getDir(Context context) {
		File dir = new File(context.getExternalCacheDir(), "photos");
		dir.mkdirs();
		return dir;
	}

	public static File getFile(Context context, String name) {
		return new File(getDir(context), name);
	}

	/**
	 * 删除保存的图片
	 */
	public static void delFiles(Context context) {
		for (File file : getDir(context).listFiles()) {
			file.delete();
		}
	}

	public static String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 80 shrinks the bytes. NO_WRAP keeps the result free of line breaks.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	public static String saveBitmap(Context context, String name, Bitmap bitmap) {
		File file = getFile(context, name);
		ImageTools.savePhotoToSDCard(bitmap, file.getParent(), name);
		return file.getPath();
	}
}
