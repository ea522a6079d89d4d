/*
 * Formats the current local time as hour:minute:second without zero padding, so 9:05:03 becomes
 * "9:5:3".
 */
package com.ixvetor.rookie.app.utils;

import java.util.Calendar;

public class TimeUtils {
	/**
	 * 格式化当前时间
	 * @return
	 */
	public static String getNowTime() {
		Calendar cal = Calendar.getInstance();
		StringBuffer sb = new StringBuffer();
		sb.append(cal.get(Calendar.HOUR_OF_DAY));
		sb.append(":");
		sb.append(cal.get(Calendar.MINUTE));
		sb.append(":");
		sb.append(cal.get(Calendar.SECOND));
		
		return sb.toString();
	}
}
