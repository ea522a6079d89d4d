/*
 * Checks strings for emptiness, phone-number form and password form, and counts their width with
 * wide characters counted as two.
 */
package com.ixvetor.rookie.app.utils;

import java.util.regex.Pattern;

public class StringUtils {
	/**
	 * A 1, then a digit from 3 to 9, then nine more digits, for 11 digits in all.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern PWD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

	/**
	 * null或""为空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 手机号:11位,1开头
	 */
	public static boolean isMobile(String str) {
		return str != null && MOBILE.matcher(str).matches();
	}

	/**
	 * 密码:6-16位字母或数字
	 */
	public static boolean isOkPwd(String str) {
		return str != null && PWD.matcher(str).matches();
	}

	/**
	 * 字数,汉字等双字节字符算2个
	 */
	public static int getWordCount(String str) {
		if (str == null) {
			return 0;
		}
		// Each character outside 0x00 to 0xFF becomes two stars before counting, so "ab中" becomes
		// "ab**" and counts 4.
		return str.replaceAll("[^\\x00-\\xff]", "**").length();
	}
}
