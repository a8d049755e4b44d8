/*
 * Loads an image file as a bitmap shrunk to fit a target box, and straightens a decoded bitmap by
 * its EXIF orientation using the read and rotate helpers of ScreenshotActivity.
 */
package com.example.singecolor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.example.singecolor.ScreenshotActivity;

/**
 * @explain 图片工具
 * 
 */
public class UtilBitmap {

	/**
	 * 读取图片文件，按比例缩小到不超过 width x height；width 或 height 小于等于 0 时不缩放
	 * 
	 * @param filename
	 *            图片路径
	 * @return 图片，文件不存在或无法解码时为 null
	 */
	public static Bitmap getBitmap(String filename, int width, int height) {
		if (width <= 0 || height <= 0) {
			return BitmapFactory.decodeFile(filename);
		}
		// 先只读尺寸
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int outWidth = options.outWidth;
		int outHeight = options.outHeight;
		// The smaller ratio fits both sides and keeps the aspect ratio; a 4000x3000 file fitted
		// into 800x800 gives min(0.2, 0.267) = 0.2.
		float scale = Math.min((float) width / outWidth, (float) height / outHeight);
		if (scale >= 1) {
			return BitmapFactory.decodeFile(filename);
		}
		// 2的幂次采样，采样后仍不小于目标尺寸，再精确缩放
		int sampleSize = 1;
		// Doubles the sample size while the sampled image would still be at least the target size.
		// For scale 0.2: 2*0.2=0.4 and 4*0.2=0.8 pass, 8*0.2=1.6 stops, so sampleSize is 4 and the
		// 4000x3000 file decodes at about 1000x750.
		while (sampleSize * 2 * scale <= 1) {
			sampleSize *= 2;
		}
		// New options, so inJustDecodeBounds is false again and this decode reads the pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(filename, options);
		if (bitmap == null) {
			return null;
		}
		// The final size comes from the original dimensions and is at least 1 pixel; 4000x3000 at
		// 0.2 gives 800x600, so the sampled 1000x750 bitmap gets scaled down.
		int w = Math.max(1, (int) (outWidth * scale));
		int h = Math.max(1, (int) (outHeight * scale));
		if (bitmap.getWidth() > w || bitmap.getHeight() > h) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
			// createScaledBitmap can return the same object when the size already matches, and
			// recycling it then would free the bitmap being returned.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}

	/**
	 * 按图片文件EXIF中的方向旋转图片，使其摆正；没有方向信息时原样返回
	 * 
	 * @param bitmap
	 *            从该文件解码出的图片
	 * @param filename
	 *            图片路径
	 */
	public static Bitmap normalBitmap(Bitmap bitmap, String filename) {
		// 与截图界面相同的EXIF方向处理
		int degree = ScreenshotActivity.readPictureDegree(filename);
		if (degree == 0) {
			return bitmap;
		}
		return ScreenshotActivity.rotateBitmap(degree, bitmap);
	}
}
