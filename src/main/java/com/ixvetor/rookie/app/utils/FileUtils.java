/*
 * Picks a folder for the app's files and reads whole streams into byte arrays.
 */
package com.ixvetor.rookie.app.utils;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
	/**
	 * 应用文件保存目录,以"/"结尾;有SD卡时为SD卡下的lilansoft文件夹
	 */
	public static String getStoreFilePath(Context context) {
		String path;
		// Uses a fixed folder under external storage when it is mounted and the app's private
		// files folder otherwise; the folder is created if it does not exist, and the returned
		// path always ends in "/".
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			path = Environment.getExternalStorageDirectory().getPath() + "/lilansoft/";
		} else {
			path = context.getFilesDir().getPath() + "/";
		}
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}

	/**
	 * 读完并关闭输入流
	 */
	public static byte[] readAll(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];
			int n;
			// Copies up to 2048 bytes at a time until read returns -1; the finally block closes
			// the stream even when reading throws.
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			is.close();
		}
	}
}
