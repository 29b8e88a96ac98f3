/*
 * Drives LocationSettingActivity under Robolectric against the terminal server that is started
 * once for the class. It checks that the screen loads the terminal's location and alarm values
 * into two checkboxes and writes toggled values back on confirm. It also checks that a failed send
 * is reported and that an unbound user or an offline terminal is refused. Each test gets a fresh
 * socket manager, then waits for enabled boxes or for a toast, because replies arrive on other
 * threads.
 */
package com.caltaren.kessy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.widget.CheckBox;

import com.caltaren.kessy.R;
import com.caltaren.kessy.Waits;
import com.caltaren.kessy.stubs.Stands;
import com.caltaren.kessy.stubs.TerminalServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationSettingActivityTest {

	@BeforeClass
	public static void servers() {
		Stands.start();
	}

	@Before
	public void setUp() throws Exception {
		Waits.newSocketManager();
	}

	/**
	 * Polls until the latest toast shows the given string. Only the latest toast's text is
	 * compared, so an earlier toast with the same text would also satisfy it.
	 */
	private static void waitToast(Context ctx, int message) throws Exception {
		Waits.until(() -> ctx.getString(message).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void getsSafetyValuesAndConfirmSetsThem() throws Exception {
		Context ctx = Waits.connect("demo", "T001");
		TerminalServer.Terminal t = TerminalServer.terminal("T001");
		String locat = t.locat, alarm = t.alarm;
		// With locat "2" the setting box should load checked, and with alarm "1" the vibrate box
		// should load unchecked. After both clicks, confirm is expected to send the swapped pair
		// "1" and "2".
		t.locat = "2";
		t.alarm = "1";
		// The terminal object lives in the server for the whole class, so its values are restored
		// here whatever the assertions do.
		try {
			LocationSettingActivity a = Robolectric.buildActivity(LocationSettingActivity.class).setup().get();
			CheckBox setting = a.findViewById(R.id.location_setting_cb_setting);
			CheckBox vibrate = a.findViewById(R.id.location_setting_cb_alarm);
			// The boxes stay disabled until the terminal's reply is applied, so reading them
			// earlier would see defaults.
			Waits.until(() -> setting.isEnabled() && vibrate.isEnabled());
			assertEquals(true, setting.isChecked());
			assertFalse(vibrate.isChecked());

			setting.performClick();
			vibrate.performClick();
			a.findViewById(R.id.btn_comfirm).performClick();
			waitToast(ctx, R.string.common_msg_settingSuccess);
			assertEquals("1", t.locat);
			assertEquals("2", t.alarm);
		} finally {
			t.locat = locat;
			t.alarm = alarm;
		}
	}

	@Test
	public void failedSendClosesTheDialogAndSaysSo() throws Exception {
		Context ctx = Waits.connect("demo", "T001");
		LocationSettingActivity a = Robolectric.buildActivity(LocationSettingActivity.class).setup().get();
		CheckBox setting = a.findViewById(R.id.location_setting_cb_setting);
		Waits.until(setting::isEnabled);
		// The send is made to fail only after the values have loaded, so the loading step still
		// succeeds.
		Waits.failSends(ctx);
		a.findViewById(R.id.btn_comfirm).performClick();
		waitToast(ctx, R.string.common_msg_operateFail);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void refusedForUnboundUserAndOfflineTerminal() throws Exception {
		// A user without a binding to T001 gets the no-authority toast. The socket manager is then
		// replaced so that the offline T004 session starts clean.
		Context ctx = Waits.connect("wang", "T001");
		Robolectric.buildActivity(LocationSettingActivity.class).setup();
		waitToast(ctx, R.string.common_msg_NoneAuthority);

		Waits.newSocketManager();
		Waits.connect("demo", "T004");
		Robolectric.buildActivity(LocationSettingActivity.class).setup();
		// ctx from the first connect is used here only to resolve the message string.
		waitToast(ctx, R.string.home_msg_termoutline);
	}
}
