package com.caltaren.kessy.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.caltaren.kessy.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The host's part of starting the app (README, "Start the app"): starts the stand-in servers, launches
 * StartActivity under Robolectric, lets the splash's two seconds pass and prints the screen reached.
 * Not a test (surefire runs it only when named).
 */
@RunWith(RobolectricTestRunner.class)
public class KessyLaunch {

	@Test
	public void launch() throws Exception {
		Stands.start();
		Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent next = shadowOf(screen).getNextStartedActivity();
		if (next != null) {
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
		}
		System.out.println("Kessy reached: " + screen.getClass().getSimpleName());
	}
}
