/*
 * Exercises HomeActivity's lock, unlock and start commands against the shared T001 terminal kept
 * by TerminalServer. SocketService is started from the intent the activity asked for. Assertions
 * read the car picture's resource id, the home message text, toasts, the vibrator pattern, and the
 * SoundPool reached by reflection through HomeActivity's static soundManager. setUp replaces the
 * SocketManager and logs in as demo on T001. restore puts T001 back to engine 0 and defense 1 and
 * turns silence off, because every test shares that terminal object. Other tests cover an offline
 * terminal, a user without authority, no stored car, replies that never come, and sends that fail.
 */
package com.caltaren.kessy.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltaren.kessy.R;
import com.caltaren.kessy.Waits;
import com.caltaren.kessy.service.SocketService;
import com.caltaren.kessy.stubs.Stands;
import com.caltaren.kessy.stubs.TerminalServer;
import com.caltaren.kessy.utils.CommonShare;
import com.caltaren.kessy.utils.Utility;
import com.caltaren.kessy.widget.HomeLoadingDialog;
import com.lornera.elementlib.control.manager.SoundManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/**
	 * The same terminal object for every test. Every read and write here that must stay consistent
	 * holds its lock.
	 */
	private final TerminalServer.Terminal t001 = TerminalServer.terminal("T001");
	private Context ctx;

	@BeforeClass
	public static void servers() {
		Stands.start();
	}

	@Before
	public void setUp() throws Exception {
		Waits.newSocketManager();
		ctx = RuntimeEnvironment.getApplication();
		Waits.login(ctx, "demo", "T001");
	}

	@After
	public void restore() {
		TerminalServer.setSilent(false);
		// Both fields change under the terminal's lock, so nothing holding that lock sees one of
		// them reset and the other not.
		synchronized (t001) {
			t001.engine = "0";
			t001.defense = "1";
		}
	}

	/** HomeActivity with the SocketService it asked for running. */
	private HomeActivity home() {
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The activity only asks for the service and Robolectric does not run it, so the test
		// creates it and calls startCommand with flags 0 and start id 1.
		Robolectric.buildService(SocketService.class, shadowOf(a).getNextStartedService()).create().startCommand(0, 1);
		return a;
	}

	/**
	 * Sets T001's engine and defense together. In these tests engine 0 with defense 2 shows
	 * picture status7, engine 0 with defense 1 shows status5, and engine 1 after a start shows
	 * status1.
	 */
	private void car(String engine, String defense) {
		synchronized (t001) {
			t001.engine = engine;
			t001.defense = defense;
		}
	}

	private static int picture(HomeActivity a) {
		ImageView car = a.findViewById(R.id.home_imgv_car);
		// The bitmap's creation resource id is compared with R.drawable ids. This works only while
		// the background is a BitmapDrawable.
		return shadowOf(((BitmapDrawable) car.getBackground()).getBitmap()).getCreatedFromResId();
	}

	private static String msg(HomeActivity a) {
		return ((TextView) a.findViewById(R.id.home_tv_msg)).getText().toString();
	}

	private static ShadowSoundPool sounds() throws Exception {
		// soundManager is read with get(null), so it must stay a static field of HomeActivity.
		// soundPool is a private field of SoundManager.
		Field manager = HomeActivity.class.getDeclaredField("soundManager");
		Field pool = SoundManager.class.getDeclaredField("soundPool");
		manager.setAccessible(true);
		pool.setAccessible(true);
		return shadowOf((SoundPool) pool.get(manager.get(null)));
	}

	@Test
	public void lockLocksTheCarWithVibrationAndShowsSuccessForThreeSeconds() throws Exception {
		car("0", "2");
		// These settings are stored under user id "1": vibration on and sound off. The lock must
		// therefore vibrate and must not play jiujiu.
		CommonShare.setGeneralVibratorStatus(ctx, true, "1");
		CommonShare.setGeneralSoundStatus(ctx, false, "1");
		final HomeActivity a = home();
		Waits.until(() -> picture(a) == R.drawable.home_imgv_status7);
		a.findViewById(R.id.home_rbtn_lock).performClick();
		Waits.until(() -> msg(a).equals(a.getString(R.string.home_msg_locksuccess)));
		assertEquals("1", t001.defense);
		Waits.until(() -> picture(a) == R.drawable.home_imgv_status5);
		// The lock's vibration must use exactly this four-value pattern.
		assertArrayEquals(new long[] { 100, 10, 100, 1000 }, shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		assertFalse(sounds().wasResourcePlayed(R.raw.jiujiu));
		// Three seconds of main-looper time clear the success message, so it stays no longer than
		// that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("", msg(a));
	}

	@Test
	public void unlockWithOperationTipAsksFirstThenUnlocksWithSound() throws Exception {
		car("0", "1");
		CommonShare.setGeneralOperTip(ctx, true, "1");
		final HomeActivity a = home();
		Waits.until(() -> picture(a) == R.drawable.home_imgv_status5);
		a.findViewById(R.id.home_rbtn_unlock).performClick();
		// With the operation tip on, unlock first asks for confirmation, and the terminal stays at
		// defense 1 until alert_btn_sure is clicked.
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.home_msg_sendconfrim), ((TextView) tip.findViewById(R.id.dialog_tv_msg)).getText().toString());
		assertEquals("1", t001.defense);
		tip.findViewById(R.id.alert_btn_sure).performClick();
		Waits.until(() -> msg(a).equals(a.getString(R.string.home_msg_unlocksuccess)));
		assertEquals("2", t001.defense);
		Waits.until(() -> picture(a) == R.drawable.home_imgv_status7);
		assertTrue(sounds().wasResourcePlayed(R.raw.jiujiu));
	}

	@Test
	public void startSendsTheSavedPreheatTimeAndStartsTheEngine() throws Exception {
		car("0", "1");
		int count = t001.startCount;
		// The preheat time under key SP_MAIN_ENGINE_TIME_1 is 10. The start must send it, and the
		// terminal's last log records it.
		Utility.saveStringToMainSP(ctx, "SP_MAIN_ENGINE_TIME_1", "10");
		final HomeActivity a = home();
		Waits.until(() -> picture(a) == R.drawable.home_imgv_status5);
		a.findViewById(R.id.home_btn_start).performClick();
		Waits.until(() -> msg(a).equals(a.getString(R.string.home_msg_startsuccess)));
		assertEquals("1", t001.engine);
		assertEquals(count + 1, t001.startCount);
		// The description is compared in full, so the text built from the preheat time must match
		// exactly.
		assertEquals("远程启动引擎，预热10分钟", t001.logs().get(t001.logs().size() - 1).description);
		Waits.until(() -> picture(a) == R.drawable.home_imgv_status1);
		assertTrue(sounds().wasResourcePlayed(R.raw.start1));
	}

	@Test
	public void offlineTerminalShowsRetryWhichAsksForTheStatusAgain() throws Exception {
		// T004 starts offline, so the lock click ends in the retry dialog with picture status0.
		Waits.login(ctx, "demo", "T004");
		final HomeActivity a = home();
		Waits.until(() -> a.getString(R.string.common_msg_loginSuccess).equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.home_rbtn_lock).performClick();
		Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.home_msg_termoutline), ((TextView) retry.findViewById(R.id.dialog_tv_msg)).getText().toString());
		assertEquals(R.drawable.home_imgv_status0, picture(a));
		// T004 is set online only around the retry, and finally puts it back offline so later
		// tests still find it offline.
		TerminalServer.setOnline("T004", true);
		try {
			retry.findViewById(R.id.alert_btn_sure).performClick();
			Waits.until(() -> picture(a) == R.drawable.home_imgv_status5);
		} finally {
			TerminalServer.setOnline("T004", false);
		}
	}

	@Test
	public void userWhosePhoneIsNotBoundIsRefused() throws Exception {
		car("0", "2");
		// wang logs in successfully, but the lock is refused with NoAuthority and defense stays at
		// 2.
		Waits.login(ctx, "wang", "T001");
		final HomeActivity a = home();
		Waits.until(() -> a.getString(R.string.common_msg_loginSuccess).equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.home_rbtn_lock).performClick();
		Waits.until(() -> a.getString(R.string.common_msg_NoAuthority).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", t001.defense);
	}

	@Test
	public void withoutACarStoredAsksForOne() {
		// An empty terminal number means no car, so start only shows common_msg_nocar. No service
		// is started here.
		Waits.login(ctx, "demo", "");
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		a.findViewById(R.id.home_btn_start).performClick();
		assertEquals(a.getString(R.string.common_msg_nocar), ShadowToast.getTextOfLatestToast());
	}

	private static boolean loading() {
		// True while any HomeLoadingDialog is still showing. Every failure path below must close
		// it.
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof HomeLoadingDialog && d.isShowing());
	}

	@Test
	public void confirmedSendTimesOutAndFailedSendsCloseTheDialogWithAMessage() throws Exception {
		CommonShare.setGeneralOperTip(ctx, true, "1");
		// With the server silent, the confirmed lock gets no reply, and ten seconds of looper time
		// must end in the timeout toast with the loading dialog closed.
		TerminalServer.setSilent(true);
		HomeActivity a = home();
		a.findViewById(R.id.home_rbtn_lock).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_btn_sure).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(a.getString(R.string.common_msg_timeout), ShadowToast.getTextOfLatestToast());
		assertFalse(loading());

		// After failSends, unlock goes through the tip dialog and start goes without it. Each must
		// end in operateFail with the dialog closed.
		Waits.failSends(ctx);
		a.findViewById(R.id.home_rbtn_unlock).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_btn_sure).performClick();
		Waits.until(() -> a.getString(R.string.common_msg_operateFail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(loading());
		// Resetting the toasts keeps the last wait from being met by the operateFail toast left
		// over from the unlock.
		ShadowToast.reset();
		CommonShare.setGeneralOperTip(ctx, false, "1");
		a.findViewById(R.id.home_btn_start).performClick();
		Waits.until(() -> a.getString(R.string.common_msg_operateFail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(loading());
	}

	@Test
	public void noReplyWithinTenSecondsTimesOut() {
		TerminalServer.setSilent(true);
		HomeActivity a = home();
		a.findViewById(R.id.home_rbtn_lock).performClick();
		// Nine seconds bring no toast and one more brings the timeout, which pins the limit at ten
		// seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertNull(ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(a.getString(R.string.common_msg_timeout), ShadowToast.getTextOfLatestToast());
	}
}
