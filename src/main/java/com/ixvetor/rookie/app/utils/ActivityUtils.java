/*
 * Both methods start the given activity class with an explicit intent carrying
 * FLAG_ACTIVITY_NEW_TASK, which lets a non-Activity context launch it; they behave identically.
 */
package com.ixvetor.rookie.app.utils;

import android.content.Context;
import android.content.Intent;

public class ActivityUtils {
	public static void startActivityLeftIn(Context context, Class<?> act) {
		Intent intent = new Intent(context, act);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	public static void startActivityRightIn(Context context, Class<?> act) {
		Intent intent = new Intent(context, act);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
