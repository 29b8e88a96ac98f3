/*
 * Tests MyCarInfoActivity in its add mode. Each missing or bad field must be refused with its own
 * toast while the screen stays open, extras without a car id must still open the add screen, and a
 * scanned QR code must fill the terminal field. A fresh activity is built after logging in for
 * every test. Scanning is driven by hand: the request for CaptureActivity is caught, that activity
 * is built from the request plus a picture path, and its result is handed back to the info screen.
 */
package com.caltaren.kessy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.caltaren.kessy.R;
import com.caltaren.kessy.Waits;
import com.caltaren.kessy.db.service.MyCarService;
import com.caltaren.kessy.stubs.Stands;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mining.app.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MyCarInfoActivityTest {

	private Application app;
	private MyCarInfoActivity info;

	@BeforeClass
	public static void servers() {
		Stands.start();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Waits.login(app, "demo", "");
		info = Robolectric.buildActivity(MyCarInfoActivity.class).setup().get();
	}

	/**
	 * Enters both fields, submits, then requires the expected toast and an unfinished screen. The
	 * toast is read right after the click, so every refusal, including the unknown-terminal one,
	 * is expected before the click returns.
	 */
	private void submit(String number, String terminalNo, int message) {
		((TextView) info.findViewById(R.id.mycar_et_number)).setText(number);
		((TextView) info.findViewById(R.id.mycar_et_terminalNo)).setText(terminalNo);
		info.findViewById(R.id.mycar_btn_add).performClick();
		assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
		assertFalse(info.isFinishing());
	}

	@Test
	public void refusesAMissingPlateOrTerminalAKnownOrAnUnknownTerminal() {
		// T001 is stored first so that submitting it again hits the already-known refusal. T999 is
		// unknown, and its refusal must not store it.
		new MyCarService(app).save(Waits.car("粤B12345", "T001", "1", "1"));
		assertEquals(app.getString(R.string.mycar_tv_add_title),
				((TextView) info.findViewById(R.id.mycarinfo_tv_title)).getText().toString());

		submit("", "", R.string.mycar_number_require);
		submit("粤B55555", "", R.string.mycar_termNo_require);
		submit("粤B55555", "T001", R.string.mycar_termNo_exist);
		submit("粤B55555", "T999", R.string.mycar_termNoOrPwd_wrong);
		assertNull(new MyCarService(app).findByTerm("T999"));
	}

	@Test
	public void extrasWithoutACarIdOpenTheAddScreen() {
		// A plate extra alone does not switch to edit mode, so the title stays the add title.
		Intent other = new Intent(app, MyCarInfoActivity.class).putExtra("number", "粤B55555");
		info = Robolectric.buildActivity(MyCarInfoActivity.class, other).setup().get();
		assertEquals(app.getString(R.string.mycar_tv_add_title),
				((TextView) info.findViewById(R.id.mycarinfo_tv_title)).getText().toString());
	}

	/** Runs the scanner stand-in on a picture (null: no picture) and hands its result back. */
	private void scan(File frame) {
		info.findViewById(R.id.mycar_imgv_scan).performClick();
		ShadowActivity.IntentForResult request = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), request.intent.getComponent().getClassName());
		// Copies the request so that adding the picture path leaves request.intent unchanged for
		// receiveResult.
		Intent intent = new Intent(request.intent);
		if (frame != null) {
			intent.putExtra("frame", frame.getPath());
		}
		Activity scanner = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
		shadowOf(info).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
	}

	@Test
	public void scanFillsTheTerminalAndACancelledScanLeavesIt() throws Exception {
		// Encodes "T003" as a 200 by 200 QR matrix and paints each module black or white. The
		// bitmap is saved as PNG in the cache dir for the scanner to read.
		BitMatrix matrix = new QRCodeWriter().encode("T003", BarcodeFormat.QR_CODE, 200, 200);
		Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				picture.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
			}
		}
		File frame = new File(app.getCacheDir(), "qr.png");
		try (FileOutputStream out = new FileOutputStream(frame)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		TextView terminal = (TextView) info.findViewById(R.id.mycar_et_terminalNo);

		// The first scan should put "T003" into the terminal field. The second scan has no
		// picture, and its result must leave the field as it was.
		scan(frame);
		assertEquals("T003", terminal.getText().toString());
		scan(null);
		assertEquals("T003", terminal.getText().toString());
	}
}
