/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16 result bytes as hex digits.
 */
package com.ixvetor.rookie.app.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
	/**
	 * 字符串的MD5值,32位小写十六进制
	 */
	public static String Md5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer();
			for (byte b : bytes) {
				// Masking with 0xf drops the sign extension of negative bytes, and every byte
				// yields two digits, so a byte of -1 becomes "ff" and 5 becomes "05".
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions become unchecked; MD5 and UTF-8 are required on every Java
			// platform, so these paths are not expected to run.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
