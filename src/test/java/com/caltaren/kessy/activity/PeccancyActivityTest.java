/*
 * Robolectric tests of PeccancyActivity, the screen that shows a car's traffic violations. Its
 * refresh button queries ViolationsServer and shows the count and totals, which a new instance of
 * the screen reads back. A failed query leaves the stored refresh time untouched, and a car sent
 * back from PeccancyCarActivity replaces the one shown. The tests share state through CommonShare
 * values under slot "1", so the login and car data must be stored before the activity is built.
 */
package com.caltaren.kessy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.caltaren.kessy.R;
import com.caltaren.kessy.Waits;
import com.caltaren.kessy.constants.Constant;
import com.caltaren.kessy.stubs.Stands;
import com.caltaren.kessy.stubs.ViolationsServer;
import com.caltaren.kessy.utils.CommonShare;
import com.caltaren.kessy.utils.DateUtil;
import com.caltaren.kessy.widget.DialogCommonLoading;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PeccancyActivityTest {

	/**
	 * Runs once before any test in the class, so every test shares whatever Stands.start sets up.
	 */
	@BeforeClass
	public static void stands() {
		Stands.start();
	}

	/**
	 * Throws ClassCastException if the id belongs to a view that is not a TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void refreshesAndShowsTotalsFromSQLite() throws Exception {
		// The login and the slot "1" car are stored before setup because the screen reads them
		// when it is created, as the plate check below shows.
		final Context ctx = RuntimeEnvironment.getApplication();
		Waits.login(ctx, "demo", "T001");
		CommonShare.setCityCode(ctx, "GD_SZ", "1");
		CommonShare.setNumber(ctx, "粤B12345", "1");
		CommonShare.setClassNo(ctx, "123456", "1");
		Activity p = Robolectric.buildActivity(PeccancyActivity.class).setup().get();
		// The add button stays hidden while a car is stored.
		assertEquals(View.GONE, p.findViewById(R.id.peccancy_btn_add).getVisibility());
		assertEquals("粤B12345", text(p, R.id.peccancy_tv_number));

		// The query count taken here lets the test prove that the second click below does not send
		// a second query.
		int before = ViolationsServer.queryCount();
		p.findViewById(R.id.peccancy_btn_refresh).performClick();
		// The loading dialog is already showing when performClick returns, so the query is still
		// in flight.
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogCommonLoading);
		// 返回键关掉等待框再点刷新：查询没回来，不再查一次
		ShadowDialog.getLatestDialog().cancel();
		// This click comes while the first query is still pending, and the count check below
		// expects it to be ignored.
		p.findViewById(R.id.peccancy_btn_refresh).performClick();
		// Waits.until polls until a refresh time is stored, which happens once a query succeeds.
		Waits.until(() -> !CommonShare.getRefreshTime(ctx, "1").equals(""));
		assertEquals(before + 1, ViolationsServer.queryCount());
		assertEquals("2", text(p, R.id.peccancy_tv_num));
		assertEquals("违章共扣3分,罚款250元", text(p, R.id.peccancy_tv_result));
		// The loading dialog is dismissed once the reply has been handled.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// 再次打开：合计来自 SQLite
		Activity again = Robolectric.buildActivity(PeccancyActivity.class).setup().get();
		assertEquals("2", text(again, R.id.peccancy_tv_num));
		assertEquals("违章共扣3分,罚款250元", text(again, R.id.peccancy_tv_result));

		// 车架号不全，服务答错误码：不记刷新时间，下次还能刷新
		final String old = DateUtil.dateToString(new Date(System.currentTimeMillis() - Constant.refreshTime - 60000));
		CommonShare.setRefreshTime(ctx, old, "1");
		CommonShare.setClassNo(ctx, "123", "1");
		again.findViewById(R.id.peccancy_btn_refresh).performClick();
		final String fail = ctx.getString(R.string.common_msg_operateFail);
		// The wait ends on either outcome, the failure toast or a changed time, so a wrong result
		// fails the assertion below instead of timing out.
		Waits.until(() -> fail.equals(ShadowToast.getTextOfLatestToast()) || !CommonShare.getRefreshTime(ctx, "1").equals(old));
		assertEquals(old, CommonShare.getRefreshTime(ctx, "1"));

		// 换一辆没有违章的车：合计归零
		CommonShare.setClassNo(ctx, "123456", "1");
		CommonShare.setNumber(ctx, "粤B00000", "1");
		again.findViewById(R.id.peccancy_btn_refresh).performClick();
		// The refresh time is still the old one, so this click is allowed to query.
		Waits.until(() -> !CommonShare.getRefreshTime(ctx, "1").equals(old));
		// The zero totals replace the 2 and 250 shown before.
		assertEquals("0", text(again, R.id.peccancy_tv_num));
		assertEquals("违章共扣0分,罚款0元", text(again, R.id.peccancy_tv_result));
	}

	@Test
	public void carSavedOnTheCarScreenIsShown() {
		Waits.login(RuntimeEnvironment.getApplication(), "wang", "T002");
		Activity p = Robolectric.buildActivity(PeccancyActivity.class).setup().get();
		// Clicking add starts PeccancyCarActivity, and the test feeds a result back instead of
		// running that screen.
		p.findViewById(R.id.peccancy_btn_add).performClick();
		Intent started = shadowOf(p).getNextStartedActivity();
		assertEquals(PeccancyCarActivity.class.getName(), started.getComponent().getClassName());

		// The RESULT_OK intent carries the same "number" and "brand" extras that
		// PeccancyCarActivity returns in its own test.
		shadowOf(p).receiveResult(started, Activity.RESULT_OK,
				new Intent().putExtra("number", "浙A88888").putExtra("brand", "大众"));
		assertEquals("浙A88888", text(p, R.id.peccancy_tv_number));
		assertEquals("大众", text(p, R.id.peccancy_tv_brand));
		assertEquals(View.GONE, p.findViewById(R.id.peccancy_btn_add).getVisibility());
	}
}
