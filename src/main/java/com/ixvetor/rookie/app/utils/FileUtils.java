package com.ixvetor.rookie.app.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {
	/**
	 * 应用文件保存目录,以"/"结尾;有SD卡时为SD卡下的lilansoft文件夹
	 */
	public static String getStoreFilePath(Context context) {
		String path;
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
}
