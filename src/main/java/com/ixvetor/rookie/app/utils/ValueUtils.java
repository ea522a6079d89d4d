package com.ixvetor.rookie.app.utils;

import java.math.BigDecimal;

//关于数据类型转换的工具类
public class ValueUtils {
	/**
	 * 传入String类型的值，转化为Integer类型
	 * @param val 需要转化的值
	 * @return
	 */
	public static Integer getInteger(String val) {
		// Null or empty text gives 0. Any other text must parse, or Integer.valueOf throws
		// NumberFormatException.
		if (StringUtils.isEmpty(val)) {
			return 0;
		}
		else {
			return Integer.valueOf(val);
		}
	}
	
	/**
	 * 传入String类型的值，转化为Double类型
	 * @param val 需要转化的值
	 * @return
	 */
	public static Double getDouble(String val) {
		if (StringUtils.isEmpty(val)) {
			return 0.0d;
		}
		else {
			return Double.valueOf(val);
		}
	}
	
	/**
	 * 传入String类型的两个值,返回相乘之后的结果
	 * @param val1
	 * @param val2
	 * @return
	 */
	public static BigDecimal getMultiplayVal(String val1, String val2) {
		// new BigDecimal throws NumberFormatException on null-free text that is not a number.
		BigDecimal b1 = new BigDecimal(val1);
		BigDecimal b2 = new BigDecimal(val2);
		// Rounded half-up to 2 places, for example "2.5" times "0.33" gives 0.825, which becomes
		// 0.83.
		return b1.multiply(b2).setScale(2, BigDecimal.ROUND_HALF_UP);
	}
	
	public static BigDecimal getMultiplayVal(String val1,Integer val2) {
		BigDecimal b1 = new BigDecimal(val1);
		BigDecimal b2 = new BigDecimal(val2.intValue());
		return b1.multiply(b2).setScale(2, BigDecimal.ROUND_HALF_UP);
	}
	
	/**
	 * String相加
	 * @param val1
	 * @param val2
	 * @return
	 */
	public static BigDecimal getAddVal(String val1, String val2) {
		BigDecimal b1 = new BigDecimal(val1);
		BigDecimal b2 = new BigDecimal(val2);
		// No rounding is applied, and the result keeps the larger scale, so "1.5" plus "2.25"
		// gives 3.75.
		return b1.add(b2);
	}
	
	/***
	 * BigDecimal类型与String类型相加
	 * @param val1
	 * @param val2
	 * @return
	 */
	public static BigDecimal getAddVal(BigDecimal val1, String val2) {
		BigDecimal b2 = new BigDecimal(val2);
		return val1.add(b2);
	}
	
	/**
	 * BigDecimal相加
	 * @param val1
	 * @param val2
	 * @return
	 */
	public static BigDecimal getAddVal(BigDecimal val1, BigDecimal val2) {
		return val1.add(val2);
	}
}
