/*
 * Downloads and decodes one image over HTTP, using Config.TIME_OUT for both connecting and
 * reading. Any failure, including a body that is not an image, gives null.
 */
package com.caltaren.kessy.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.caltaren.kessy.constants.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载网络图片
 */
public class GetBitmapUtil {

	/**
	 * 失败时返回null
	 */
	public static Bitmap getBitmapByUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(Config.TIME_OUT);
			conn.setReadTimeout(Config.TIME_OUT);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				// Runs whether or not decoding succeeded, so the stream and the connection are
				// released on every path past getInputStream.
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
