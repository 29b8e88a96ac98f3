/*
 * Checks GeneralSettingActivity against the servers from Stands. Its three check boxes start from
 * the logged-in user's stored settings, and each click writes the flipped value back under that
 * user id. The message shown by the balance button depends on who asks and for which terminal. The
 * toast helper it uses is shared with InstallSettingActivityTest.
 */
package com.caltaren.kessy.activity;

import static com.caltaren.kessy.activity.InstallSettingActivityTest.toast;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CheckBox;

import com.caltaren.kessy.R;
import com.caltaren.kessy.Waits;
import com.caltaren.kessy.stubs.Stands;
import com.caltaren.kessy.utils.CommonShare;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeneralSettingActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		Stands.start();
	}

	@Test
	public void boxesShowAndSaveTheUsersSettings() {
		Context app = RuntimeEnvironment.getApplication();
		Waits.login(app, "demo", "T001");
		// Settings are keyed by user id, so the id is read after login, and the same id is used
		// both to seed the values and to read them back.
		String userId = CommonShare.getUserId(app);
		CommonShare.setGeneralSoundStatus(app, false, userId);
		CommonShare.setGeneralOperTip(app, true, userId);
		GeneralSettingActivity a = Robolectric.buildActivity(GeneralSettingActivity.class).setup().get();
		CheckBox sound = (CheckBox) a.findViewById(R.id.general_setting_cb_soundsetting);
		CheckBox vibrator = (CheckBox) a.findViewById(R.id.general_setting_cb_vibratorsetting);
		CheckBox tip = (CheckBox) a.findViewById(R.id.general_setting_cb_operatetip);
		assertFalse(sound.isChecked());
		assertFalse(vibrator.isChecked()); // default: no vibration
		assertTrue(tip.isChecked());
		// Each click flips its box. All three stored values must end up as the opposite of the
		// seeded or default state.
		sound.performClick();
		vibrator.performClick();
		tip.performClick();
		assertTrue(CommonShare.getGeneralSoundStatus(app, userId));
		assertTrue(CommonShare.getGeneralVibratorStatus(app, userId));
		assertFalse(CommonShare.getGeneralOperTip(app, userId));
	}

	@Test
	public void balanceAsksTheTerminal() throws Exception {
		// demo on T001 succeeds, wang on T001 lacks authority, and demo on T004 gets the
		// terminal-offline message.
		balance("demo", "T001", R.string.general_setting_msg_sendmsgsuccess);
		balance("wang", "T001", R.string.common_msg_NoneAuthority);
		balance("demo", "T004", R.string.home_msg_termoutline);
	}

	/**
	 * Connects as the given user to the given terminal, builds a fresh activity, clicks balance
	 * and waits for the given toast.
	 */
	private void balance(String name, String terminalNo, int message) throws Exception {
		Waits.connect(name, terminalNo);
		GeneralSettingActivity a = Robolectric.buildActivity(GeneralSettingActivity.class).setup().get();
		a.findViewById(R.id.general_setting_btn_balance).performClick();
		toast(a, message);
	}
}
