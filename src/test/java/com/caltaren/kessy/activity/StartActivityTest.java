/*
 * Checks StartActivity's first launch, which must save the province and city lists and the version
 * name and then open LoginActivity and finish. It also checks a second launch with the same
 * version, which must keep the saved provinces. Province ids read before and after the second
 * launch are compared to tell a kept table from a re-saved one.
 */
package com.caltaren.kessy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.caltaren.kessy.Waits;
import com.caltaren.kessy.db.entity.Province;
import com.caltaren.kessy.db.service.CityService;
import com.caltaren.kessy.db.service.ProvinceService;
import com.caltaren.kessy.stubs.Stands;
import com.caltaren.kessy.utils.CommonShare;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@BeforeClass
	public static void stands() {
		Stands.start();
	}

	@Test
	public void storesCitiesAndVersionThenOpensLoginAndDownloadsOnlyOnce() throws Exception {
		final Context ctx = RuntimeEnvironment.getApplication();
		final String version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The data checks right after this wait assume the cities are already saved by the time
		// the stored version matches the package's versionName.
		Waits.until(() -> version.equals(CommonShare.getVersionName(ctx)));
		ProvinceService provinces = new ProvinceService(ctx);
		List<Province> stored = provinces.findAll(0, 10);
		assertEquals(3, stored.size());
		assertEquals("广东", stored.get(0).getName());
		assertEquals(3, new CityService(ctx).findAll(0, 10, stored.get(0).getId()).size());
		assertEquals(7, new CityService(ctx).getCount());

		// Runs the main-looper tasks that are due within the next 2 seconds, so the switch to
		// LoginActivity has run before the assert below.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		assertTrue(start.isFinishing());

		// 同一版本再启动：不删除也不重新下载（重新下载会先清空再以新的 id 存入）
		Robolectric.buildActivity(StartActivity.class).setup();
		assertEquals(ids(stored), ids(provinces.findAll(0, 10)));
	}

	/**
	 * Lists the ids in list order, so two reads of the province table can be compared by identity
	 * rather than by name.
	 */
	private static List<Integer> ids(List<Province> list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Province p : list) {
			ids.add(p.getId());
		}
		return ids;
	}
}
