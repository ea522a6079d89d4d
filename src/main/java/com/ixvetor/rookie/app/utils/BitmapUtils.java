/*
 * Decodes images at reduced size to save memory and scales bitmaps to fit a box. Both decode
 * methods make two passes: the first reads only the dimensions, calculateInSampleSize then picks a
 * power-of-two factor, and the second pass decodes with that factor.
 */
package com.ixvetor.rookie.app.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
	/**
	 * 按需要的宽高计算采样率(2的幂),尺寸未知时为1
	 */
	public static int calculateInSampleSize(Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		// When the bounds pass fails, outWidth and outHeight are -1, which never exceed the
		// request, so the factor stays 1.
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			// Doubles while halving again would keep both sides at or above the request: for a
			// 2000x1000 image and a 500x250 request the halves 1000x500 give 2, then 4, and stop
			// there, decoding 500x250.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * 按需要的宽高解码资源图片
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		Options options = new Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * 按需要的宽高解码输入流(先读入内存再解码),失败返回null
	 */
	public static Bitmap decodeSampledBitmapFromResource(InputStream is, int reqWidth, int reqHeight) {
		try {
			// The stream is read into memory because it cannot be read twice and both the bounds
			// pass and the decode need the data; readAll also closes it.
			byte[] data = FileUtils.readAll(is);
			Options options = new Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 等比缩放图片到宽高以内
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		// The smaller ratio keeps the aspect and fits both limits: 400x200 into 100x100 gives
		// min(0.25, 0.5) = 0.25, so 100x50. Ratios above 1 enlarge the image.
		float scale = Math.min(((float) newWidth) / width, ((float) newHeight) / height);
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// Filtering is on to smooth the scaled pixels.
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	}
}
