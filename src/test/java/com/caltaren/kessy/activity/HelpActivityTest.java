/*
 * Walks HelpActivity's eight-page ViewPager and its row of dots, then checks what the start button
 * does. On the first run it opens FrameActivity, sets the help state to false and finishes. Once
 * the help state is already false, the button reads common_tv_goon and only finishes.
 */
package com.caltaren.kessy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.caltaren.kessy.R;
import com.caltaren.kessy.utils.CommonShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	/**
	 * One dot per page, in page order. dot() returns the drawable resource id a dot's background
	 * was created from.
	 */
	private static final int[] DOTS = { R.id.v_dot1, R.id.v_dot2, R.id.v_dot3, R.id.v_dot4, R.id.v_dot5,
			R.id.v_dot6, R.id.v_dot7, R.id.v_dot8 };

	private static int dot(HelpActivity a, int i) {
		return shadowOf(a.findViewById(DOTS[i]).getBackground()).getCreatedFromResId();
	}

	@Test
	public void eightPagesWithDotsThenTheFrameTheFirstTime() {
		HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
		assertEquals(8, pager.getAdapter().getCount());
		// Moving to page 4 and then 7 must leave only the last dot white. So the dot of a page
		// that was left must go back to blue.
		pager.setCurrentItem(4);
		pager.setCurrentItem(7);
		for (int i = 0; i < 8; i++) {
			assertEquals(i == 7 ? R.drawable.dot_white : R.drawable.dot_blue, dot(a, i));
		}
		View start = a.findViewById(R.id.help_btn_start);
		assertTrue(((View) start.getParent()).getBackground() instanceof BitmapDrawable); // help_bg_item8
		start.performClick();
		assertEquals(FrameActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The help state becomes false after the first start click, so later runs take the path
		// checked below.
		assertFalse(CommonShare.getHelpState(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void laterItOnlyCloses() {
		// Setting the help state to false before building the activity makes this a later run
		// rather than the first.
		CommonShare.setHelpState(RuntimeEnvironment.getApplication(), false);
		HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
		((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(7);
		Button start = (Button) a.findViewById(R.id.help_btn_start);
		assertEquals(a.getString(R.string.common_tv_goon), start.getText().toString());
		start.performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(a.isFinishing());
	}
}
