/*
 * Turns a string into pinyin letters through pinyin4j, with one shared instance serving every
 * caller.
 */
package com.ixvetor.rookie.app.selcity;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Spells Chinese characters in pinyin (without tones); other characters are kept.
 */
public class CharacterParser {
	/**
	 * Created once when the class loads; getSelling reads no fields, so the shared instance can be
	 * used from any thread.
	 */
	private static CharacterParser characterParser = new CharacterParser();

	public static CharacterParser getInstance() {
		return characterParser;
	}

	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		for (char c : chs.toCharArray()) {
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
			// Characters without pinyin yield null and are kept as they are; a character with
			// several readings uses the first one, and the tone digit is removed, so "北京a" gives
			// "beijinga".
			sb.append(pinyin == null || pinyin.length == 0 ? String.valueOf(c) : pinyin[0].replaceAll("[0-9]", ""));
		}
		return sb.toString();
	}
}
