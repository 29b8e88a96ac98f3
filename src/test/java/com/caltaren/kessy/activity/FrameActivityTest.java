/*
 * Drives FrameActivity under Robolectric against the servers Stands starts once per class. Every
 * test begins with a fresh SocketManager and a demo/T001 login. The tests cover tab switching
 * through the radio buttons, menu entries that act only while the sliding menu is open, leaving by
 * dialog or by a double back press, and logging in again when a connectivity broadcast arrives.
 * The private socket() helper reads SocketManager's private socket field by reflection, so a test
 * can see a connection replaced, closed or released to null. The remaining tests check the push
 * alias, and the screenshot and chooser intent behind the share button.
 */
package com.caltaren.kessy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltaren.kessy.R;
import com.caltaren.kessy.Waits;
import com.caltaren.kessy.db.service.MyCarService;
import com.caltaren.kessy.network.SocketManager;
import com.caltaren.kessy.stubs.Stands;
import com.caltaren.kessy.stubs.TerminalServer;
import com.caltaren.kessy.utils.CommonShare;
import com.caltaren.kessy.widget.SlidingMenu;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class FrameActivityTest {

	private Context ctx;

	@BeforeClass
	public static void servers() {
		// Runs once before any test in the class, so the socket-based tests below have something
		// to connect to.
		Stands.start();
	}

	@Before
	public void setUp() throws Exception {
		// The SocketManager is replaced before logging in, so this test's logins and socket checks
		// start from a manager no earlier test has touched.
		Waits.newSocketManager();
		ctx = RuntimeEnvironment.getApplication();
		Waits.login(ctx, "demo", "T001");
	}

	private FrameActivity frame() {
		// setup() takes the activity through create, start and resume, so views are laid out and
		// listeners attached before a test clicks.
		return Robolectric.buildActivity(FrameActivity.class).setup().get();
	}

	private static String text(FrameActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The layout's menu button (onClick toggleMenu) sits left of the title. */
	private static void toggleMenu(FrameActivity a) {
		((ViewGroup) a.findViewById(R.id.main_tv_title).getParent()).getChildAt(0).performClick();
	}

	@Test
	public void radioButtonsSwitchTitleShareAndTab() {
		FrameActivity a = frame();
		// HOME_TAB is the first tab. The report tab shows the share button and the news tab hides
		// it, so clicking report and then news checks both visibilities.
		assertEquals("HOME_TAB", a.getTabHost().getCurrentTabTag());
		a.findViewById(R.id.radio_btn_report).performClick();
		assertEquals(a.getString(R.string.report_tv_title), text(a, R.id.main_tv_title));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_share).getVisibility());
		assertEquals("REPORT_TAB", a.getTabHost().getCurrentTabTag());
		a.findViewById(R.id.radio_btn_news).performClick();
		assertEquals(a.getString(R.string.news_tv_title), text(a, R.id.main_tv_title));
		assertEquals(View.GONE, a.findViewById(R.id.btn_share).getVisibility());
		assertEquals("NEWS_TAB", a.getTabHost().getCurrentTabTag());
	}

	@Test
	public void menuShowsUserAndCarAndOpensEntriesOnlyWhileOpen() {
		// The car is saved before the activity is built, so it is already stored when the menu
		// shows its number.
		new MyCarService(ctx).save(Waits.car("粤B12345", "T001", "1", "1"));
		FrameActivity a = frame();
		assertEquals("demo", text(a, R.id.menu_tv_name));
		assertEquals("粤B12345", text(a, R.id.menu_tv_number));
		a.findViewById(R.id.menu_btn_gersetting).performClick();
		// While the menu is closed the settings entry starts nothing. Only after toggleMenu opens
		// it do the entries launch activities.
		assertNull(shadowOf(a).getNextStartedActivity());
		toggleMenu(a);
		a.findViewById(R.id.menu_btn_gersetting).performClick();
		assertEquals(GeneralSettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.menu_tv_aboutus).performClick();
		assertEquals(AboutusActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.menu_btn_car).performClick();
		// The car entry uses a for-result start with request code 1. The connectivity test answers
		// that request through receiveResult.
		ShadowActivity.IntentForResult forResult = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MyCarActivity.class.getName(), forResult.intent.getComponent().getClassName());
		assertEquals(1, forResult.requestCode);
	}

	@Test
	public void quitAsksFirstAndBackTwiceExits() {
		FrameActivity a = frame();
		toggleMenu(a);
		a.findViewById(R.id.menu_tv_quit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.common_msg_exittip), ((TextView) dialog.findViewById(R.id.dialog_tv_msg)).getText().toString());
		assertFalse(a.isFinishing());
		// The activity finishes after alert_btn_cancel is clicked in the exit dialog. Any change
		// to the dialog's buttons has to keep that wiring.
		dialog.findViewById(R.id.alert_btn_cancel).performClick();
		assertTrue(a.isFinishing());

		FrameActivity b = frame();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows the exit toast and leaves the activity running. The
		// second press, with the same ACTION_DOWN event, finishes it.
		b.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(b.getString(R.string.common_onkey_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(b.isFinishing());
		b.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(b.isFinishing());
	}

	@Test
	public void connectivityLogsInAgainAndChosenCarAsksForItsStatus() throws Exception {
		FrameActivity a = frame();
		// Collects the result int of each home broadcast, so the test can wait for result code 115
		// after the connectivity change.
		final List<Integer> results = new ArrayList<Integer>();
		ctx.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				results.add(intent.getBundleExtra("com.zyzx.broadcast.bundle").getInt("com.zyzx.broadcast.result"));
			}
		}, new IntentFilter("com.zyzx.broadcast.action_home"), Context.RECEIVER_NOT_EXPORTED);
		// Only the broadcast is sent here, so the 115 result has to come from the activity
		// reacting to it.
		ctx.sendBroadcast(new Intent(FrameActivity.CONNECTIVITY_CHANGE_ACTION));
		Waits.until(() -> results.contains(115));

		// The menu must be open, or the car entry starts nothing and there is no started intent to
		// answer.
		toggleMenu(a);
		a.findViewById(R.id.menu_btn_car).performClick();
		Intent chosen = new Intent().putExtra("terminalNo", "T001").putExtra("number", "粤B12345");
		// The reply carries terminalNo and number extras under request code 1, the code the car
		// entry used.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 1, chosen);
		// Handling the result closes the menu and shows the chosen number. The voltage stored for
		// T001 then comes to equal the terminal's power, which shows a status request went out.
		assertFalse(((SlidingMenu) a.findViewById(R.id.id_menu)).isOpen());
		assertEquals("粤B12345", text(a, R.id.menu_tv_number));
		final String power = TerminalServer.terminal("T001").power;
		Waits.until(() -> power.equals(CommonShare.getVoltage(ctx, "T001")));
	}

	@Test
	public void wifiOnlyDeviceTakesConnectivityChangeWithoutTheNetworkDialog() {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE));
		// The mobile network info is removed and only a connected Wi-Fi network is left, so the
		// connectivity handling must cope with a null mobile NetworkInfo.
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		frame();
		ctx.sendBroadcast(new Intent(FrameActivity.CONNECTIVITY_CHANGE_ACTION));
		// Idling the main looper runs whatever the broadcast posted before the check that no alert
		// dialog appeared.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void loggingInAgainClosesTheOldConnection() throws Exception {
		// Waits.connect opens the first socket. The connectivity broadcast must then log in again
		// on a new socket and close this one.
		Waits.connect("demo", "T001");
		Socket first = socket();
		frame();
		ctx.sendBroadcast(new Intent(FrameActivity.CONNECTIVITY_CHANGE_ACTION));
		Waits.until(() -> socket() != null && socket() != first);
		assertTrue(first.isClosed());

		// the stand-in answers $AGENT,04 to a request on a link whose login it refused: the app connects again
		Waits.newSocketManager();
		// Counting refused logins before the bad-password login makes the wait below detect this
		// login's refusal, not an earlier one.
		int refusedBefore = TerminalServer.refusedLogins();
		SocketManager.getInstance(ctx).loginServer("demo", "wrong1", "T001");
		Socket refused = socket();
		Waits.until(() -> TerminalServer.refusedLogins() > refusedBefore);
		// A GPS request on the refused link draws the reply named above. The app must then connect
		// again on a new socket and close the refused one.
		SocketManager.getInstance(ctx).getGps("T001");
		Waits.until(() -> socket() != null && socket() != refused);
		assertTrue(refused.isClosed());
	}

	@Test
	public void aConnectionThatEndsOrBreaksIsReleased() throws Exception {
		// the stand-in closes its end once the app's output ends, so the app reads the end of the stream
		Waits.connect("demo", "T001");
		socket().shutdownOutput();
		// Releasing a connection leaves the manager's socket field null, which the reflection
		// helper observes.
		Waits.until(() -> socket() == null);
		// reading a broken connection fails
		Waits.connect("demo", "T001");
		// Closing the socket under the manager makes its next read fail.
		socket().close();
		Waits.until(() -> socket() == null);
	}

	private Socket socket() throws Exception {
		// Renaming SocketManager's socket field breaks these tests when they run, not when they
		// compile.
		Field field = SocketManager.class.getDeclaredField("socket");
		field.setAccessible(true);
		return (Socket) field.get(SocketManager.getInstance(ctx));
	}

	@Test
	public void pushAliasIsTheUserName() {
		// The alias is taken from the stored user name when the activity starts. An empty name
		// sets no alias and shows error_alias_empty instead.
		CommonShare.setUserName(ctx, "frame_alias");
		frame();
		assertEquals("frame_alias", JPushInterface.getAlias());
		CommonShare.setUserName(ctx, "");
		frame();
		assertEquals(ctx.getString(R.string.error_alias_empty), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareTakesScreenshotAndOpensShareChooser() {
		FrameActivity a = frame();
		// The share button only shows on the report tab, so that tab is chosen first.
		a.findViewById(R.id.radio_btn_report).performClick();
		a.findViewById(R.id.btn_share).performClick();
		// The share click writes share.png to external storage, then starts an ACTION_SEND wrapped
		// in a chooser with app_name as its subject.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "share.png").isFile());
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(a.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
