/*
 * Static string helpers for blank checks, email, phone and image-URL matching, width counting,
 * bounded substrings, number parsing with defaults, and reading a stream. Dates use one fixed
 * pattern: toDate parses it, and friendly_time compares the parsed time with the current clock.
 * Every parse helper returns its default instead of throwing, and each method accepts null.
 */
package com.obtetro.app.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串操作工具包
 */
public class StringUtils {

	private final static Pattern EMAIL = Pattern
			.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");

	/** 手机号（11位）或带区号的固定电话 */
	private final static Pattern PHONE = Pattern
			.compile("^(1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8})$");

	/**
	 * Only the end of the string is tested, ignoring case, so a URL with a query after the
	 * extension, such as a.png?x=1, does not match.
	 */
	private final static Pattern IMG_URL = Pattern
			.compile(".*?(gif|jpeg|png|jpg|bmp)$", Pattern.CASE_INSENSITIVE);

	/**
	 * toDate uses this pattern, so friendly_time accepts only strings written this way.
	 */
	private final static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 判断字符串是否为空：null、空串或只含空白字符
	 */
	public static boolean isEmpty(CharSequence input) {
		if (input == null || "".equals(input))
			return true;
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			// Only space, tab, CR and LF count as blank; any other whitespace character makes the
			// string non-empty.
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

	/** 判断是否是合法的邮件地址 */
	public static boolean isEmail(String email) {
		if (email == null || email.trim().length() == 0)
			return false;
		return EMAIL.matcher(email).matches();
	}

	/** 判断是否是手机号或固定电话号码 */
	public static boolean isPhone(String phoneNum) {
		if (phoneNum == null || phoneNum.trim().length() == 0)
			return false;
		// The phone number is trimmed before matching, while isEmail matches the raw string.
		return PHONE.matcher(phoneNum.trim()).matches();
	}

	/** 判断地址是否指向图片（按扩展名） */
	public static boolean isImgUrl(String url) {
		if (isEmpty(url))
			return false;
		return IMG_URL.matcher(url.trim()).matches();
	}

	/** 字符长度：中文等非 ASCII 字符算 2，其他算 1 */
	public static int getStrLength(String str) {
		if (str == null)
			return 0;
		int len = 0;
		for (int i = 0; i < str.length(); i++) {
			// For example, ab中 counts 1 + 1 + 2 = 4.
			len += str.charAt(i) > 0x7f ? 2 : 1;
		}
		return len;
	}

	/** 截取从 start 开始最多 num 个字符，越界时截到末尾 */
	public static String getSubString(int start, int num, String str) {
		if (str == null)
			return "";
		int length = str.length();
		if (start < 0)
			start = 0;
		if (start > length)
			start = length;
		// A negative num counts as zero. For example, start 2 and num 10 on abcde give cde.
		int end = start + Math.max(num, 0);
		if (end > length)
			end = length;
		return str.substring(start, end);
	}

	/**
	 * 以友好的方式显示时间："刚刚"、"x分钟前"、"x小时前"、"昨天"、"前天"、"x天前"，更早的显示日期
	 */
	public static String friendly_time(String sdate) {
		// A string that cannot be parsed is returned unchanged, and null comes back as an empty
		// string.
		Date time = toDate(sdate);
		if (time == null) {
			return sdate == null ? "" : sdate;
		}
		Calendar now = Calendar.getInstance();
		long diff = now.getTimeInMillis() - time.getTime();
		// Days are counted between the two calendar midnights, not from the millisecond gap, and
		// rounding absorbs a 23- or 25-hour day at a clock change. For example, 23:50 yesterday
		// seen at 00:10 today gives days 1 and shows 昨天 after only 20 minutes.
		int days = (int) Math.round((startOfDay(now.getTime()) - startOfDay(time)) / 86400000d);
		// For the same day or a future time, less than an hour shows minutes with a floor of 1, so
		// a time a few seconds ago, or one in the future, shows 1分钟前.
		if (days <= 0) {
			int hour = (int) (diff / 3600000);
			if (hour <= 0)
				return Math.max(diff / 60000, 1) + "分钟前";
			return hour + "小时前";
		} else if (days == 1) {
			return "昨天";
		} else if (days == 2) {
			return "前天";
		} else if (days <= 10) {
			return days + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(time);
	}

	/**
	 * Gives midnight of the date's day in the default time zone.
	 */
	private static long startOfDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/** 按 yyyy-MM-dd HH:mm:ss 解析日期，失败返回 null */
	public static Date toDate(String sdate) {
		if (isEmpty(sdate))
			return null;
		try {
			// A new formatter is made per call, so concurrent callers never share a
			// SimpleDateFormat, which is not thread-safe.
			return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).parse(sdate);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Surrounding spaces are trimmed first. Null, blank or non-numeric input all end in the catch
	 * and return defValue; the long, float and double parsers below work the same way.
	 */
	public static int toInt(String str, int defValue) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	/**
	 * Parses the object's toString, so an Integer or a numeric string both work, while a Double
	 * prints as 3.0 and gives 0.
	 */
	public static int toInt(Object obj) {
		if (obj == null)
			return 0;
		return toInt(obj.toString(), 0);
	}

	/**
	 * Works like toInt, with 0 as the fixed default.
	 */
	public static long toLong(String str) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static float toFloat(String str, float defValue) {
		try {
			return Float.parseFloat(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	public static double toDouble(String str, double defValue) {
		try {
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	/** 把输入流按 UTF-8 读成字符串，读失败返回 null */
	public static String toConvertString(InputStream is) {
		if (is == null)
			return null;
		StringBuilder res = new StringBuilder();
		BufferedReader read = null;
		try {
			read = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			while ((line = read.readLine()) != null) {
				// readLine strips line endings, so each line gets a newline added back. Any text
				// therefore ends with a newline, and CRLF becomes LF.
				res.append(line).append('\n');
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A read error throws away the partial text and returns null. Closing the reader in
			// finally also closes the stream in every case.
			return null;
		} finally {
			try {
				if (read != null)
					read.close();
			} catch (IOException ignored) {
			}
		}
		return res.toString();
	}
}
