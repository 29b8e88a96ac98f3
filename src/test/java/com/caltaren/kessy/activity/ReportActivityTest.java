/*
 * Robolectric tests of ReportActivity, which shows start count and voltage, a speed chart from
 * downloaded terminal records, and an operation log. Expected values are worked out from the
 * records and logs of the TerminalServer stub, limited by the update time the app stored. Each
 * test gets a new socket manager from Waits first. Waits.connect logs in and returns a context;
 * Waits.login alone is used for the cases without access or without a terminal.
 */
package com.caltaren.kessy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltaren.kessy.R;
import com.caltaren.kessy.Waits;
import com.caltaren.kessy.db.entity.TerminalData;
import com.caltaren.kessy.db.service.TerminalDataService;
import com.caltaren.kessy.stubs.Stands;
import com.caltaren.kessy.stubs.TerminalServer;
import com.caltaren.kessy.utils.CommonShare;
import com.caltaren.kessy.widget.PullDownView;

import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {
	/**
	 * Same pattern as the stored update time and the times shown in log rows, so strings can be
	 * compared directly.
	 */
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	@BeforeClass
	public static void servers() {
		Stands.start();
	}

	@Before
	public void setUp() throws Exception {
		Waits.newSocketManager();
	}

	/**
	 * Waits until the layout has a child, then takes the first one as the chart.
	 */
	private static GraphicalView chart(ReportActivity a) throws Exception {
		ViewGroup layout = a.findViewById(R.id.layout_report);
		Waits.until(() -> layout.getChildCount() > 0);
		return (GraphicalView) layout.getChildAt(0);
	}

	private static String text(ReportActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The terminal's speed records up to the update time the app stored (what it downloaded). */
	private static List<TerminalServer.Record> downloaded(Context ctx, String no) {
		// Records at or before the stored update time are those the app has downloaded; later ones
		// are left out.
		LocalDateTime until = LocalDateTime.parse(CommonShare.getUpdateTime(ctx, no), TIME);
		List<TerminalServer.Record> list = new ArrayList<>();
		for (TerminalServer.Record r : TerminalServer.terminal(no).records()) {
			if (!r.time.isAfter(until)) {
				list.add(r);
			}
		}
		return list;
	}

	@Test
	public void showsStoredValuesThenTerminalRepliesSpeedChartAndLog() throws Exception {
		Context ctx = Waits.connect("demo", "T001");
		// The stored 5 must be replaced by the terminal's own startCount.
		CommonShare.setStartNum(ctx, "5", "T001");
		TerminalServer.Terminal t = TerminalServer.terminal("T001");
		String power = t.power;
		// Power is changed only while the screen loads and is put back in finally, so other tests
		// see the seed value.
		t.power = "10.9";
		final ReportActivity a;
		try {
			a = Robolectric.buildActivity(ReportActivity.class).setup().get();
			Waits.until(() -> text(a, R.id.report_tv_startNum).equals(String.valueOf(t.startCount))
					&& text(a, R.id.report_tv_voltage).equals("10.9"));
		} finally {
			t.power = power;
		}
		// A voltage of 10.9 is shown in red.
		assertEquals(ctx.getResources().getColor(R.color.red), ((TextView) a.findViewById(R.id.report_tv_voltage)).getCurrentTextColor());

		GraphicalView chart = chart(a);
		List<TerminalServer.Record> records = downloaded(ctx, "T001");
		// Only the last 50 records are plotted: with 120 downloaded, indices 70 to 119; with fewer
		// than 50, all of them.
		records = records.subList(Math.max(0, records.size() - 50), records.size());
		TimeSeries series = chart.getDataset().getSeriesAt(0);
		assertEquals(records.size(), series.getItemCount());
		int max = 0;
		for (int i = 0; i < records.size(); i++) {
			assertEquals((double) records.get(i).speed, series.getY(i), 0);
			max = Math.max(max, records.get(i).speed);
		}
		// The maximum is shown as a double, so a speed of 80 appears as "80.0".
		assertEquals(String.valueOf((double) max), text(a, R.id.report_tv_maxSpeed));
		DateTimeFormatter md = DateTimeFormatter.ofPattern("MM-dd HH:mm");
		// The x title spans the first to the last plotted record, in MM-dd HH:mm form.
		assertEquals("时间:" + records.get(0).time.format(md) + "至" + records.get(records.size() - 1).time.format(md),
				chart.getRenderer().getXTitle());

		// 日志按时间倒序列出，描述已解码，图标随类型
		ListView list = ((PullDownView) a.findViewById(R.id.list_operateLog)).getListView();
		assertTrue(list.getAdapter().getCount() > 0);
		// Indexed by log type; a type of 6 or more falls back to the "others" icon, as the
		// assertion below shows.
		int[] icons = { R.drawable.log_icon_others, R.drawable.log_icon_start, R.drawable.log_icon_lock,
				R.drawable.log_icon_unlock, R.drawable.log_icon_others, R.drawable.log_icon_warn };
		boolean warn = false;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String description = ((TextView) row.findViewById(R.id.operatelog_tv_description)).getText().toString();
			String time = ((TextView) row.findViewById(R.id.operatelog_tv_createtime)).getText().toString();
			TerminalServer.Log log = null;
			// A row matches a seed log by description and formatted time; if several match, the
			// last one is taken.
			for (TerminalServer.Log l : t.logs()) {
				if (l.description.equals(description) && l.time.format(TIME).equals(time)) {
					log = l;
				}
			}
			assertTrue(description, log != null);
			int icon = shadowOf(((ImageView) row.findViewById(R.id.operatelog_imgv_icon)).getDrawable()).getCreatedFromResId();
			assertEquals(log.type < icons.length ? icons[log.type] : R.drawable.log_icon_others, icon);
			warn |= description.equals("车辆震动报警");
		}
		// 种子里的报警日志在最新的20条之内时也在列表里
		assertTrue(warn || list.getAdapter().getCount() == 20);
	}

	@Test
	public void downloadsOnlyNewerRowsAndSkipsRowsWithoutSpeed() throws Exception {
		Context ctx = Waits.connect("wang", "T002");
		List<TerminalServer.Record> all = TerminalServer.terminal("T002").records();
		// Setting the update time to the first record's time means only later rows should be
		// downloaded.
		CommonShare.setUpdateTime(ctx, "T002", all.get(0).time.format(TIME));
		ReportActivity a = Robolectric.buildActivity(ReportActivity.class).setup().get();
		chart(a);
		List<Double> expected = new ArrayList<>();
		for (TerminalServer.Record r : downloaded(ctx, "T002")) {
			// Expected rows are those after that time that have a speed.
			if (r.time.isAfter(all.get(0).time) && r.speed != null) {
				expected.add((double) r.speed);
			}
		}
		// T002的轨迹里有一个没有车速的定位点，它不入库
		assertTrue(expected.size() < downloaded(ctx, "T002").size() - 1);
		List<Double> saved = new ArrayList<>();
		// The stored rows must match the expected speeds both in value and in order.
		for (TerminalData d : new TerminalDataService(ctx).findAll(0, 50, "T002")) {
			saved.add(d.getSpeed());
		}
		assertEquals(expected, saved);
	}

	@Test
	public void userNotBoundGetsNoAuthorityAndEmptyViews() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// User wang with T001 has no authority, yet the stored start count and voltage are still
		// shown.
		Waits.login(ctx, "wang", "T001");
		CommonShare.setStartNum(ctx, "5", "T001");
		CommonShare.setVoltage(ctx, "10.8", "T001");
		ReportActivity a = Robolectric.buildActivity(ReportActivity.class).setup().get();
		assertEquals("5", text(a, R.id.report_tv_startNum));
		assertEquals("10.8", text(a, R.id.report_tv_voltage));
		assertEquals(ctx.getResources().getColor(R.color.red), ((TextView) a.findViewById(R.id.report_tv_voltage)).getCurrentTextColor());
		assertEquals(0, chart(a).getDataset().getSeriesAt(0).getItemCount());
		assertEquals(ctx.getString(R.string.common_msg_NoneAuthority), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((PullDownView) a.findViewById(R.id.list_operateLog)).getListView()
				.getAdapter().getCount());
	}

	@Test
	public void withoutTerminalShowsNoCarAndEmptyViews() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// An empty terminal number gives the no-car toast and empty views.
		Waits.login(ctx, "demo", "");
		ActivityController<ReportActivity> c = Robolectric.buildActivity(ReportActivity.class).setup();
		ReportActivity a = c.get();
		assertEquals(ctx.getString(R.string.common_msg_nocar), ShadowToast.getTextOfLatestToast());
		assertEquals(0, chart(a).getDataset().getSeriesAt(0).getItemCount());
		assertEquals("", text(a, R.id.report_tv_startNum));
		assertEquals("", text(a, R.id.report_tv_maxSpeed));
		assertEquals(0, ((PullDownView) a.findViewById(R.id.list_operateLog)).getListView()
				.getAdapter().getCount());

		// 回到本页：新图表取代旧的，不叠加
		GraphicalView first = chart(a);
		// Pausing and resuming rebuilds the chart; the wait ends once the last child differs from
		// the first chart, and exactly one child must remain.
		c.pause().resume();
		ViewGroup layout = a.findViewById(R.id.layout_report);
		Waits.until(() -> layout.getChildAt(layout.getChildCount() - 1) != first);
		assertEquals(1, layout.getChildCount());
	}
}
