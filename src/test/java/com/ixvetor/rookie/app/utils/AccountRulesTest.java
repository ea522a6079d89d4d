/*
 * Pins the account input rules of StringUtils and the digest of Md5Utils with samples on each side
 * of every limit.
 */
package com.ixvetor.rookie.app.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AccountRulesTest {

	@Test
	public void mobileIsElevenDigitsFromOneThreeToOneNine() {
		assertTrue(StringUtils.isMobile("13800138000"));
		assertTrue(StringUtils.isMobile("19912345678"));
		// The second digit must be 3 to 9, so a leading 12 fails; 10 or 12 digits, a letter, empty
		// and null fail too.
		assertFalse(StringUtils.isMobile("12345678901"));
		assertFalse(StringUtils.isMobile("1380013800"));
		assertFalse(StringUtils.isMobile("138001380001"));
		assertFalse(StringUtils.isMobile("1380013800a"));
		assertFalse(StringUtils.isMobile(""));
		assertFalse(StringUtils.isMobile(null));
	}

	@Test
	public void passwordIsSixToSixteenLettersOrDigits() {
		assertTrue(StringUtils.isOkPwd("abc123"));
		assertTrue(StringUtils.isOkPwd("ABCdef1234567890"));
		// Five and seventeen characters fail, as do a space, an underscore and non-Latin letters.
		assertFalse(StringUtils.isOkPwd("abc12"));
		assertFalse(StringUtils.isOkPwd("ABCdef12345678901"));
		assertFalse(StringUtils.isOkPwd("abc 123"));
		assertFalse(StringUtils.isOkPwd("abc_123"));
		assertFalse(StringUtils.isOkPwd("密码abc123"));
		assertFalse(StringUtils.isOkPwd(null));
	}

	@Test
	public void wordCountTakesTwoForAChineseCharacter() {
		assertEquals(4, StringUtils.getWordCount("abcd"));
		assertEquals(4, StringUtils.getWordCount("张三"));
		// A Chinese character counts two and a Latin one counts one, so 张a gives 3.
		assertEquals(3, StringUtils.getWordCount("张a"));
		assertEquals(0, StringUtils.getWordCount(""));
		assertEquals(0, StringUtils.getWordCount(null));
		// A single space does not count as empty.
		assertTrue(StringUtils.isEmpty("") && StringUtils.isEmpty(null) && !StringUtils.isEmpty(" "));
	}

	@Test
	public void md5IsThirtyTwoLowerHexDigitsOfTheUtf8Bytes() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", Md5Utils.Md5("123456"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Utils.Md5(""));
		// The Chinese input pins the digest to the UTF-8 bytes, not another charset.
		assertEquals("615db57aa314529aaa0fbe95b3e95bd3", Md5Utils.Md5("张三"));
	}
}
