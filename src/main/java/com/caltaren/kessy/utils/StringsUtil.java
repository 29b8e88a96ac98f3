/*
 * Static string helpers: a null-or-empty test, and an encoder that writes each character as a
 * Unicode escape.
 */
package com.caltaren.kessy.utils;

/**
 * 字符串工具
 */
public class StringsUtil {

	/**
	 * 不为null且不为空串
	 */
	public static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}

	/**
	 * 每个字符转成\\uXXXX形式，如"13"转成"\\u0031\\u0033"
	 */
	public static String string2Unicode(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			// Works per UTF-16 unit, so a surrogate pair gives two escapes; %04x pads to four
			// lowercase hex digits.
			sb.append(String.format("\\u%04x", (int) str.charAt(i)));
		}
		return sb.toString();
	}
}
