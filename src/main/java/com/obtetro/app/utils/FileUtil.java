/*
 * Gives the text after the last dot, but only when that dot lies after the last slash.
 */
package com.obtetro.app.utils;

/**
 * 文件名工具
 */
public class FileUtil {

	/** 文件扩展名（不含点），没有扩展名时为 "" */
	public static String getFileFormat(String fileName) {
		if (StringUtils.isEmpty(fileName))
			return "";
		int point = fileName.lastIndexOf('.');
		int slash = fileName.lastIndexOf('/');
		// For example, a.b/c gives an empty string because its dot comes before the last slash.
		if (point < 0 || point < slash)
			return "";
		return fileName.substring(point + 1);
	}
}
