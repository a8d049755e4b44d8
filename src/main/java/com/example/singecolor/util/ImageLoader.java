/*
 * Shows an image in an ImageView from a local file or a web address, with a default resource shown
 * first. Every setImageUri overload funnels into one of two full versions. These map the address
 * to a file path, look in a shared in-memory LRU cache, then try decoding the file on the calling
 * thread. If both miss, an ImageTask may download the file and decodes it on a background thread.
 * Results found at once or later all go through loadFinish, which shows and caches non-null
 * bitmaps and notifies the optional listener.
 */
package com.example.singecolor.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class ImageLoader {

	/** 缓存容量：最大内存的八分之一，单位K */
	private static int MAX = (int) (Runtime.getRuntime().maxMemory() / 8192);

	private static BitmapCache mapCache = new BitmapCache(MAX);

	/**
	 * Folder used by the overloads without a savePath; setDefaultPath replaces it for later calls.
	 */
	private static String defaultPath = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	// 设置图片的默认文件夹路径
	public static void setDefaultPath(String _defaultPath) {
		defaultPath = _defaultPath;
	}

	/**
	 * @param ivImg
	 *            显示的imageview
	 * @param imgUri
	 *            图片路径
	 */
	public static void setImageUri(ImageView ivImg, String imgUri,
			int defRetBitmap) {
		setImageUri(ivImg, null, imgUri, defaultPath, defRetBitmap);
	}

	/**
	 * @param ivImg
	 *            显示的imageview
	 * @param imgUri
	 *            图片路径
	 * @param width
	 *            图片显示的宽
	 * @param height
	 *            图片显示的高
	 */
	public static void setImageUri(ImageView ivImg, String imgUri,
			int defRetBitmap, int width, int height) {
		setImageUri(ivImg, null, imgUri, defaultPath, defRetBitmap, width,
				height);
	}

	/**
	 * @param ivImg
	 *            显示的imageview
	 * @param imgUri
	 *            图片路径
	 * @param savePath
	 *            图片所在的文件夹路径
	 */
	public static void setImageUri(ImageView ivImg, String imgUri,
			String savePath, int defRetBitmap) {
		setImageUri(ivImg, null, imgUri, savePath, defRetBitmap);
	}

	/**
	 * @param ivImg
	 *            显示的imageview
	 * @param listener
	 *            加载完成的回调
	 * @param imgUri
	 *            图片路径
	 * @param savePath
	 *            图片所在的文件夹路径
	 */
	public static void setImageUri(ImageView ivImg,
			OnLoadEndListener listener, String imgUri, String savePath,
			int defRetBitmap) {
		ivImg.setImageResource(defRetBitmap);
		if (!TextUtils.isEmpty(imgUri)) {
			// The default resource's intrinsic size becomes the decode size for both the local
			// file and any downloaded one.
			int width = ivImg.getDrawable().getIntrinsicWidth();
			int height = ivImg.getDrawable().getIntrinsicHeight();
			ivImg.setVisibility(View.INVISIBLE);

			String filename = "";
			if (imgUri.startsWith("file://")) {
				filename = imgUri.replace("file://", "");
			} else {
				filename = System.currentTimeMillis() + ".jpg";
				if (!imgUri.contains("http")) {
					imgUri = "http://" + imgUri;
				}
				if (imgUri.contains("/")) {
					filename = imgUri
							.substring(imgUri.lastIndexOf("/") + 1, imgUri
									.length());
				}
				filename = savePath + "/" + filename;
			}
			Bitmap bitmap = mapCache.get(imgUri);
			if (bitmap == null) {
				bitmap = UtilBitmap.getBitmap(filename, width, height);
			}

			ivImg.setVisibility(View.VISIBLE);
			// When the file can't be decoded here, a web image is downloaded and the decode is
			// tried again on a background thread; the result is delivered through loadFinish.
			if (bitmap == null) {
				ImageTask task = new ImageTask(ivImg, listener, width, height);
				task.execute(imgUri, filename);
			} else {
				bitmap = UtilBitmap.normalBitmap(bitmap, filename);
				loadFinish(ivImg, listener, imgUri, bitmap);
			}
		}
	}

	/**
	 * @param ivImg
	 *            显示的imageview
	 * @param listener
	 *            加载完成的回调
	 * @param imgUri
	 *            图片路径
	 * @param savePath
	 *            图片所在的文件夹路径
	 */
	public static void setImageUri(ImageView ivImg,
			OnLoadEndListener listener, String imgUri, String savePath,
			int defRetBitmap, int width, int height) {
		ivImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		ivImg.setImageResource(defRetBitmap);
		if (!TextUtils.isEmpty(imgUri)) {
			ViewGroup.LayoutParams params = ivImg.getLayoutParams();
			// A zero width or height falls back to the default drawable's size; otherwise the
			// view's layout params are forced to the given size, which also becomes the decode
			// size.
			if (width == 0 || height == 0) {
				width = ivImg.getDrawable().getIntrinsicWidth();
				height = ivImg.getDrawable().getIntrinsicHeight();
			} else {
				params.width = width;
				params.height = height;
				ivImg.setLayoutParams(params);
			}

			ivImg.setVisibility(View.INVISIBLE);

			String filename = "";
			if (imgUri.startsWith("file://")) {
				filename = imgUri.replace("file://", "");
			} else {
				filename = System.currentTimeMillis() + ".jpg";
				if (!imgUri.contains("http")) {
					imgUri = "http://" + imgUri;
				}
				if (imgUri.contains("/")) {
					filename = imgUri
							.substring(imgUri.lastIndexOf("/") + 1, imgUri
									.length());
				}
				filename = savePath + "/" + filename;
			}
			Bitmap bitmap = mapCache.get(imgUri);
			if (bitmap == null) {
				bitmap = UtilBitmap.getBitmap(filename, width, height);
			}

			ivImg.setVisibility(View.VISIBLE);
			if (bitmap == null) {
				ImageTask task = new ImageTask(ivImg, listener, width, height);
				task.execute(imgUri, filename);
			} else {
				bitmap = UtilBitmap.normalBitmap(bitmap, filename);
				loadFinish(ivImg, listener, imgUri, bitmap);
			}
		}
	}

	// 加载完成
	private static void loadFinish(ImageView ivImg, OnLoadEndListener listener,
			String imgUri, Bitmap bitmap) {
		// A null bitmap leaves the default resource in place and is not cached, but the listener
		// still gets onLoadFileEnd with null.
		if (bitmap != null) {
			ivImg.setImageBitmap(bitmap);
			mapCache.put(imgUri, bitmap);
		}
		if (listener != null) {
			listener.onLoadFileEnd(ivImg, bitmap);
		}
	}

	/**
	 * Runs one download-and-decode per miss; url and filename are set in doInBackground and read
	 * back in onPostExecute on the UI thread.
	 */
	private static class ImageTask extends AsyncTask<String, Integer, Bitmap> {

		private ImageView ivImg;

		// 图片地址，用作缓存的键
		private String url;

		// 本地图片路径
		private String filename;

		// 图片是否从网络下载
		private boolean downloaded;

		// 图片的宽和高
		private int width, height;

		private OnLoadEndListener listener;

		public ImageTask(ImageView ivImg, OnLoadEndListener listener, int width,
				int height) {
			this.ivImg = ivImg;
			this.width = width;
			this.height = height;
			this.listener = listener;
		}

		// 后台工作
		@Override
		protected Bitmap doInBackground(String... params) {
			url = params[0];
			filename = params[1];
			// A web image not yet in the save folder is downloaded there first.
			if (url.startsWith("http") && !new File(filename).exists()) {
				try {
					UtilFile.saveFile(new URL(url).openStream(), filename, false);
					downloaded = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Bitmap bitmap = UtilBitmap.getBitmap(filename, width, height);
			return bitmap == null ? null : UtilBitmap.normalBitmap(bitmap, filename);
		}

		// 加载完成
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			loadFinish(ivImg, listener, url, result);
			// onLoadEnd fires after onLoadFileEnd, and only when this task downloaded the file
			// itself.
			if (downloaded && listener != null) {
				listener.onLoadEnd(ivImg, result);
			}
		}

		// 取消
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

	// 图片缓存
	private static class BitmapCache extends LruCache<String, Bitmap> {

		public BitmapCache(int maxSize) {
			super(maxSize);
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Kilobytes, the same unit as MAX; a 1000 × 1000 ARGB_8888 bitmap counts as 3906.
			return value.getByteCount() / 1024;
		}

	}

	/**
	 * OnLoadEndListener
	 * 
	 */
	public interface OnLoadEndListener {

		/**
		 * 网络加载完回调
		 * 
		 * @param ivImg
		 * @param bm
		 */
		public void onLoadEnd(ImageView ivImg, Bitmap bm);

		/**
		 * 本地加载完回调
		 * 
		 * @param ivImg
		 * @param bm
		 */
		public void onLoadFileEnd(ImageView ivImg, Bitmap bm);

	}

}
