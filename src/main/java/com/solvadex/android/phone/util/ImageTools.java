/*
 * Small helpers that delete a file by folder and name, scale a bitmap with filtering, and save a
 * bitmap as JPEG.
 */
package com.solvadex.android.phone.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件处理工具类
 */
public class ImageTools {

	public static void deletePhotoAtPathAndName(String path, String fileName) {
		new File(path, fileName).delete();
	}

	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 以 JPEG 保存到 path 目录下的 photoName
	 */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
		File dir = new File(path);
		// mkdirs lets the target folder be missing, and does nothing when it already exists.
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, photoName));
			// Quality 100 saves at full JPEG quality, unlike the 80 used by
			// BitmapUtil.bitmapToBase64.
			photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
