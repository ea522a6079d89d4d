/*
 * Reads this app's version name from the package manager and compares dotted version strings
 * segment by segment.
 */
package com.ixvetor.rookie.app.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ApkUtils {
	/**
	 * 当前应用的版本名称,取不到时为""
	 */
	public static String getVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// versionName is null when the manifest sets none; that case is turned into "" here.
			return info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 比较版本号,按点分的各段数字比较,"1.10"比"1.9"新;a较新时大于0,相同为0
	 */
	public static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < x.length || i < y.length; i++) {
			String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
			// Segments of 1 to 9 digits compare as numbers, so their difference fits in an int;
			// others compare as text. A shorter version is padded with "0", so "1.0" equals "1",
			// and "1.10" against "1.9" gives 10 - 9 = 1; only the sign matters.
			int c = p.matches("\\d{1,9}") && q.matches("\\d{1,9}") ? Integer.parseInt(p) - Integer.parseInt(q) : p.compareTo(q);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
}
