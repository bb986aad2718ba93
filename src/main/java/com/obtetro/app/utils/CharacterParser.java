/*
 * Converts Chinese text to pinyin through pinyin4j with one shared output format: lower case, no
 * tone marks, and v in place of ü. getInstance creates the single instance lazily under a lock.
 * getSelling walks the string one char at a time, appending each character's first reading, or the
 * character itself when it has no reading.
 */
package com.obtetro.app.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（交给 pinyin4j）：每个汉字取第一个读音，小写不带声调，其他字符原样保留
 */
public class CharacterParser {

	private static CharacterParser characterParser;

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * The method is synchronized so that two threads cannot each create an instance.
	 */
	public static synchronized CharacterParser getInstance() {
		if (characterParser == null) {
			characterParser = new CharacterParser();
		}
		return characterParser;
	}

	/** 一个词组的拼音，例如 "北京" 得到 "beijing" */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		if (chs == null)
			return "";
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] pinyins = null;
			try {
				// A null or empty array means the character has no reading, and the character is
				// then copied unchanged.
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyins != null && pinyins.length > 0) {
				// A character with several readings contributes only the first reading listed.
				buffer.append(pinyins[0]);
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
