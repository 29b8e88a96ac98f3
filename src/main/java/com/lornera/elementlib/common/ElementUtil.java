/*
 * Static helpers that scale lengths from a 720 px wide design to the screen width, resize bitmaps
 * and convert dp. They also read and write strings in the default SharedPreferences and read the
 * screen and status bar heights.
 */
package com.lornera.elementlib.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用工具：屏幕尺寸适配、位图缩放、主SharedPreferences读写
 */
public class ElementUtil {

	/**
	 * 按720宽的设计稿换算成当前屏幕宽度下的长度
	 */
	public static int autoLengthBy720(Context context, int length) {
		// Multiplies before dividing, in integers: 100 gives 150 on a 1080 px screen, and 66 after
		// truncation on a 480 px screen.
		return length * context.getResources().getDisplayMetrics().widthPixels / 720;
	}

	/**
	 * 按720宽的设计稿设置控件的宽高
	 */
	public static void autoLayoutParamsBy720(Context context, View view, int width, int height) {
		// The view must already have layout params, as after inflation or addView; otherwise lp is
		// null here.
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.width = autoLengthBy720(context, width);
		lp.height = autoLengthBy720(context, height);
		view.setLayoutParams(lp);
	}

	/**
	 * 把位图缩放到指定宽高
	 */
	public static Bitmap changeBitmapSize(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 rounds: 7 dp at density 1.5 is 10.5, plus 0.5 gives 11.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String getStringFromMainSP(Context context, String key, String defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
	}

	public static void saveStringToMainSP(Context context, String key, String value) {
		// commit writes synchronously on the calling thread, and its success result is dropped.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * 控件在屏幕上的位置 {x, y}
	 */
	public static int[] getViewLocation(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return location;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Looks up the platform dimen by name and gives 0 when it is absent.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
