/*
 * Wraps Universal Image Loader as a lazily created singleton: the first getInstance call
 * configures the global ImageLoader, and every call rebuilds the shared display options around a
 * placeholder image. The display methods then turn relative paths into absolute URLs through
 * HttpRestClient and hand them to ImageLoader with those options. Because options is static, the
 * placeholder chosen by the most recent getInstance call applies to every later display, whichever
 * reference is used.
 */
package com.solvadex.android.phone.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.solvadex.android.phone.R;
import com.solvadex.android.phone.net.HttpRestClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * @ClassName: ImageLoaderUtils
 * @Description: 关于网络图片的缓存和显示的工具类
 */
public class ImageLoaderUtils {
	// 默认图片
	private static int drawable = R.drawable.defauthead2x;
	// UIL工具类
	private static ImageLoaderUtils mImageLoaderUtils;
	// 图片显示 引擎
	private static DisplayImageOptions options;

	/**
	 * 获取显示工具类的单例
	 * 
	 */
	public static ImageLoaderUtils getInstance(Context context) {
		// The loader is configured only once per process; later calls, even with another Context,
		// reuse the first configuration. Three worker threads run at NORM_PRIORITY - 2, which is
		// 3.
		if (mImageLoaderUtils == null) {
			mImageLoaderUtils = new ImageLoaderUtils();
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context)
					.threadPoolSize(3)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.build();
			ImageLoader.getInstance().init(config);
		}
		// Runs on every call, not just the first, so it resets the placeholder to the default head
		// image even after the other overload set a custom one.
		setOptions(drawable);
		return mImageLoaderUtils;
	}

	/**
	 * 获取显示工具类的单例
	 * 
	 */
	public static ImageLoaderUtils getInstance(Context context,
			int defaultdraw) {
		if (mImageLoaderUtils == null) {
			mImageLoaderUtils = new ImageLoaderUtils();
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context)
					.threadPoolSize(3)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.build();
			ImageLoader.getInstance().init(config);
		}
		setOptions(defaultdraw);
		return mImageLoaderUtils;
	}

	private static void setOptions(int drawable) {
		// One drawable covers the empty-URI, failed and still-loading states; RGB_565 stores 2
		// bytes per pixel instead of 4, halving the memory of cached bitmaps at the cost of
		// transparency.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(drawable)
				.showImageOnFail(drawable)
				.showImageOnLoading(drawable)
				.cacheInMemory(true)
				// 图片缓存到内存
				.cacheOnDisk(true)// 图片缓存到硬盘
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 图片显示类型
				.build();
	}

	/**
	 * 显示图片
	 * 
	 * @param context
	 * @param uri
	 * @param imageAware
	 */
	public void displayImage(Context context, String uri, ImageView imageAware) {
		// A null or empty uri becomes "", which has no http prefix and so goes to getAbsoluteUrl
		// like any relative path.
		if (TextUtils.isEmpty(uri)) {
			uri = "";
		}
		// Relative paths such as "upload/a.jpg" are resolved against the client's base URL; full
		// http or https URLs pass through unchanged.
		if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
			uri = HttpRestClient.getAbsoluteUrl(uri);
		}
		LogUtil.e(uri);
		ImageLoader.getInstance().displayImage(uri, imageAware, options);
	}

	/**
	 * 显示图片
	 * 
	 * @param context
	 * @param uri
	 * @param imageAware
	 * @param listener
	 *            加载监听器 可以监听图片加载进度
	 */
	public void displayImageDetial(Context context, String uri,
			ImageView imageAware, ImageLoadingListener listener) {
		if (TextUtils.isEmpty(uri)) {
			uri = "";
		}
		if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
			uri = HttpRestClient.getAbsoluteUrl(uri);
		}
		LogUtil.e(uri);
		ImageLoader.getInstance().displayImage(uri, imageAware, options,
				listener);
	}

}
