/*
 * Strips HTML down to plain text with three regular expressions.
 */
package com.obtetro.app.utils;

import java.util.regex.Pattern;

/**
 * HTML 文本处理
 */
public class HTMLUtil {

	private static final Pattern SCRIPT = Pattern.compile("<script[^>]*?>[\\s\\S]*?</script>",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern STYLE = Pattern.compile("<style[^>]*?>[\\s\\S]*?</style>",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern TAG = Pattern.compile("<[^>]+>");

	/** 去掉 HTML 标签（连同 script、style 的内容），返回去掉首尾空白的文本 */
	public static String delHTMLTag(String htmlStr) {
		if (htmlStr == null)
			return "";
		// Script and style blocks are removed first together with their contents, since the tag
		// pass alone would leave their code behind as text. The reluctant match stops at the first
		// closing tag.
		htmlStr = SCRIPT.matcher(htmlStr).replaceAll("");
		htmlStr = STYLE.matcher(htmlStr).replaceAll("");
		htmlStr = TAG.matcher(htmlStr).replaceAll("");
		return htmlStr.trim();
	}
}
