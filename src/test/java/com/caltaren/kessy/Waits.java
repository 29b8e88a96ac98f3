/*
 * Test helpers: until pumps the Robolectric main looper while polling a condition, login writes
 * the CommonShare values of an AppServer user, and car builds an unsaved MyCar. The SocketManager
 * helpers reset its singleton or break its output stream through reflection. connect chains these
 * into a completed terminal server login.
 */
package com.caltaren.kessy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.caltaren.kessy.db.entity.MyCar;
import com.caltaren.kessy.network.SocketManager;
import com.caltaren.kessy.stubs.AppServer;
import com.caltaren.kessy.utils.CommonShare;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/** Shared test steps: wait for the app's worker threads, sign a stand-in user in, make a car. */
public class Waits {

	/** Runs the main looper until the condition holds; fails after 15 s. */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		// Polls every 20 ms and idles the main looper between checks, so handlers and broadcasts
		// posted by worker threads get to run.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within 15 s");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// One more pass runs whatever the step that met the condition posted.
		ShadowLooper.idleMainLooper();
	}

	/** Stores what LoginActivity stores for the stand-in user, with that terminal chosen ("" for none). */
	public static void login(Context context, String name, String terminalNo) {
		AppServer.User user = AppServer.user(name);
		CommonShare.setUserName(context, user.name);
		CommonShare.setPassword(context, user.password);
		CommonShare.setUserId(context, user.userId);
		CommonShare.setTelephone(context, user.telephone);
		CommonShare.setTerminalNo(context, terminalNo, user.userId);
	}

	/** A car of that user, not saved. */
	public static MyCar car(String number, String terminalNo, String isDefault, String userId) {
		MyCar car = new MyCar();
		car.setNumber(number);
		car.setTerminalNo(terminalNo);
		car.setIsDefault(isDefault);
		car.setUserId(userId);
		return car;
	}

	/**
	 * SocketManager keeps its socket and the first context it was given for the whole process; each
	 * test has a new application, so a test that talks to the terminal server starts with a new one.
	 */
	public static void newSocketManager() throws Exception {
		Field field = SocketManager.class.getDeclaredField("socketManager");
		field.setAccessible(true);
		// Clears the private static field so the next getInstance builds a fresh manager; call
		// this before anything in the test touches SocketManager.
		field.set(null, null);
	}

	/** From now on each request SocketManager writes fails with an IOException, as with the network down. */
	public static void failSends(Context context) throws Exception {
		Field out = SocketManager.class.getDeclaredField("out");
		out.setAccessible(true);
		// Replaces the private out field of the instance getInstance returns, so every byte it
		// later writes throws.
		out.set(SocketManager.getInstance(context), new OutputStream() {
			public void write(int b) throws IOException {
				throw new IOException("network down");
			}
		});
	}

	/**
	 * A new SocketManager, the user and terminal stored as LoginActivity stores them, and the terminal
	 * server login made as SocketService makes it; returns once the login broadcast (115) came.
	 */
	public static Context connect(String name, String terminalNo) throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		newSocketManager();
		login(ctx, name, terminalNo);
		final AtomicBoolean in = new AtomicBoolean();
		// Registered before the login so the broadcast cannot arrive unseen. compareAndSet keeps
		// the flag true once result 115 has come, whatever later broadcasts carry.
		ctx.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				in.compareAndSet(false, i.getBundleExtra("com.zyzx.broadcast.bundle").getInt("com.zyzx.broadcast.result") == 115);
			}
		}, new IntentFilter("com.zyzx.broadcast.action_home"), Context.RECEIVER_NOT_EXPORTED);
		AppServer.User user = AppServer.user(name);
		// Called directly on the test thread, whereas SocketService calls it on a worker thread.
		SocketManager.getInstance(ctx).loginServer(user.name, user.password, terminalNo);
		until(in::get);
		return ctx;
	}
}
