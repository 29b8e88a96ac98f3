/*
 * Tests MyCarActivity's list of the logged-in user's cars, the add and edit round trips through
 * MyCarInfoActivity, and the row dialog's cancel, delete and connect actions. It also tests
 * binding a car to its terminal. Each test logs in, takes a new socket manager and saves cars
 * straight into the database through MyCarService before opening the screen, so the list is built
 * from those rows. Result flows are driven by hand: the started MyCarInfoActivity is built from
 * the captured intent, and its result code and intent are handed back with receiveResult. Bind
 * tests first log in to the terminal server through SocketService, then wait on toasts because
 * replies arrive by broadcast.
 */
package com.caltaren.kessy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltaren.kessy.R;
import com.caltaren.kessy.Waits;
import com.caltaren.kessy.db.entity.MyCar;
import com.caltaren.kessy.db.service.MyCarService;
import com.caltaren.kessy.service.SocketService;
import com.caltaren.kessy.stubs.Stands;
import com.caltaren.kessy.stubs.TerminalServer;
import com.caltaren.kessy.utils.CommonShare;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyCarActivityTest {

	private Application app;
	private MyCarService cars;
	/**
	 * Set by open(). list(), row() and dialogOf() read it, so they need open() to have run first.
	 */
	private MyCarActivity activity;

	@BeforeClass
	public static void servers() {
		Stands.start();
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Waits.login(app, "demo", "");
		Waits.newSocketManager();
		cars = new MyCarService(app);
	}

	/**
	 * Saves a car and returns its database id, found again by terminal number. Each call within a
	 * test therefore uses a different terminal.
	 */
	private int car(String number, String terminalNo, String isDefault, String userId) {
		cars.save(Waits.car(number, terminalNo, isDefault, userId));
		return cars.findByTerm(terminalNo).getId();
	}

	private MyCarActivity open() {
		activity = Robolectric.buildActivity(MyCarActivity.class).setup().get();
		return activity;
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.list_mycar);
	}

	/**
	 * Builds a new row view straight from the adapter, with no view to reuse, so the test sees
	 * what the adapter binds for that position right now.
	 */
	private View row(int position) {
		return list().getAdapter().getView(position, null, list());
	}

	/**
	 * Clicking a row opens its actions dialog, and ShadowDialog returns the most recently created
	 * dialog.
	 */
	private Dialog dialogOf(int position) {
		row(position).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void listsTheUsersCarsWithTheDefaultMarked() {
		// Two cars belong to user "1", the first of them default, and one belongs to user "2".
		// Only user "1"'s two rows are expected, in saved order, and only the default row has a
		// selection image.
		car("粤B12345", "T001", "1", "1");
		car("粤B66666", "T004", "0", "1");
		car("浙A88888", "T002", "1", "2");
		open();
		assertEquals(2, list().getAdapter().getCount());
		View first = row(0), second = row(1);
		assertEquals("粤B12345", ((TextView) first.findViewById(R.id.mycar_tv_number)).getText().toString());
		assertEquals("ID:T001", ((TextView) first.findViewById(R.id.mycar_tv_terminalNo)).getText().toString());
		assertNotNull(((ImageView) first.findViewById(R.id.mycar_imgv_select)).getBackground());
		assertEquals("ID:T004", ((TextView) second.findViewById(R.id.mycar_tv_terminalNo)).getText().toString());
		assertNull(((ImageView) second.findViewById(R.id.mycar_imgv_select)).getBackground());
	}

	@Test
	public void addedCarComesBackToTheList() {
		open();
		// The add link starts MyCarInfoActivity with no car id.
		activity.findViewById(R.id.mycar_tv_add).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyCarInfoActivity.class.getName(), started.getComponent().getClassName());
		MyCarInfoActivity info = Robolectric.buildActivity(MyCarInfoActivity.class, started).setup().get();
		((TextView) info.findViewById(R.id.mycar_et_number)).setText("粤B55555");
		((TextView) info.findViewById(R.id.mycar_et_terminalNo)).setText("T003");
		info.findViewById(R.id.mycar_btn_add).performClick();

		assertTrue(info.isFinishing());
		// Result code 1 marks an add, and an edit returns 2 below. A newly added car is stored as
		// non-default.
		assertEquals(1, shadowOf(info).getResultCode());
		assertEquals(app.getString(R.string.mycar_add_success), toast());
		assertEquals("0", cars.findByTerm("T003").getIsDefault());
		// Handing the result back makes the list show the new car, and no further screen is
		// started.
		shadowOf(activity).receiveResult(started, 1, shadowOf(info).getResultIntent());
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("ID:T003", ((TextView) row(0).findViewById(R.id.mycar_tv_terminalNo)).getText().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void editChangesThePlateButNotTheTerminal() {
		int id = car("粤B12345", "T001", "1", "1");
		open();
		// Edit opens the info screen with the terminal locked and the scan button hidden, so only
		// the plate can change.
		dialogOf(0).findViewById(R.id.dialog_mycar_tv_edit).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		MyCarInfoActivity info = Robolectric.buildActivity(MyCarInfoActivity.class, started).setup().get();
		TextView terminal = (TextView) info.findViewById(R.id.mycar_et_terminalNo);
		assertEquals("T001", terminal.getText().toString());
		assertFalse(terminal.isEnabled());
		assertEquals(View.GONE, info.findViewById(R.id.mycar_imgv_scan).getVisibility());
		((TextView) info.findViewById(R.id.mycar_et_number)).setText("粤B00001");
		info.findViewById(R.id.mycar_btn_add).performClick();

		// After the edit, the stored row keeps its terminal and its default flag; only the plate
		// differs.
		assertEquals(2, shadowOf(info).getResultCode());
		MyCar stored = cars.find(id);
		assertEquals("粤B00001", stored.getNumber());
		assertEquals("T001", stored.getTerminalNo());
		assertEquals("1", stored.getIsDefault());
		shadowOf(activity).receiveResult(started, 2, shadowOf(info).getResultIntent());
		assertEquals("粤B00001", ((TextView) row(0).findViewById(R.id.mycar_tv_number)).getText().toString());
	}

	@Test
	public void cancelKeepsAndDeleteRemovesTheCar() {
		int id = car("粤B12345", "T001", "0", "1");
		car("粤B66666", "T004", "0", "1");
		open();
		Dialog dialog = dialogOf(0);
		dialog.findViewById(R.id.dialog_mycar_tv_concel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(2, list().getAdapter().getCount());
		assertNotNull(cars.find(id));

		// Delete removes the car from the database and the list at once, with no result round
		// trip. The other car moves up to position 0.
		dialogOf(0).findViewById(R.id.dialog_mycar_tv_delete).performClick();
		assertNull(cars.find(id));
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("粤B66666", ((TextView) row(0).findViewById(R.id.mycar_tv_number)).getText().toString());
	}

	@Test
	public void connectMakesTheCarTheOnlyDefaultAndReturnsIt() {
		int old = car("粤B12345", "T001", "1", "1");
		int chosen = car("粤B66666", "T004", "0", "1");
		open();
		// Connect on the second car should clear the old default, make the chosen car default and
		// store its terminal for user "1". The screen should then finish with result 1, carrying
		// terminal and plate.
		dialogOf(1).findViewById(R.id.dialog_mycar_tv_connect).performClick();

		assertEquals("0", cars.find(old).getIsDefault());
		assertEquals("1", cars.find(chosen).getIsDefault());
		assertEquals("T004", CommonShare.getTerminalNo(app, "1"));
		assertTrue(activity.isFinishing());
		assertEquals(1, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("T004", result.getStringExtra("terminalNo"));
		assertEquals("粤B66666", result.getStringExtra("number"));
	}

	/** Logs in to the terminal server the way HomeActivity does: through SocketService. */
	private void loginTerminalServer() throws Exception {
		Bundle extras = new Bundle();
		extras.putString("userName", "demo");
		extras.putString("password", "123456");
		extras.putString("terminalNo", "");
		// The service runs its login asynchronously, so the test polls the recorded broadcasts
		// until a home-action broadcast carries result 115.
		Robolectric.buildService(SocketService.class, new Intent().putExtras(extras)).create().startCommand(0, 1);
		Waits.until(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
				i.getAction().equals("com.zyzx.broadcast.action_home")
						&& i.getBundleExtra("com.zyzx.broadcast.bundle").getInt("com.zyzx.broadcast.result") == 115));
	}

	/**
	 * Clicks the row's bind button and waits for the given toast. Only the latest toast's text is
	 * matched, so a repeated message could be satisfied by the previous toast.
	 */
	private void bindAndWaitFor(int position, int message) throws Exception {
		row(position).findViewById(R.id.mycar_btn_bind).performClick();
		String text = app.getString(message);
		Waits.until(() -> text.equals(toast()));
	}

	@Test
	public void bindWithNoDefaultMakesTheCarDefaultAndAsksItsStatus() throws Exception {
		// The terminal object is read and restored under its lock, because the server's thread
		// rewrites its phone while handling the bind.
		TerminalServer.Terminal t3 = TerminalServer.terminal("T003");
		String phone;
		synchronized (t3) {
			phone = t3.phone;
		}
		int id = car("粤B55555", "T003", "0", "1");
		open();
		loginTerminalServer();
		try {
			bindAndWaitFor(0, R.string.mycar_bind_success);
			synchronized (t3) {
				// The bind is expected to have changed the terminal's phone on the server.
				assertEquals("13800138000", t3.phone);
			}
			// With no default before, the bound car becomes default, its terminal is stored for
			// user "1" and the activity keeps its plate. The wait then covers the status request,
			// which stores the terminal's power as the voltage for T003.
			assertEquals("1", cars.find(id).getIsDefault());
			assertEquals("T003", CommonShare.getTerminalNo(app, "1"));
			assertEquals("粤B55555", activity.number);
			Waits.until(() -> t3.power.equals(CommonShare.getVoltage(app, "T003")));
		} finally {
			synchronized (t3) {
				t3.phone = phone;
			}
		}
	}

	@Test
	public void bindRepliesShowTheirMessages() throws Exception {
		// T002 is expected to refuse this user and T004 to be offline. Changing the stored
		// telephone then gives the wrong-parameter message for "tel" and the missing-parameter
		// message for an empty value. No failed bind makes a car default, and the latest dialog is
		// closed afterwards.
		car("浙A88888", "T002", "0", "1");
		car("粤B66666", "T004", "0", "1");
		open();
		loginTerminalServer();
		bindAndWaitFor(0, R.string.common_msg_requireAuthority);
		bindAndWaitFor(1, R.string.home_msg_termoutline);
		CommonShare.setTelephone(app, "tel");
		bindAndWaitFor(0, R.string.mycar_msg_interface_wrongParam);
		assertNull(cars.findByDefault("1"));
		CommonShare.setTelephone(app, "");
		bindAndWaitFor(0, R.string.mycar_msg_interface_outParam);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// 终端忙（01）和缺少参数（03）由终端给出，替身与应用都造不出这两种回复
		int[][] replies = { { 112, R.string.mycar_msg_interface_busy }, { 114, R.string.mycar_msg_interface_outParam } };
		// Sends each result code directly on the bind action and waits for the toast it should map
		// to: 112 and 114.
		for (int[] reply : replies) {
			Bundle bundle = new Bundle();
			bundle.putInt("com.zyzx.broadcast.result", reply[0]);
			app.sendBroadcast(new Intent("com.zyzx.broadcast.action_bind").putExtra("com.zyzx.broadcast.bundle", bundle));
			Waits.until(() -> app.getString(reply[1]).equals(toast()));
		}
	}
}
