/*
 * Stores the chosen article font size as an index into four pixel sizes, and turns an index into a
 * javascript: URL that sets that size on every art_news element of a WebView page. Indices outside
 * 0 to 3, whether stored or passed in, fall back to DEFAULT_INDEX.
 */
package com.obtetro.app.utils;

import com.obtetro.app.AppContext;

/**
 * 文章字号：四档（小、中、大、特大），保存所选档位；返回在 WebView 中改变正文字号的 javascript 地址
 */
public class FontSizeUtils {

	private static final String KEY_FONT_SIZE = "KEY_FRONT_SIZE";
	private static final int[] SIZES = { 12, 14, 16, 18 };
	/** 默认"中号字体"，与正文 f14px 一致 */
	private static final int DEFAULT_INDEX = 1;

	public static int getSaveFontSizeIndex() {
		int index = AppContext.get(KEY_FONT_SIZE, DEFAULT_INDEX);
		return index >= 0 && index < SIZES.length ? index : DEFAULT_INDEX;
	}

	public static void saveFontSize(int index) {
		AppContext.set(KEY_FONT_SIZE, index);
	}

	public static String getSaveFontSize() {
		return getFontSize(getSaveFontSizeIndex());
	}

	/** 把正文（class art_news）的字号设为第 index 档 */
	public static String getFontSize(int index) {
		// For example, index 2 gives 16px, and index 7 gives the default 14px.
		int size = SIZES[index >= 0 && index < SIZES.length ? index : DEFAULT_INDEX];
		return "javascript:(function(){var els=document.getElementsByClassName('art_news');"
				+ "for(var i=0;i<els.length;i++){els[i].style.fontSize='" + size + "px';}})()";
	}
}
