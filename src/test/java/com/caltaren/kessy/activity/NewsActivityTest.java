/*
 * Tests NewsActivity: the picture pager with its dot indicators, and the four tabs that each show
 * one list. It also tests downloading news into the local database, listing it by category and
 * opening an item in NewsDetailActivity. The database is created before each test. In the download
 * test, the second visit depends on the update time stored by the first. After clicks, the main
 * looper is idled before views are checked.
 */
package com.caltaren.kessy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caltaren.kessy.R;
import com.caltaren.kessy.Waits;
import com.caltaren.kessy.db.service.DBOpenHandler;
import com.caltaren.kessy.db.service.NewsService;
import com.caltaren.kessy.stubs.Stands;
import com.caltaren.kessy.utils.CommonShare;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

	@BeforeClass
	public static void stands() {
		Stands.start();
	}

	@Before
	public void database() {
		// StartActivity.initDB creates the database before any other screen opens it
		new DBOpenHandler(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	/**
	 * Returns the resource id that the i-th dot's drawable was created from, which tells the
	 * active dot from a default one.
	 */
	private static int dot(Activity a, int i) {
		ImageView dot = (ImageView) ((LinearLayout) a.findViewById(R.id.news_layout_dot)).getChildAt(i);
		return shadowOf(dot.getDrawable()).getCreatedFromResId();
	}

	/**
	 * isShown also requires every ancestor to be visible, so it shows which tab's container is
	 * actually on screen.
	 */
	private static boolean shown(Activity a, int listId) {
		return a.findViewById(listId).isShown();
	}

	@Test
	public void pictureStripAndTabs() {
		Activity a = Robolectric.buildActivity(NewsActivity.class).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.news_viewpager_img);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, ((LinearLayout) a.findViewById(R.id.news_layout_dot)).getChildCount());
		assertEquals(R.drawable.news_dot_active, dot(a, 0));
		// Moving to the third picture should move the active dot from index 0 to index 2.
		pager.setCurrentItem(2);
		assertEquals(R.drawable.news_dot_def, dot(a, 0));
		assertEquals(R.drawable.news_dot_active, dot(a, 2));

		int[] tabs = { R.id.news_btn_peccany, R.id.news_btn_information, R.id.news_btn_maintenance,
				R.id.news_btn_preferential };
		int[] views = { R.id.fragment_news_peccancy, R.id.news_info_listview, R.id.news_maint_listview,
				R.id.news_prefer_listview };
		assertTrue(shown(a, views[0]));
		// Tabs are clicked from last to first, so tab 0 is reached from another tab rather than
		// only seen at start. After each click, exactly the view at the same index must be shown.
		for (int t = tabs.length - 1; t >= 0; t--) {
			a.findViewById(tabs[t]).performClick();
			shadowOf(a.getMainLooper()).idle();
			for (int v = 0; v < views.length; v++) {
				assertEquals("tab " + t + " view " + v, t == v, shown(a, views[v]));
			}
		}
	}

	@Test
	public void newsDownloadedListedAndOpened() throws Exception {
		final Context ctx = RuntimeEnvironment.getApplication();
		final NewsService news = new NewsService(ctx);
		Robolectric.buildActivity(NewsActivity.class).setup();
		// The download runs in the background, and an update time that is no longer empty marks it
		// done. The three categories then hold 2, 2 and 1 stored items.
		Waits.until(() -> !CommonShare.getNewsUpdateTime(ctx).equals(""));
		assertEquals(2, news.findAll(0, 20, 0).size());
		assertEquals(2, news.findAll(0, 20, 1).size());
		assertEquals(1, news.findAll(0, 20, 2).size());
		assertEquals("2024-04-25 12:00:00", CommonShare.getNewsUpdateTime(ctx));

		// 再次进入：只取更新时间之后的资讯（没有），列表来自本地库
		Activity a = Robolectric.buildActivity(NewsActivity.class).setup().get();
		a.findViewById(R.id.news_btn_maintenance).performClick();
		ListView list = (ListView) a.findViewById(R.id.news_maint_listview);
		shadowOf(a.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("空调系统春季检修", ((TextView) row.findViewById(R.id.news_info_list_title)).getText().toString());
		final ImageView icon = (ImageView) row.findViewById(R.id.news_info_list_icon);
		// The row starts with the default image as its background, then the downloaded icon
		// arrives as its drawable, 48 wide.
		assertEquals(R.drawable.news_list_defalt, shadowOf(icon.getBackground()).getCreatedFromResId());
		Waits.until(() -> icon.getDrawable() != null);
		assertEquals(48, icon.getDrawable().getIntrinsicWidth());

		row.performClick();
		// Clicking the row starts NewsDetailActivity. The detail page must load /news/3.html from
		// the local server, with any port accepted.
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		Activity d = Robolectric.buildActivity(NewsDetailActivity.class, detail).setup().get();
		assertEquals("保养", ((TextView) d.findViewById(R.id.news_detail_title)).getText().toString());
		String url = shadowOf((WebView) d.findViewById(R.id.news_detail_webview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://127.0.0.1:") && url.endsWith("/news/3.html"));
		d.findViewById(R.id.btn_back).performClick();
		assertTrue(d.isFinishing());

		// 这一行复用来显示另一条：加载前只有占位图，没有上一条的图标
		list.getAdapter().getView(1, row, list);
		assertEquals(null, icon.getDrawable());
	}
}
