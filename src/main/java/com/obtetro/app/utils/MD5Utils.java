/*
 * Hashes a string's UTF-8 bytes with MD5 and hex-encodes the 16-byte digest; a null input is
 * hashed as an empty string.
 */
package com.obtetro.app.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5Utils {

	/** 字符串（UTF-8）的 MD5，32 位小写十六进制 */
	public static String string2MD5(String inStr) {
		if (inStr == null)
			inStr = "";
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(inStr.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				int v = b & 0xff;
				// Values below 16 get a leading zero so each byte gives two digits; for example,
				// 10 becomes 0a.
				if (v < 16)
					hex.append('0');
				hex.append(Integer.toHexString(v));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
