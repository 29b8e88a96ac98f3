/*
 * Formats and parses dates with a new SimpleDateFormat on each call, in the default time zone. It
 * also derives the time three hours before a yyyy-MM-dd HH:mm:ss string.
 */
package com.caltaren.kessy.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	public static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 日期转字符串（yyyy-MM-dd HH:mm:ss）
	 */
	public static String dateToString(Date date) {
		return dateToString(date, PATTERN);
	}

	public static String dateToString(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 字符串转日期，格式不符时返回null
	 */
	public static Date strToDate(String str, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	public static long getMillis(Date date) {
		return date.getTime();
	}

	/**
	 * endTime（yyyy-MM-dd HH:mm:ss）之前3小时的时间
	 */
	public static Date diff3Hours(String endTime) {
		// Goes back 10,800,000 ms, e.g. 02:30:00 gives 23:30:00 of the previous day. Text that
		// does not match PATTERN makes strToDate return null, and this line then throws
		// NullPointerException.
		return new Date(getMillis(strToDate(endTime, PATTERN)) - 3 * 60 * 60 * 1000L);
	}
}
