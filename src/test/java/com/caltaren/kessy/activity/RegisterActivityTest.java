/*
 * Robolectric tests of RegisterActivity: local form checks, the show-password box, the 60-second
 * count-down after a code is sent, registering and then a taken name, wrong and expired codes, and
 * a code reply arriving after the screen is destroyed. Names and phone numbers come from one
 * static counter, so each test uses values not seen before on the shared AppServer. Helpers fill
 * the four fields in a fixed order and wait on toasts or on the get-code view being disabled.
 */
package com.caltaren.kessy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.caltaren.kessy.R;
import com.caltaren.kessy.Waits;
import com.caltaren.kessy.stubs.AppServer;
import com.caltaren.kessy.stubs.Stands;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	/**
	 * Seeded from nanoTime and incremented for every name and phone, so values differ across tests
	 * and runs.
	 */
	private static long unique = System.nanoTime() % 10000000L;

	@BeforeClass
	public static void stands() {
		Stands.start();
	}

	@Test
	public void validateRulesShowTheirMessagesWithoutCallingTheServer() {
		RegisterActivity a = open();
		// With no telephone, get-code refuses at once.
		a.findViewById(R.id.register_tv_getCode).performClick();
		assertEquals(a.getString(R.string.register_tele_require), ShadowToast.getTextOfLatestToast());
		// Each row is name, password, telephone, code, and differs from a valid form in one field;
		// messages[i] is what row i must show. "abc_123" fails for its underscore and "abc12" for
		// having only 5 characters.
		String[][] forms = { { "", "pw", "13700000000", "1" }, { "abc_123", "pw", "13700000000", "1" },
				{ "abc12", "pw", "13700000000", "1" }, { "abc123", "", "13700000000", "1" },
				{ "abc123", "pw", "", "1" }, { "abc123", "pw", "13700000000", "" } };
		int[] messages = { R.string.login_name_require, R.string.login_name_illegal, R.string.login_name_illegal,
				R.string.login_pwd_require, R.string.register_tele_require, R.string.register_code_require };
		for (int i = 0; i < forms.length; i++) {
			fill(a, forms[i]);
			a.findViewById(R.id.register_btn_register).performClick();
			assertEquals(a.getString(messages[i]), ShadowToast.getTextOfLatestToast());
		}
		// the name message states the rule checked above: 6 or more letters or digits, no underscore
		String nameRule = a.getString(R.string.login_name_illegal);
		assertTrue(nameRule.contains("6") && !nameRule.contains("下划线"));
		// No dialog appeared at any point, which the test takes to mean no request was made.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void showPasswordBoxShowsOrMasksThePassword() {
		RegisterActivity a = open();
		EditText pwd = a.findViewById(R.id.register_et_pwd);
		a.findViewById(R.id.register_cb_hide).performClick();
		assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		a.findViewById(R.id.register_cb_hide).performClick();
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void getCodeCountsDown60SecondsOnceTheServerSentIt() throws Exception {
		RegisterActivity a = open();
		String tel = phone();
		TextView getCode = requestCode(a, "", tel);
		assertNotNull(AppServer.lastCode(tel));
		// Both 60 and 59 are accepted because a tick may pass while the test waits.
		assertTrue(getCode.getText().toString().matches("(60|59)秒"));
		// After 58 seconds the view is still disabled; 2 more seconds make 60, and the count-down
		// resets the text and enables it again.
		ShadowLooper.idleMainLooper(58, TimeUnit.SECONDS);
		assertFalse(getCode.isEnabled());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("获取验证码", getCode.getText().toString());
		assertTrue(getCode.isEnabled());
	}

	@Test
	public void registerWithTheSentCodeThenTheNameIsTaken() throws Exception {
		RegisterActivity a = open();
		String name = "user" + (++unique), tel = phone();
		requestCode(a, name, tel);
		fill(a, name, "pw1234", tel, AppServer.lastCode(tel));
		a.findViewById(R.id.register_btn_register).performClick();
		Waits.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(a.getString(R.string.register_msg_success), ShadowToast.getTextOfLatestToast());
		assertEquals(tel, AppServer.user(name).telephone);
		assertEquals("pw1234", AppServer.user(name).password);

		RegisterActivity b = open();
		// The code is arbitrary, because the taken name is reported, as submitUntil waits for.
		fill(b, name, "pw5678", phone(), "123456");
		submitUntil(b, R.string.register_loginname_exist);
	}

	@Test
	public void wrongOrExpiredCodeShowsItsMessageAndFreesGetCode() throws Exception {
		RegisterActivity a = open();
		String name = "user" + (++unique), tel = phone();
		TextView getCode = requestCode(a, name, tel);
		String code = AppServer.lastCode(tel);
		// This picks a code that is sure to differ from the one sent.
		fill(a, name, "pw1234", tel, code.equals("000000") ? "111111" : "000000");
		submitUntil(a, R.string.register_code_wrong);
		// A wrong code clears the code field and frees get-code at once, without waiting for the
		// count-down.
		assertEquals("", ((EditText) a.findViewById(R.id.register_et_code)).getText().toString());
		assertTrue(getCode.isEnabled());
		assertEquals("获取验证码", getCode.getText().toString());

		// Ageing the code by CODE_MINUTES + 1 puts it past its validity, so the code that was
		// right before is now refused as expired.
		AppServer.ageCode(tel, AppServer.CODE_MINUTES + 1);
		fill(a, name, "pw1234", tel, code);
		submitUntil(a, R.string.register_code_invalid);
		// Neither failed attempt created the user.
		assertNull(AppServer.user(name));
	}

	@Test
	public void codeReplyAfterLeavingTheScreenIsDropped() throws Exception {
		ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
		RegisterActivity a = controller.get();
		fill(a, "", "", phone(), "");
		a.findViewById(R.id.register_tv_getCode).performClick();
		// the main looper stays still, so the reply ("code sent") waits in the queue until the screen is gone
		Field field = RegisterActivity.class.getDeclaredField("mHandler");
		field.setAccessible(true);
		Handler handler = (Handler) field.get(a);
		// Polls every 20 ms for up to 15 seconds until the handler holds a message with what 7.
		for (long end = System.currentTimeMillis() + 15000; !handler.hasMessages(7) && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		assertTrue(handler.hasMessages(7));
		// The activity is destroyed first, and only then is the queued message delivered by idling
		// the looper; get-code staying enabled shows the count-down never started.
		controller.destroy();
		ShadowLooper.idleMainLooper();
		assertTrue(a.findViewById(R.id.register_tv_getCode).isEnabled());
	}

	private static RegisterActivity open() {
		return Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	private static String phone() {
		return String.format("136%08d", ++unique);
	}

	/**
	 * Values go in order name, password, telephone, code; fewer than four throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static void fill(RegisterActivity a, String... values) {
		int[] ids = { R.id.register_et_name, R.id.register_et_pwd, R.id.register_et_telephone, R.id.register_et_code };
		for (int i = 0; i < ids.length; i++) {
			((EditText) a.findViewById(ids[i])).setText(values[i]);
		}
	}

	/** Asks for a code and waits until the count-down runs; returns the get-code view. */
	private static TextView requestCode(RegisterActivity a, String name, String tel) throws Exception {
		fill(a, name, "", tel, "");
		TextView getCode = a.findViewById(R.id.register_tv_getCode);
		getCode.performClick();
		// get-code becomes disabled only when the count-down starts, so that marks the server's
		// accepted reply.
		Waits.until(() -> !getCode.isEnabled());
		return getCode;
	}

	private static void submitUntil(RegisterActivity a, int message) throws Exception {
		// The toast is reset so that a stale toast cannot satisfy the wait.
		ShadowToast.reset();
		a.findViewById(R.id.register_btn_register).performClick();
		String text = a.getString(message);
		Waits.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
