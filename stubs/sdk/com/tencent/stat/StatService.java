// Stand-in for Tencent MTA StatService: no analytics here.
package com.tencent.stat;

import android.content.Context;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
