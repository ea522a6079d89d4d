/*
 * Asks the system connectivity service whether an active network exists.
 */
package com.ixvetor.rookie.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetConnectUtils {
	/**
	 * 判断网络是否连接
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No service or no active network gives false; otherwise being connected or merely
		// available is enough for true.
		return info != null && (info.isConnected() || info.isAvailable());
	}
}
