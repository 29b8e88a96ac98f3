/*
 * Draws the activity's whole window into a bitmap and writes it as share.png in external storage,
 * replacing any earlier file; errors are only printed.
 */
package com.caltaren.kessy.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 截屏，保存为SD卡根目录下的share.png供分享使用
 */
public class ScreenShot {

	public static void shoot(Activity activity) {
		try {
			View view = activity.getWindow().getDecorView();
			// A window that is not laid out yet has a width or height of 0, which createBitmap
			// rejects and the catch swallows.
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "share.png"));
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
