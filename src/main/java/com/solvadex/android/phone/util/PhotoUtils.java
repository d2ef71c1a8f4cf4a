/*
 * Starts camera, gallery and system crop activities for a hosting Activity and turns their results
 * into a bitmap or a file path. The show methods choose a request code and an output file; the
 * hosting Activity must forward its onActivityResult here, where the same codes are handled: CROP
 * leads into cropImage and then CROP_PICTURE, while TAKE_PICTURE and CHOOSE_PICTURE decode
 * straight into bigbitmap. The name of the current temporary crop file lives in the "temp"
 * preferences under "tempName", so it survives between launching an activity and handling its
 * result. Since context is cast to Activity, it must be one.
 */
package com.solvadex.android.phone.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 照片调用相机、图库，修改头像的工具类
 */
public class PhotoUtils {
	private String TAG = "PhotoUtils";
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";
	/**
	 * Request codes double as dialog indexes: the picker lists camera first and album second, so
	 * items 0 and 1 map directly onto TAKE_PICTURE and CHOOSE_PICTURE.
	 */
	private static final int CHOOSE_PICTURE = 1;
	private static final int TAKE_PICTURE = 0;
	private static final int CROP_PICTURE = 3;
	private static final int CROP = 2;
	/**
	 * A divisor of 1 makes zoomBitmap keep the original size; a value of 2 would halve width and
	 * height of every decoded photo.
	 */
	private static final int SCALE = 1;// 照片缩小比例
	public Bitmap bitmap;
	/**
	 * Holds the most recently decoded photo; each show method recycles it before a new capture so
	 * its pixel memory is freed.
	 */
	public Bitmap bigbitmap;
	/**
	 * Source image of the last CROP result; the CROP_PICTURE branch falls back to it and
	 * getFilebyUri reads it.
	 */
	Uri imageUri;

	private Context context;
	/**
	 * Set by setPathFromUri or the CROP branch; stays "" until a crop result arrives.
	 */
	private String path = "";// 图片全路径

	public PhotoUtils(Context context) {
		this.context = context;
	}

	/**
	 * 根据 which 打开相机或图库
	 * 
	 * @param isCrop
	 */
	public void showNew(boolean isCrop, int which) {
		final boolean crop = isCrop;
		// Recycling frees the previous photo's pixels, so any view still showing bigbitmap must
		// have dropped it before this call.
		if (bigbitmap != null) {
			bigbitmap.recycle();
			bigbitmap = null;
		}
		switch (which) {
		case TAKE_PICTURE:
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			int REQUEST_CODE;
			String fileName;
			// For cropping, the temp file named by the previous launch is deleted and a fresh name
			// from the current milliseconds plus .jpg is stored; commit writes synchronously, so
			// the name is saved before the other activity starts and the CROP branch can rebuild
			// the path when the result Intent is null.
			if (crop) {
				REQUEST_CODE = PhotoUtils.CROP;
				SharedPreferences imgetmp = ((Activity) context)
						.getSharedPreferences("temp",
								Context.MODE_PRIVATE);
				ImageTools.deletePhotoAtPathAndName(getPath(context),
						imgetmp.getString("tempName", ""));
				fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
				SharedPreferences.Editor edit = imgetmp.edit();
				edit.putString("tempName", fileName);
				edit.commit();
			} else {
				// Without cropping the camera always writes image.jpg, the fixed file the
				// TAKE_PICTURE result branch decodes.
				REQUEST_CODE = PhotoUtils.TAKE_PICTURE;
				fileName = "image.jpg";
			}
			// This local imageUri shadows the field, so the field keeps its previous value.
			Uri imageUri = Uri.fromFile(new File(getPath(context),
					fileName));
			// / 通过Uri标识格式,其实转换为Bitmap格式
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			((Activity) context).startActivityForResult(openCameraIntent,
					REQUEST_CODE);
			break;
		case CHOOSE_PICTURE:
			Intent intent = new Intent(Intent.ACTION_PICK);
			int REQUEST_CODE1;
			String fileName1;
			if (crop) {
				REQUEST_CODE1 = PhotoUtils.CROP;
				SharedPreferences imgetmp = ((Activity) context)
						.getSharedPreferences("temp",
								Context.MODE_PRIVATE);
				ImageTools.deletePhotoAtPathAndName(getPath(context),
						imgetmp.getString("tempName", ""));
				fileName1 = String.valueOf(System.currentTimeMillis()) + ".jpg";
				SharedPreferences.Editor edit = imgetmp.edit();
				edit.putString("tempName", fileName1);
				edit.commit();
			} else {
				REQUEST_CODE1 = PhotoUtils.CHOOSE_PICTURE;
				fileName1 = "image.jpg";
			}
			Uri imageUri1 = Uri.fromFile(new File(getPath(context),
					fileName1));
			intent.setType("image/*");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri1);
			((Activity) context).startActivityForResult(intent, REQUEST_CODE1);
			break;
		}
	}

	/**
	 * 直接打开相机拍照
	 * 
	 * @param isCrop
	 */
	public void showCamera(boolean isCrop) {
		final boolean crop = isCrop;

		// Unlike the other show methods, this also recycles and clears bitmap.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		if (bigbitmap != null) {
			bigbitmap.recycle();
			bigbitmap = null;
		}
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		int REQUEST_CODE;
		String fileName;
		if (crop) {
			REQUEST_CODE = PhotoUtils.CROP;
			SharedPreferences imgetmp = ((Activity) context)
					.getSharedPreferences("temp", Context.MODE_PRIVATE);
			ImageTools.deletePhotoAtPathAndName(getPath(context),
					imgetmp.getString("tempName", ""));
			fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
			SharedPreferences.Editor edit = imgetmp.edit();
			edit.putString("tempName", fileName);
			edit.commit();
		} else {
			REQUEST_CODE = PhotoUtils.TAKE_PICTURE;
			fileName = "image.jpg";
		}
		Uri imageUri = Uri.fromFile(new File(getPath(context), fileName));
		// / 通过Uri标识格式,其实转换为Bitmap格式
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		((Activity) context).startActivityForResult(openCameraIntent,
				REQUEST_CODE);
	}

	/**
	 * 
	 * @param isCrop是在onactivityresult方法中调用裁剪图片调用的方法，如果需要裁剪则需要传真，如果获取大图片直接传false
	 */
	public void showPicturePicker(boolean isCrop) {
		final boolean crop = isCrop;
		new AlertDialog.Builder(context)
				.setTitle("图片来源")
				.setNegativeButton("取消", null)
				.setItems(new String[] { "拍照", "相册" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (bigbitmap != null) {
									bigbitmap.recycle();
									bigbitmap = null;
								}
								int REQUEST_CODE;
								String fileName;
								// which is the tapped item's index, 0 for the camera and 1 for the
								// album, matching the request code constants.
								switch (which) {
								case TAKE_PICTURE:
									Intent openCameraIntent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);

									if (crop) {
										REQUEST_CODE = PhotoUtils.CROP;
										SharedPreferences imgetmp = ((Activity) context)
												.getSharedPreferences("temp",
														Context.MODE_PRIVATE);
										ImageTools.deletePhotoAtPathAndName(
												getPath(context),
												imgetmp.getString("tempName", ""));
										fileName = String
												.valueOf(System
														.currentTimeMillis())
												+ ".jpg";
										SharedPreferences.Editor edit = imgetmp.edit();
										edit.putString("tempName", fileName);
										edit.commit();
									} else {
										REQUEST_CODE = PhotoUtils.TAKE_PICTURE;
										fileName = "image.jpg";

									}

									Uri imageUri = Uri
											.fromFile(new File(
													getPath(context),
													fileName));
									// / 通过Uri标识格式,其实转换为Bitmap格式
									openCameraIntent.putExtra(
											MediaStore.EXTRA_OUTPUT, imageUri);
									((Activity) context).startActivityForResult(
											openCameraIntent, REQUEST_CODE);
									break;
								case CHOOSE_PICTURE:
									// The album route does not create a temp file; with crop set,
									// the CROP branch takes the picked Uri from the result's data.
									Intent openAlbumIntent = new Intent(
											Intent.ACTION_GET_CONTENT);
									if (crop) {
										REQUEST_CODE = PhotoUtils.CROP;
									} else {
										REQUEST_CODE = PhotoUtils.CHOOSE_PICTURE;
									}
									openAlbumIntent
											.setDataAndType(
													MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
													"image/*");
									((Activity) context).startActivityForResult(
											openAlbumIntent, REQUEST_CODE);
									break;
								}
							}
						}).create().show();

	}

	/**
	 * @param uri
	 * @param outputX
	 *            裁剪宽度
	 * @param outputY
	 *            裁剪高度
	 * @param requestCode
	 *            相关参数的传递与回调使用
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		// Asks the system crop activity for a fixed 1:1 aspect at outputX by outputY pixels, 500
		// by 500 as called from onActivityResult, writing into BitmapUtil's photo.jpg; the result
		// returns with requestCode.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.putExtra("crop", "true");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(BitmapUtil
				.getFile(context, "photo.jpg")));
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	/**
	 * 结果回调 最后裁剪后的结果集
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed activities leave every field unchanged.
		if (resultCode != Activity.RESULT_OK) {// 未成功返回则不处理
			return;
		}
		switch (requestCode) {
		case CROP:
			imageUri = null;
			// Gallery results carry the picked Uri in data; a camera given EXTRA_OUTPUT may return
			// null data, so the file is then rebuilt from the stored tempName.
			if (data != null) {
				LogUtil.e("Data");
				imageUri = data.getData();
				setPathFromUri(imageUri);
			} else {
				LogUtil.e("File");
				SharedPreferences imgetmp = context.getSharedPreferences(
						"temp", Context.MODE_PRIVATE);
				String fileName = imgetmp.getString("tempName", "");
				imageUri = Uri
						.fromFile(new File(getPath(context), fileName));
				path = imageUri.getPath();
			}
			// 开始剪切返回另一个结果集
			cropImage(imageUri, 500, 500, CROP_PICTURE);
			break;
		case CROP_PICTURE:
			Bitmap bitmap = null;
			// The returned Uri is tried as a file path; if it cannot be decoded, the Uri from the
			// CROP step is used instead, so this branch relies on CROP having run on the same
			// object. The decoded bitmap stays local and only tests readability.
			Uri cropUri = data.getData();
			if (cropUri != null) {
				LogUtil.e("photoUri");
				bitmap = BitmapFactory.decodeFile(cropUri.getPath());
			}
			if (bitmap == null) {
				LogUtil.e("extra");
				cropUri = imageUri;
			}
			Log.e(TAG, "CHOOSE_BIG_PICTURE: uri = " + cropUri.getPath());
			setPathFromUri(cropUri);
			break;
		case CHOOSE_PICTURE:

			ContentResolver resolver = context.getContentResolver();
			// 照片的原始资源地址
			Uri originalUri = data.getData();
			try {
				// 使用ContentProvider通过URI获取原始图片
				Bitmap photo = MediaStore.Images.Media.getBitmap(resolver,
						originalUri);
				if (photo != null) {
					// 为防止原始图片过大导致内存溢出，这里先缩小原图显示，然后释放原始Bitmap占用的内存
					Bitmap smallBitmap = ImageTools.zoomBitmap(photo,
							photo.getWidth() / SCALE, photo.getHeight() / SCALE);
					// 释放原始图片占用的内存，防止out of memory异常发生
					photo.recycle();
					this.bigbitmap = smallBitmap;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case TAKE_PICTURE:
			// Decodes the fixed image.jpg written by a non-crop camera launch; the slash is needed
			// because getPath returns no trailing separator. If the file cannot be decoded,
			// cameraBitmap is null and getWidth throws NullPointerException.
			Bitmap cameraBitmap = BitmapFactory.decodeFile(getPath(context)
					+ "/image.jpg");
			Bitmap newBitmap = ImageTools.zoomBitmap(cameraBitmap,
					cameraBitmap.getWidth() / SCALE, cameraBitmap.getHeight() / SCALE);
			cameraBitmap.recycle();
			this.bigbitmap = newBitmap;
			// 保存图片到sd卡
			ImageTools.savePhotoToSDCard(newBitmap, getPath(context),
					String.valueOf(System.currentTimeMillis()));
			break;
		}
	}

	/**
	 * path 取 uri 在 MediaStore 的 DATA 列；查不到游标时取 uri 自己的路径
	 */
	private void setPathFromUri(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		CursorLoader cursorLoader = new CursorLoader(context, uri, projection,
				null, null, null);
		Cursor cursor = cursorLoader.loadInBackground();
		if (cursor != null) {
			// path is replaced only when the DATA column holds a nonempty value; otherwise it
			// keeps whatever it held before.
			cursor.moveToFirst();
			String filePath = cursor.getString(cursor
					.getColumnIndex(projection[0]));
			if (filePath != null && filePath.length() > 0) {
				path = filePath;
				Log.e(TAG, "CHOOSE_BIG_PICTURE: path = " + filePath);
			}
			cursor.close();
		} else {
			path = uri.getPath();
		}
	}

	/** 获取文件路径 */
	private static String getPath(Context context) {
		// 判断是否安装有sd卡
		boolean isExists = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		// If external storage is mounted the directory is
		// /sdcard/apps_images/<package>/cach/images, otherwise /data/data/<package>/cach/images.
		// For com.solvadex.android.phone that gives
		// /sdcard/apps_images/com.solvadex.android.phone/cach/images. File drops the trailing slash,
		// so callers add their own separator.
		String path = null;
		String PackageName = context.getPackageName() + "/cach/images/";
		if (isExists) {
			path = "/sdcard/apps_images/" + PackageName;
		} else {
			path = "/data/data/" + PackageName;
		}
		// 创建文件夹
		File file = new File(path);
		if (!file.exists()) {
			// Runs on every call so callers can write into the directory at once; the mkdirs
			// result is not checked.
			file.mkdirs();
		}
		return file.getPath();
	}

	// 将流转化为字节数组，用于解析uri
	public byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();

		// Copies in 1024-byte chunks until read returns -1; both streams are closed only when the
		// loop finishes, so an exception leaves inStream open.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;

	}

	// 将Uri图片转换为Base64字符串，用于解析uri
	private String decodeUriAsBase64(Uri uri) {
		String base64 = "";
		// Any failure, including a missing file, yields "" instead of an exception; Base64.DEFAULT
		// wraps the output into 76-character lines.
		try {
			InputStream inputStream = context.getContentResolver()
					.openInputStream(uri);
			byte[] b = readStream(inputStream);
			base64 = Base64.encodeToString(b, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return base64;

	}

	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// The decoder rounds a sample size down to a power of two, so 10 acts as 8: a 4000x3000
		// image decodes at 500x375, at 2 bytes per pixel under RGB_565.
		options.inSampleSize = 10;

		try {
			bitmap = BitmapFactory.decodeStream(context.getContentResolver()
					.openInputStream(uri), null, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	private Bitmap decodeUriAsBitmapbig(Uri uri) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inJustDecodeBounds = false;
		// Same effective 1/8 sampling as decodeUriAsBitmap, but in the default ARGB_8888 config at
		// 4 bytes per pixel.
		options.inSampleSize = 8;

		try {
			bitmap = BitmapFactory.decodeStream(context.getContentResolver()
					.openInputStream(uri), null, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/** 保存到本地 */
	public String saveBitmap() {
		// Returns the literal text "bitmap null" instead of a path when no bitmap is held, so
		// callers must compare against that string; otherwise BitmapUtil saves it under a
		// millisecond-based .jpg name.
		if (bitmap == null) {
			return "bitmap null";
		}
		return BitmapUtil.saveBitmap(context, String.valueOf(System
				.currentTimeMillis()) + ".jpg", bitmap);
	}

	public String getFilePath() {
		return path;
	}

	/** 根据uri 获取文件 */
	public File getFilebyUri() {

		// imageUri is set only by the CROP result branch; before that it is null and this throws
		// NullPointerException.
		return new File(imageUri.getPath());
	}

	/** 获取文件 */
	public File getFile() {
		SharedPreferences imgetmp = context.getSharedPreferences("temp",
				Context.MODE_PRIVATE);
		// Rebuilds the current temporary crop file from tempName, the same file the CROP branch
		// uses when no data Uri comes back.
		String fileName = imgetmp.getString("tempName", "");
		return new File(getPath(context), fileName);
	}

	/** 删除文件 */
	public void delFile() {
		SharedPreferences imgetmp = context.getSharedPreferences("temp",
				Context.MODE_PRIVATE);
		String fileName = imgetmp.getString("tempName", "");
		File file = new File(getPath(context), fileName);
		// The boolean from delete is ignored, so a missing file passes silently.
		file.delete();
	}

}
