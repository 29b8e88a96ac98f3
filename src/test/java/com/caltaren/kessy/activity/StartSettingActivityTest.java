/*
 * Tests the preheat-time screen: the slider thumb moves one step per move event, saving stores the
 * minutes per user in the main shared preferences, a reopened screen places the thumb from them,
 * and the engine-start instruction carries them to terminal T001. A long press asks for
 * confirmation before opening InstallSettingActivity.
 */
package com.caltaren.kessy.activity;

import static com.caltaren.kessy.activity.InstallSettingActivityTest.left;
import static com.caltaren.kessy.activity.InstallSettingActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.caltaren.kessy.R;
import com.caltaren.kessy.Waits;
import com.caltaren.kessy.network.SocketManager;
import com.caltaren.kessy.stubs.Stands;
import com.caltaren.kessy.stubs.TerminalServer;
import com.caltaren.kessy.utils.CommonShare;
import com.caltaren.kessy.utils.Utility;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartSettingActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		Stands.start();
	}

	@Test
	public void dragSavesMinutesThatTheEngineStartSends() throws Exception {
		Waits.connect("demo", "T001");
		StartSettingActivity a = Robolectric.buildActivity(StartSettingActivity.class).setup().get();
		// Thumb step in pixels is 104 on a 720-pixel-wide screen, scaled to the real width: 156 at
		// 1080. Multiplying first keeps integer division from dropping the ratio, since 1080 / 720
		// alone gives 1.
		int step = 104 * a.getResources().getDisplayMetrics().widthPixels / 720;
		View seek = a.findViewById(R.id.preheat_seek_layout), thumb = a.findViewById(R.id.preheat_seek_btn);
		assertEquals(0, left(thumb)); // nothing stored: 5 minutes
		touch(seek, MotionEvent.ACTION_DOWN, step / 2f);
		touch(seek, MotionEvent.ACTION_MOVE, 5.5f * step);
		assertEquals(step, left(thumb)); // one step per move event
		touch(seek, MotionEvent.ACTION_MOVE, 3.5f * step);
		touch(seek, MotionEvent.ACTION_MOVE, 3.5f * step);
		touch(seek, MotionEvent.ACTION_MOVE, 3.5f * step);
		// The thumb goes 1, 2, 3 and then stays at 3 while the finger rests at 3.5 steps, between
		// stops 3 and 4.
		touch(seek, MotionEvent.ACTION_UP, 3.5f * step);
		assertEquals(3 * step, left(thumb));
		a.findViewById(R.id.startsetting_btn).performClick();
		assertEquals(a.getString(R.string.common_msg_settingSuccess), ShadowToast.getTextOfLatestToast());
		String userId = CommonShare.getUserId(a);
		// A thumb at 3 steps saves "20", while 0 steps stands for 5 minutes. "5" is what is read
		// back when the key is missing.
		assertEquals("20", Utility.getStringFromMainSP(a, "SP_MAIN_ENGINE_TIME_" + userId, "5"));

		// the stored time places the slider next time
		StartSettingActivity again = Robolectric.buildActivity(StartSettingActivity.class).setup().get();
		assertEquals(3 * step, left(again.findViewById(R.id.preheat_seek_btn)));

		// HomeActivity's engine start sends the stored minutes
		TerminalServer.Terminal t = TerminalServer.terminal("T001");
		int count;
		synchronized (t) {
			// Takes the baseline under the terminal's lock, which the wait and the reset below
			// also take, so the wait needs a start that comes after this point.
			count = t.startCount;
		}
		try {
			SocketManager.getInstance(a).sendInstruct("3", userId);
			Waits.until(() -> {
				synchronized (t) {
					return t.startCount > count;
				}
			});
			// The newest terminal log entry must end with the 20 minutes saved above ("preheat 20
			// minutes").
			assertTrue(t.logs().get(t.logs().size() - 1).description.endsWith("预热20分钟"));
		} finally {
			// Puts the terminal's engine field and start count back even when an assert fails, so
			// later tests using T001 find them as they were before this one.
			synchronized (t) {
				t.engine = "0";
				t.startCount = count;
			}
		}
	}

	@Test
	public void longPressAsksThenOpensInstallSetting() throws Exception {
		StartSettingActivity a = Robolectric.buildActivity(StartSettingActivity.class).setup().get();
		a.findViewById(R.id.installsetting_btn).performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Button confirm = (Button) dialog.getWindow().findViewById(R.id.alert_btn_cancel);
		assertEquals(a.getString(R.string.common_confirm), confirm.getText().toString());
		confirm.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(InstallSettingActivity.class.getName(), next.getComponent().getClassName());
	}
}
