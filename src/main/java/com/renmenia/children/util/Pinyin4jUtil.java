/*
 * Turns a name into one upper-case letter per character, using pinyin4j for Chinese characters, so
 * that names can be ordered by these initials.
 */
package com.renmenia.children.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Pinyin initials for sorting names.
 */
public class Pinyin4jUtil {

	/**
	 * First pinyin letter of each char, upper-cased: "张三" gives "ZS", "Tom李" gives "TOML". A char
	 * with no pinyin (letters, digits, signs) is kept, upper-cased, so a non-empty name gives a
	 * string of the same length. Null gives "".
	 */
	public static String getPinyinFirstToUpperCase(String name) {
		if (name == null) {
			return "";
		}
		// A fresh format on each call asks for upper-case readings without tone marks, with ü
		// written as v.
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			String[] pinyin = null;
			// A failing lookup is swallowed and leaves pinyin null, so the character is kept as
			// itself.
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
			}
			// When a character has several readings, only the first one is used.
			if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0) {
				sb.append(pinyin[0].charAt(0));
			} else {
				sb.append(Character.toUpperCase(c));
			}
		}
		return sb.toString();
	}
}
