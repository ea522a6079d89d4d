/*
 * Builds the path of a named subfolder inside the app's cache directory.
 */
package com.ixvetor.rookie.app.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorePathUtils {
	/**
	 * 缓存目录下名为name的文件夹路径,以"/"结尾;有SD卡时用外部缓存目录
	 */
	public static String getDiskCacheDir(Context context, String name) {
		File cacheDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// getExternalCacheDir can still return null while storage is mounted, so the internal
			// cache directory is the fallback; the subfolder itself is not created here.
			cacheDir = context.getExternalCacheDir();
		}
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		return cacheDir.getPath() + File.separator + name + File.separator;
	}
}
