/*
 * Converts dp values to pixels and looks up the system status bar height.
 */
package com.ixvetor.rookie.app.utils;

import android.content.Context;

public class DensityUtil {
	/**
	 * dp转px
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel: 3 dp at
		// density 1.5 is 4.5, plus 0.5 gives 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 状态栏高度(px)
	 */
	public static int getStatusBarHeight(Context context) {
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the system defines no such dimension, and the height is
		// then 0.
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}
}
