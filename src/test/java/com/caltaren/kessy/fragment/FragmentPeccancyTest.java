/*
 * Drives the violation tab of NewsActivity. One test adds a car through PeccancyCarActivity,
 * ProvinceActivity and CityActivity, handing each result back by hand because Robolectric does not
 * deliver results between the activities it builds. The other test refreshes violations from
 * ViolationsServer and checks the totals, the once-a-day limit, a refresh still in flight, a
 * failing query, the record list, and a car with no records.
 */
package com.caltaren.kessy.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caltaren.kessy.R;
import com.caltaren.kessy.Waits;
import com.caltaren.kessy.activity.CityActivity;
import com.caltaren.kessy.activity.NewsActivity;
import com.caltaren.kessy.activity.PeccancyCarActivity;
import com.caltaren.kessy.activity.PeccnacyRecordActivity;
import com.caltaren.kessy.activity.ProvinceActivity;
import com.caltaren.kessy.activity.StartActivity;
import com.caltaren.kessy.constants.Constant;
import com.caltaren.kessy.db.entity.Peccnacy;
import com.caltaren.kessy.db.service.CityService;
import com.caltaren.kessy.db.service.DBOpenHandler;
import com.caltaren.kessy.db.service.PeccnacyService;
import com.caltaren.kessy.stubs.Stands;
import com.caltaren.kessy.stubs.ViolationsServer;
import com.caltaren.kessy.utils.CommonShare;
import com.caltaren.kessy.utils.DateUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentPeccancyTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void stands() {
		Stands.start();
	}

	@Before
	public void login() {
		// StartActivity.initDB creates the database before any other screen opens it
		new DBOpenHandler(ctx).getWritableDatabase();
		Waits.login(ctx, "demo", "T001");
	}

	/** 资讯页（违章标签），等它的资讯下载结束 */
	private Activity news() throws Exception {
		Activity a = Robolectric.buildActivity(NewsActivity.class).setup().get();
		// An empty news update time means no news download has finished yet, so the tests only
		// start once one has.
		Waits.until(() -> !CommonShare.getNewsUpdateTime(ctx).equals(""));
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	private static Activity open(Class<? extends Activity> c, Intent intent) {
		// Builds the activity from an intent captured from the previous screen, so the extras that
		// screen put in reach it as they would in a real start.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static String row(Activity a, int list, int position, int id) {
		// getChildAt counts visible rows. Right after setup the list is unscrolled, so the child
		// index equals the adapter position.
		return ((TextView) ((ListView) a.findViewById(list)).getChildAt(position).findViewById(id)).getText().toString();
	}

	@Test
	public void addCarThroughProvinceAndCity() throws Exception {
		// 省份和城市：StartActivity 的下载存入 SQLite
		Robolectric.buildActivity(StartActivity.class).get().initDB("test");
		// initDB runs on an activity that is built but not created. The wait ends once all 7
		// cities are saved.
		Waits.until(() -> new CityService(ctx).getCount() == 7);

		Activity a = news();
		// With no car yet, the summary layout is hidden and the add button is shown. Saving a car
		// flips both.
		assertEquals(View.GONE, a.findViewById(R.id.news_layout1).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.peccancy_btn_add).getVisibility());
		a.findViewById(R.id.peccancy_btn_add).performClick();
		Intent carIntent = shadowOf(a).getNextStartedActivity();
		Activity car = open(PeccancyCarActivity.class, carIntent);

		car.findViewById(R.id.peccancy_car_et_cityName).performClick();
		Intent provIntent = shadowOf(car).getNextStartedActivity();
		Activity prov = open(ProvinceActivity.class, provIntent);
		assertEquals("广东", row(prov, R.id.list_province, 0, R.id.province_list_tv_province));
		shadowOf((ListView) prov.findViewById(R.id.list_province)).performItemClick(0);
		Intent cityIntent = shadowOf(prov).getNextStartedActivity();
		Activity city = open(CityActivity.class, cityIntent);
		assertEquals("深圳", row(city, R.id.list_city, 0, R.id.city_list_tv_name));
		shadowOf((ListView) city.findViewById(R.id.list_city)).performItemClick(0);
		// The city screen answers with result code 1. Passing its result to the province screen
		// makes that screen finish, and the province screen's result then goes to the car screen.
		assertEquals(1, shadowOf(city).getResultCode());
		shadowOf(prov).receiveResult(cityIntent, 1, shadowOf(city).getResultIntent());
		assertTrue(prov.isFinishing());
		shadowOf(car).receiveResult(provIntent, 1, shadowOf(prov).getResultIntent());

		assertEquals("广东.深圳", text(car, R.id.peccancy_car_et_cityName));
		// After the choice, the plate field starts as "粤B". The labels ask for the last 6 digits
		// of the frame number and mark the engine number as optional.
		assertEquals("粤B", text(car, R.id.peccancy_car_et_number));
		assertEquals("车架号(后6位)", text(car, R.id.peccancy_car_tv_classNo));
		assertEquals("发动机号(非必填)", text(car, R.id.peccancy_car_tv_engineNo));
		type(car, R.id.peccancy_car_et_number, "粤B12345");
		type(car, R.id.peccancy_car_et_classNo, "123456");
		type(car, R.id.peccancy_car_et_brand, "大众");
		car.findViewById(R.id.tv_save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(car).getResultCode());
		// Saving stores the chosen city's code and the frame number under the key "1".
		assertEquals("GD_SZ", CommonShare.getCityCode(ctx, "1"));
		assertEquals("123456", CommonShare.getClassNo(ctx, "1"));

		// The news screen shows the saved plate and brand once it receives the car screen's
		// result.
		shadowOf(a).receiveResult(carIntent, Activity.RESULT_OK, shadowOf(car).getResultIntent());
		assertEquals("粤B12345", text(a, R.id.peccancy_tv_number));
		assertEquals("大众", text(a, R.id.peccancy_tv_brand));
		assertEquals(View.GONE, a.findViewById(R.id.peccancy_btn_add).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.news_layout1).getVisibility());

		// 再选一次：已选的省份和城市有标记
		prov = open(ProvinceActivity.class, provIntent);
		// Reopening with the same intents marks the first rows, 广东 and 深圳, as 已选 ("selected") and
		// leaves the second rows blank.
		assertEquals("已选", row(prov, R.id.list_province, 0, R.id.province_list_tv_selected));
		assertEquals("", row(prov, R.id.list_province, 1, R.id.province_list_tv_selected));
		city = open(CityActivity.class, cityIntent);
		assertEquals("已选", row(city, R.id.list_city, 0, R.id.city_list_tv_selected));
		assertEquals("", row(city, R.id.list_city, 1, R.id.city_list_tv_selected));
	}

	@Test
	public void refreshCountsEmptyFenAndMoneyAsZeroAtMostOnceADay() throws Exception {
		CommonShare.setCityCode(ctx, "GD_SZ", "1");
		CommonShare.setNumber(ctx, "粤B12345", "1");
		CommonShare.setClassNo(ctx, "123456", "1");
		final Activity a = news();
		final PeccnacyService records = new PeccnacyService(ctx);
		// ViolationsServer's query count is read first, so the asserts count only the queries made
		// here.
		final int before = ViolationsServer.queryCount();

		a.findViewById(R.id.peccancy_btn_refresh).performClick();
		// The refresh time is written only when a refresh succeeds, and that write is what ends
		// this wait.
		Waits.until(() -> !CommonShare.getRefreshTime(ctx, "1").equals(""));
		assertEquals(before + 1, ViolationsServer.queryCount());
		assertEquals("2", text(a, R.id.peccancy_tv_unhandled));
		assertEquals("3", text(a, R.id.peccancy_tv_totalFen));
		assertEquals("250", text(a, R.id.peccancy_tv_totalMoney));
		List<Peccnacy> list = records.findAll(0, 50, "粤B12345");
		assertEquals(3, list.size());
		assertEquals(0, list.get(1).getFen().intValue());
		// The server sends three records, 2 of them unhandled. The second record has its fen
		// stored as 0 and the third its money as 0.
		assertEquals(0, list.get(2).getMoney().intValue());

		// 一天之内再刷新：不查询，记录不删
		a.findViewById(R.id.peccancy_btn_refresh).performClick();
		// The before + 2 check further down also proves that this click sent no query.
		assertEquals(3, records.findAll(0, 50, "粤B12345").size());

		// 超过一天：重新查询；查询还没回来时再点一次，不再查询
		final String old = DateUtil.dateToString(new Date(System.currentTimeMillis() - Constant.refreshTime - 60000));
		// A refresh time one minute older than Constant.refreshTime puts the next click past the
		// limit.
		CommonShare.setRefreshTime(ctx, old, "1");
		a.findViewById(R.id.peccancy_btn_refresh).performClick();
		a.findViewById(R.id.peccancy_btn_refresh).performClick();
		Waits.until(() -> !CommonShare.getRefreshTime(ctx, "1").equals(old));
		// Two clicks give only one more query, because the second click came while the first query
		// was still out.
		assertEquals(before + 2, ViolationsServer.queryCount());
		// The new result replaces the plate's records rather than adding to them, so there are
		// still 3.
		assertEquals(3, records.findAll(0, 50, "粤B12345").size());

		// 结果和数目打开违章记录
		a.findViewById(R.id.peccancy_tv_result).performClick();
		assertEquals(PeccnacyRecordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.peccancy_tv_unhandled).performClick();
		Activity r = open(PeccnacyRecordActivity.class, shadowOf(a).getNextStartedActivity());
		assertEquals(3, ((ListView) r.findViewById(R.id.list_peccancy_record)).getAdapter().getCount());
		assertEquals("未处理违章", row(r, R.id.list_peccancy_record, 0, R.id.peccnacy_record_handled));
		assertEquals("已处理违章", row(r, R.id.list_peccancy_record, 2, R.id.peccnacy_record_handled));
		assertEquals("福华路", row(r, R.id.list_peccancy_record, 2, R.id.peccnacy_record_tv_area));
		// 未处理那一行复用来显示已处理的记录：颜色同已处理的行
		ListView rows = (ListView) r.findViewById(R.id.list_peccancy_record);
		// Row 2 shows the handled colour. The adapter is then asked to draw record 2 into row 0's
		// view, which held an unhandled record, and it must set the handled colour again.
		int handled = ((TextView) rows.getChildAt(2).findViewById(R.id.peccnacy_record_handled)).getCurrentTextColor();
		View reused = rows.getAdapter().getView(2, rows.getChildAt(0), rows);
		assertEquals(handled, ((TextView) reused.findViewById(R.id.peccnacy_record_handled)).getCurrentTextColor());

		// 车架号不全，服务答错误码：记录还在，不记刷新时间
		CommonShare.setRefreshTime(ctx, old, "1");
		// Uses a 3-digit frame number. The wait ends on either the failure toast or a changed
		// refresh time, so an unexpected success still ends the wait and then fails the next
		// assert.
		CommonShare.setClassNo(ctx, "123", "1");
		a.findViewById(R.id.peccancy_btn_refresh).performClick();
		final String fail = ctx.getString(R.string.common_msg_operateFail);
		Waits.until(() -> fail.equals(ShadowToast.getTextOfLatestToast()) || !CommonShare.getRefreshTime(ctx, "1").equals(old));
		assertEquals(old, CommonShare.getRefreshTime(ctx, "1"));
		assertEquals(3, records.findAll(0, 50, "粤B12345").size());
		CommonShare.setClassNo(ctx, "123456", "1");

		// 换一辆没有违章的车：合计归零
		CommonShare.setNumber(ctx, "粤B00000", "1");
		// The refresh time is reset so the click queries again. A plate with no records must bring
		// all three totals to 0.
		CommonShare.setRefreshTime(ctx, old, "1");
		a.findViewById(R.id.peccancy_btn_refresh).performClick();
		Waits.until(() -> !CommonShare.getRefreshTime(ctx, "1").equals(old));
		assertEquals("0", text(a, R.id.peccancy_tv_unhandled));
		assertEquals("0", text(a, R.id.peccancy_tv_totalFen));
		assertEquals("0", text(a, R.id.peccancy_tv_totalMoney));
	}
}
