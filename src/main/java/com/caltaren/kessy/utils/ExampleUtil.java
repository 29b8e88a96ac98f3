/*
 * Checks push tag or alias text against an allowed character set, and checks whether the active
 * network is connected.
 */
package com.caltaren.kessy.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

/**
 * 推送别名设置用到的工具
 */
public class ExampleUtil {

	// 字母、数字、中文及 _@!#$&*+=.|
	private static final Pattern TAG_ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_@!#$&*+=.|]+$");

	public static boolean isValidTagAndAlias(String s) {
		// matches() needs the whole string to be in the set, so "" and any space fail; null throws
		// NullPointerException.
		return TAG_ALIAS.matcher(s).matches();
	}

	/**
	 * 网络是否已连接
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null info means there is no active network, which gives false.
		return info != null && info.isConnected();
	}
}
