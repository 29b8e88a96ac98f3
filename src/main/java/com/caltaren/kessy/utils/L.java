/*
 * Forwards an info-level message to android.util.Log under the given tag.
 */
package com.caltaren.kessy.utils;

import android.util.Log;

/**
 * 日志
 */
public class L {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
