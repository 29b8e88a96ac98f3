/*
 * Tests password recovery across three screens: the first checks name and telephone and passes on
 * the userId, the second checks the SMS code, and the third sets the new password and opens
 * LoginActivity. The happy path first registers a fresh user directly on AppServer through
 * HttpUtil. Each screen finishes when it moves on, so the test opens the next one with the intent
 * the previous one started. The refusal test checks each screen's message and that no screen is
 * started.
 */
package com.caltaren.kessy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.widget.EditText;

import com.caltaren.kessy.R;
import com.caltaren.kessy.Waits;
import com.caltaren.kessy.stubs.AppServer;
import com.caltaren.kessy.stubs.Stands;
import com.caltaren.kessy.utils.HttpUtil;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** RegainPwdFirstActivity -> RegainPwdSecondActivity -> RegainPwdThirdActivity -> LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class RegainPwdTest {

	@BeforeClass
	public static void stands() {
		Stands.start();
	}

	@Test
	public void threeScreensSetANewPassword() throws Exception {
		// n has at most 7 digits and is zero-padded to 8, so n = 1234567 gives tel "13501234567"
		// and name "regain1234567", values unlikely to have been used before on the shared stub.
		long n = System.nanoTime() % 10000000L;
		String name = "regain" + n, tel = String.format("135%08d", n);
		// sendCode comes first so that AppServer holds a code for tel, which register is then
		// given.
		post("sendCode", "telephone", tel);
		post("register", "name", name, "password", "old123", "telephone", tel, "sysType", "1", "code", AppServer.lastCode(tel));

		Activity first = open(RegainPwdFirstActivity.class, null);
		type(first, R.id.regainpwd_et_name, name);
		type(first, R.id.regainpwd_et_telephone, tel);
		Intent next = submit(first, RegainPwdSecondActivity.class);
		// The first screen passes on the userId of the user it found.
		assertEquals(AppServer.user(name).userId, next.getStringExtra("userId"));

		Activity second = open(RegainPwdSecondActivity.class, next);
		type(second, R.id.regainpwd_et_code, AppServer.lastCode(tel));
		next = submit(second, RegainPwdThirdActivity.class);

		Activity third = open(RegainPwdThirdActivity.class, next);
		// One click on the checkbox switches the password field to plain text.
		third.findViewById(R.id.regainpwd_cb_hide).performClick();
		assertTrue(((EditText) third.findViewById(R.id.regainpwd_et_pwd)).getTransformationMethod()
				instanceof HideReturnsTransformationMethod);
		type(third, R.id.regainpwd_et_pwd, "new456");
		submit(third, LoginActivity.class);
		assertEquals(third.getString(R.string.regainpwd_msg_success), ShadowToast.getTextOfLatestToast());

		// Only the new password logs in afterwards.
		assertTrue(logsIn(name, "new456"));
		assertFalse(logsIn(name, "old123"));
	}

	@Test
	public void eachScreenRefusesWithItsMessage() throws Exception {
		Activity first = open(RegainPwdFirstActivity.class, null);
		refuses(first, R.string.login_name_require);
		type(first, R.id.regainpwd_et_name, "wang");
		refuses(first, R.string.register_tele_require);
		type(first, R.id.regainpwd_et_telephone, "13800138000");
		// A name and telephone that do not match a user give this message.
		refuses(first, R.string.regainpwd_msg_nameortelewrong);
		first.findViewById(R.id.tv_back).performClick();
		assertTrue(first.isFinishing());

		// The screen is opened with a hand-built intent, so no lookup comes first.
		Activity second = open(RegainPwdSecondActivity.class,
				new Intent().putExtra("userId", "2").putExtra("telephone", "13900139000"));
		refuses(second, R.string.register_code_require);
		type(second, R.id.regainpwd_et_code, "x");
		refuses(second, R.string.common_msg_operateFail);

		// The unknown userId 999999 makes the server refuse even a well-formed password.
		Activity third = open(RegainPwdThirdActivity.class, new Intent().putExtra("userId", "999999"));
		refuses(third, R.string.login_pwd_require);
		type(third, R.id.regainpwd_et_pwd, "new456");
		refuses(third, R.string.common_msg_operateFail);
		assertNull(shadowOf(third).getNextStartedActivity());
	}

	/**
	 * Builds {"method": method, "parameters": {...}} from alternating key and value arguments; an
	 * odd count throws ArrayIndexOutOfBoundsException.
	 */
	private static String post(String method, String... pairs) throws Exception {
		JSONObject parameters = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2) {
			parameters.put(pairs[i], pairs[i + 1]);
		}
		return HttpUtil.postRequest(new JSONObject().put("method", method).put("parameters", parameters).toString());
	}

	/**
	 * A null intent gives the screen a default one.
	 */
	private static Activity open(Class<? extends Activity> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Presses the screen's sure button and returns the screen it opens, after checking its class. */
	private static Intent submit(Activity a, Class<?> expected) throws Exception {
		a.findViewById(R.id.regainpwd_btn_sure).performClick();
		// The next screen is started only after the reply comes back, so the test polls instead of
		// checking right away.
		Waits.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
		return next;
	}

	private static void refuses(Activity a, int message) throws Exception {
		// The toast is reset so that an earlier toast with the same text cannot end the wait.
		ShadowToast.reset();
		a.findViewById(R.id.regainpwd_btn_sure).performClick();
		String text = a.getString(message);
		Waits.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(a).peekNextStartedActivity());
	}

	private static boolean logsIn(String name, String pwd) throws Exception {
		ShadowToast.reset();
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.login_et_name, name);
		type(a, R.id.login_et_pwd, pwd);
		a.findViewById(R.id.login_btn_login).performClick();
		// The wait ends either when a screen is started (login worked) or when a toast appears
		// (login refused); the return value tells which.
		Waits.until(() -> shadowOf(a).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > 0);
		return shadowOf(a).getNextStartedActivity() != null;
	}
}
