/*
 * Exercises LoginActivity's input checks, its login against the account server, the
 * remember-password round trip through CommonShare, and its network check at start-up. Input
 * errors toast at once during the click, while a server login runs on a thread, so those tests
 * poll with Waits until the screen finishes, starts another activity or toasts. The network tests
 * set the ConnectivityManager shadow on the controller's activity before setup, because the check
 * runs while the activity is created.
 */
package com.caltaren.kessy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import com.caltaren.kessy.R;
import com.caltaren.kessy.Waits;
import com.caltaren.kessy.stubs.Stands;
import com.caltaren.kessy.utils.CommonShare;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@BeforeClass
	public static void stands() {
		Stands.start();
	}

	@Test
	public void emptyNameOrPasswordShowsItsMessage() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The name is checked first. A password of a single space is expected to count as missing,
		// and neither failure should open a dialog.
		login(a, "", "");
		assertEquals(a.getString(R.string.login_name_require), ShadowToast.getTextOfLatestToast());
		login(a, "wang", " ");
		assertEquals(a.getString(R.string.login_pwd_require), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void rightPairIsStoredAndOpensFrameKeepPasswordBringsItBack() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Remember-password is ticked before logging in, so later instances should find the pair
		// filled back in.
		a.findViewById(R.id.login_cb_keepPwd).performClick();
		login(a, "wang", "888888");
		// the login thread starts FrameActivity and then finishes this screen
		Waits.until(() -> a.isFinishing());
		assertEquals(FrameActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals("wang", CommonShare.getUserName(a));
		assertEquals("888888", CommonShare.getPassword(a));
		// Besides name and password, the login stores the user id and telephone that the server
		// returned for this account.
		assertEquals("2", CommonShare.getUserId(a));
		assertEquals("13900139000", CommonShare.getTelephone(a));

		// 填回时“记住密码”也勾着：不动它再登录，下次还填回
		LoginActivity b = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("wang", text(b, R.id.login_et_name));
		assertEquals("888888", text(b, R.id.login_et_pwd));
		assertTrue(((CheckBox) b.findViewById(R.id.login_cb_keepPwd)).isChecked());
		// Logs in again without touching the restored fields or the box. peekNextStartedActivity
		// is used so the wait does not consume the started intent.
		b.findViewById(R.id.login_btn_login).performClick();
		Waits.until(() -> shadowOf(b).peekNextStartedActivity() != null);
		LoginActivity c = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("888888", text(c, R.id.login_et_pwd));
		// 取消勾选再登录：下次启动不再填回
		c.findViewById(R.id.login_cb_keepPwd).performClick();
		login(c, "wang", "888888");
		Waits.until(() -> shadowOf(c).peekNextStartedActivity() != null);
		// Because the box was unticked before that login, both the name and the password are
		// expected to come back empty.
		LoginActivity d = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("", text(d, R.id.login_et_name));
		assertEquals("", text(d, R.id.login_et_pwd));
	}

	@Test
	public void wrongPairShowsIncorrect() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login(a, "wang", "wrong1");
		String incorrect = a.getString(R.string.login_nameOrPwd_Incorrect);
		Waits.until(() -> incorrect.equals(ShadowToast.getTextOfLatestToast()));
		// A refused login starts no screen and leaves the stored user id empty.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("", CommonShare.getUserId(a));
	}

	@Test
	public void noNetworkShowsTheNetworkDialog() {
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class);
		ConnectivityManager cm = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks the mobile network as disconnected before setup, so the start-up check finds no
		// connection and shows the network dialog.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		LoginActivity a = controller.setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(a.getString(R.string.login_notice_Network), shadowOf(dialog).getTitle());
		// The negative button is expected to finish the screen. Idling the main looper runs any
		// work the click queued before isFinishing is checked.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(a.isFinishing());
	}

	@Test
	public void wifiOnlyDeviceOpensWithoutTheNetworkDialog() {
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class);
		ConnectivityManager cm = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing the mobile network info models a Wi-Fi-only device. A connected Wi-Fi network
		// alone must be enough to skip the dialog.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		controller.setup();
		assertNull(ShadowAlertDialog.getLatestDialog());
	}

	/**
	 * Fills both fields and clicks login. Input checks run inside the click, while a valid pair
	 * starts the background login.
	 */
	private static void login(LoginActivity a, String name, String pwd) {
		((EditText) a.findViewById(R.id.login_et_name)).setText(name);
		((EditText) a.findViewById(R.id.login_et_pwd)).setText(pwd);
		a.findViewById(R.id.login_btn_login).performClick();
	}

	/**
	 * Reads a field's current text, used to see what a freshly built activity restored.
	 */
	private static String text(LoginActivity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}
}
