/*
 * Checks that InstallSettingActivity reads T001's options from TerminalServer into its radio
 * buttons, slider thumbs and text fields, and sends changed options back. Other test classes use
 * the static helpers: touch dispatches a motion event at a given x, left reads a thumb's left
 * margin, and toast waits for a given toast text. Further tests cover a failed send, a user
 * without authority, and an offline terminal.
 */
package com.caltaren.kessy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltaren.kessy.R;
import com.caltaren.kessy.Waits;
import com.caltaren.kessy.stubs.Stands;
import com.caltaren.kessy.stubs.TerminalServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InstallSettingActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		Stands.start();
	}

	static void touch(View v, int action, float x) {
		// The arguments are down time, event time, action, x, y fixed at 10, and meta state. The
		// event is recycled once dispatched.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, 10, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static int left(View v) {
		return ((RelativeLayout.LayoutParams) v.getLayoutParams()).leftMargin;
	}

	static void toast(Context c, int id) throws Exception {
		Waits.until(() -> c.getString(id).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void readsTheTerminalAndSetsOptionsThenCarMove() throws Exception {
		Waits.connect("demo", "T001");
		InstallSettingActivity a = Robolectric.buildActivity(InstallSettingActivity.class).setup().get();
		// Slider positions are compared in steps of 127 pixels per 720 of screen width, rounded
		// down. A 720 px wide screen gives a step of 127.
		int step = 127 * a.getResources().getDisplayMetrics().widthPixels / 720;
		View moveThumb = a.findViewById(R.id.moveseekbar_imgv_thumb);
		RadioButton model2 = (RadioButton) a.findViewById(R.id.rbtn_lock_model2);
		TextView rate = (TextView) a.findViewById(R.id.install_setting_tv_symbol_rate);
		// T001: start 3, lock model 2, move 2 (slider reversed), gsm 26, remotes 1 and 1, speed 0, rate 9600
		Waits.until(() -> model2.isChecked() && left(moveThumb) == 3 * step && rate.length() > 0);
		// The thumb margins differ from the option values: start 3 sits at 2 steps and move 2 sits
		// at 3 steps.
		assertEquals(2 * step, left(a.findViewById(R.id.seekbar_imgv_thumb)));
		assertEquals("26", ((TextView) a.findViewById(R.id.install_setting_tv_gsm_value)).getText().toString());
		assertEquals("1-1", ((TextView) a.findViewById(R.id.install_setting_tv_telecontroller_value)).getText().toString());
		assertEquals("0", ((TextView) a.findViewById(R.id.install_setting_tv_speed_value)).getText().toString());
		assertEquals("9600", rate.getText().toString());

		TerminalServer.Terminal t = TerminalServer.terminal("T001");
		try {
			((RadioButton) a.findViewById(R.id.rbtn_lock_model4)).setChecked(true);
			View move = a.findViewById(R.id.layout_seekbar_move);
			// Pressing at 3.5 steps and dragging to x 0 takes the move thumb to the far left,
			// which must send move 3.
			touch(move, MotionEvent.ACTION_DOWN, 3.5f * step);
			touch(move, MotionEvent.ACTION_MOVE, 0);
			touch(move, MotionEvent.ACTION_UP, 0);
			a.findViewById(R.id.install_setting_btn_comfirm).performClick();
			toast(a, R.string.common_msg_settingSuccess);
			// These fields are read under the terminal's lock, like every other access to them in
			// these tests.
			synchronized (t) {
				assertEquals("3", t.startParam);
				assertEquals("4", t.lockModel);
				assertEquals("3", t.move);
			}
		} finally {
			// Restored in finally, so later tests find lock model 2 and move 2 on T001 whatever
			// failed above.
			synchronized (t) {
				t.lockModel = "2";
				t.move = "2";
			}
		}
	}

	@Test
	public void failedSendClosesTheDialogAndSaysSo() throws Exception {
		Context ctx = Waits.connect("demo", "T001");
		InstallSettingActivity a = Robolectric.buildActivity(InstallSettingActivity.class).setup().get();
		RadioButton model2 = (RadioButton) a.findViewById(R.id.rbtn_lock_model2);
		// Waiting for model2 first means the options have arrived, so the failure comes from the
		// send and not from missing options.
		Waits.until(model2::isChecked);
		Waits.failSends(ctx);
		a.findViewById(R.id.install_setting_btn_comfirm).performClick();
		toast(a, R.string.common_msg_operateFail);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void refusedAndOfflineTerminals() throws Exception {
		// wang has no authority on T001, so opening the activity alone ends in NoneAuthority.
		Waits.connect("wang", "T001");
		InstallSettingActivity a = Robolectric.buildActivity(InstallSettingActivity.class).setup().get();
		
		toast(a, R.string.common_msg_NoneAuthority);

		// demo on T004 gets the terminal-offline message because T004 is offline.
		Waits.connect("demo", "T004");
		a = Robolectric.buildActivity(InstallSettingActivity.class).setup().get();
		
		toast(a, R.string.home_msg_termoutline);
		// no Options came, so no lock model is chosen and nothing is sent
		a.findViewById(R.id.install_setting_btn_comfirm).performClick();
		assertEquals(a.getString(R.string.install_setting_msg_windowModel), ShadowToast.getTextOfLatestToast());
	}
}
