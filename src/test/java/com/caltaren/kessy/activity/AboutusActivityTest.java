/*
 * Checks, under Robolectric, that AboutusActivity gives its aboutus_view a bitmap background and
 * finishes itself once the back text view is clicked, with no login or server needed.
 */
package com.caltaren.kessy.activity;

import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;

import com.caltaren.kessy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutusActivityTest {

	@Test
	public void showsThePageAndClosesOnBack() {
		AboutusActivity a = Robolectric.buildActivity(AboutusActivity.class).setup().get();
		assertTrue(a.findViewById(R.id.aboutus_view).getBackground() instanceof BitmapDrawable);
		a.findViewById(R.id.aboutus_tv_back).performClick();
		assertTrue(a.isFinishing());
	}
}
