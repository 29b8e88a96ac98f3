// Stand-in for the QR scanner screen (com.mining.app.zxing.activity.CaptureActivity). There is
// no camera: the frame to scan is a picture file whose path comes in the intent extra "frame".
// It is decoded as a QR code with ZXing (com.google.zxing:core); on success the activity
// finishes with result code 1 and the text in extra "result", as MyCarInfoActivity expects.
// With no frame, an unreadable picture or no QR code found it finishes with RESULT_CANCELED.
// Hook for tests: start it with extra "frame" and read the result of the finished activity.
package com.mining.app.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;

public class CaptureActivity extends Activity {
	private static final String TAG = "CaptureStandIn";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = decode(getIntent().getStringExtra("frame"));
		if (text != null) {
			setResult(1, new Intent().putExtra("result", text));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private static String decode(String frame) {
		if (frame == null) {
			return null;
		}
		Bitmap picture = BitmapFactory.decodeFile(frame);
		if (picture == null) {
			Log.w(TAG, "no picture in " + frame);
			return null;
		}
		int width = picture.getWidth(), height = picture.getHeight();
		int[] pixels = new int[width * height];
		picture.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		try {
			String text = new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
			Log.i(TAG, "decoded " + text);
			return text;
		} catch (ReaderException e) {
			Log.i(TAG, "no QR code in " + frame);
			return null;
		}
	}
}
