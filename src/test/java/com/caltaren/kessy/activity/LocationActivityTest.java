/*
 * Tests LocationActivity's Baidu map: where it centres, the car and person markers, the zoom
 * buttons, the end-time wheel picker, the trace query and the location client across pause and
 * resume. setUp replaces the SocketManager, grants fine location and gives LocationManager a GPS
 * fix at PHONE_LAT, PHONE_LNG. phone() converts that fix the way the person marker must show it.
 * Car positions are compared through LocationActivity.convertCoordinate, fed either the
 * coordinates stored in CommonShare for T001 or TerminalServer's records. Markers are found by
 * icon resource id among the map's overlays.
 */
package com.caltaren.kessy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.caltaren.kessy.R;
import com.caltaren.kessy.Waits;
import com.caltaren.kessy.stubs.Stands;
import com.caltaren.kessy.stubs.TerminalServer;
import com.caltaren.kessy.utils.CommonShare;
import com.caltaren.kessy.widget.wheel.WheelView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {
	/**
	 * The phone's fix in GPS coordinates. The person marker must show it after conversion from
	 * GPS.
	 */
	private static final double PHONE_LAT = 22.533, PHONE_LNG = 113.951;

	@BeforeClass
	public static void servers() {
		Stands.start();
	}

	@Before
	public void setUp() throws Exception {
		Waits.newSocketManager();
		Context ctx = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(PHONE_LAT);
		fix.setLongitude(PHONE_LNG);
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	private static BaiduMap map(LocationActivity a) {
		return ((MapView) a.findViewById(R.id.bmapView)).getMap();
	}

	/** The marker with this icon, or null. */
	private static LatLng marker(BaiduMap map, int icon) {
		// Returns the first marker with that icon, so the tests expect at most one per icon.
		for (OverlayOptions o : map.getOverlays()) {
			if (o instanceof MarkerOptions && ((MarkerOptions) o).getIcon().getResourceId() == icon) {
				return ((MarkerOptions) o).getPosition();
			}
		}
		return null;
	}

	private static void assertAt(LatLng expected, LatLng actual) {
		assertNotNull(actual);
		// A tolerance of 1e-9 requires the same converted value, not merely a nearby point.
		assertEquals(expected.latitude, actual.latitude, 1e-9);
		assertEquals(expected.longitude, actual.longitude, 1e-9);
	}

	private static LatLng phone() {
		// The fix is converted from GPS coordinates, so the person marker is compared in map
		// coordinates.
		return new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(PHONE_LAT, PHONE_LNG)).convert();
	}

	/** Where the GPS reply (100) put the car: the converted position SocketManager stored. */
	private static LatLng replied(Context ctx) {
		// convertCoordinate takes longitude first, then latitude.
		return LocationActivity.convertCoordinate(CommonShare.getLongitude(ctx, "T001"), CommonShare.getLatitude(ctx, "T001"));
	}

	private static LocationActivity openWithReply(Context ctx) throws Exception {
		LocationActivity a;
		// The stand-in answers GET Gps only once onCreate has read the stored fix and registered its receiver
		synchronized (TerminalServer.terminal("T001")) {
			a = Robolectric.buildActivity(LocationActivity.class).setup().get();
		}
		// Ready once the stored T001 longitude begins with 114.0, the car marker sits at the
		// replied latitude, and the person marker exists. The 113.9 seeded by the first test never
		// begins with 114.0.
		Waits.until(() -> {
			LatLng car = marker(map(a), R.drawable.map_car_icon);
			return CommonShare.getLongitude(ctx, "T001").startsWith("114.0") && car != null && car.latitude == replied(ctx).latitude
					&& marker(map(a), R.drawable.map_person_icon) != null;
		});
		return a;
	}

	@Test
	public void carMarkerCentredOnceMovedByGpsReplyAndZoomControl() throws Exception {
		Context ctx = Waits.connect("demo", "T001");
		CommonShare.setLongitude(ctx, "113.900000", "T001");
		CommonShare.setLatitude(ctx, "22.500000", "T001");
		// The converted position seeded before opening is where the map must stay centred, while
		// the car marker moves to the reply. So centring happens once, from the stored fix.
		LatLng stored = LocationActivity.convertCoordinate("113.900000", "22.500000");
		LocationActivity a = openWithReply(ctx);
		BaiduMap map = map(a);
		assertAt(stored, map.getMapStatus().target);
		// The map opens at zoom 15. Zoom in gives 16 and two zoom outs give 14. The location
		// button then recentres on the car without changing the zoom.
		assertEquals(15, map.getMapStatus().zoom, 0);
		assertAt(replied(ctx), marker(map, R.drawable.map_car_icon));
		assertAt(phone(), marker(map, R.drawable.map_person_icon));

		a.findViewById(R.id.map_btn_zoom_in).performClick();
		assertEquals(16, map.getMapStatus().zoom, 0);
		a.findViewById(R.id.map_btn_zoom_out).performClick();
		a.findViewById(R.id.map_btn_zoom_out).performClick();
		assertEquals(14, map.getMapStatus().zoom, 0);
		a.findViewById(R.id.map_btn_zoom_location).performClick();
		assertAt(replied(ctx), map.getMapStatus().target);
		assertEquals(14, map.getMapStatus().zoom, 0);
	}

	@Test
	public void centresOnPhoneWithoutTerminalOrWithoutFix() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// Neither an empty terminal nor T001 with nothing stored in this test centres on a car.
		// Both centre on the phone and show no car marker.
		for (String terminalNo : new String[] { "", "T001" }) {
			Waits.login(ctx, "demo", terminalNo);
			LocationActivity a = Robolectric.buildActivity(LocationActivity.class).setup().get();
			Waits.until(() -> map(a).getMapStatus().target != null);
			assertAt(phone(), map(a).getMapStatus().target);
			assertAt(phone(), marker(map(a), R.drawable.map_person_icon));
			assertNull(marker(map(a), R.drawable.map_car_icon));
		}
	}

	@Test
	public void endTimeOpensWheelPickerThatWritesTheTime() throws Exception {
		Waits.login(RuntimeEnvironment.getApplication(), "demo", "");
		LocationActivity a = Robolectric.buildActivity(LocationActivity.class).setup().get();
		EditText endTime = a.findViewById(R.id.location_ovlerlay_et_endTime);
		// The minute is read before and after the click, so the check still passes if a minute
		// boundary falls between them.
		int before = Calendar.getInstance().get(Calendar.MINUTE);
		a.findViewById(R.id.btn_arrow).performClick();
		int after = Calendar.getInstance().get(Calendar.MINUTE);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// After dismissing, a click on the end-time field must show the same PopupWindow again
		// rather than a new one.
		popup.dismiss();
		endTime.performClick();
		assertTrue(popup == shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() && popup.isShowing());

		WheelView day = popup.getContentView().findViewById(R.id.day);
		WheelView hour = popup.getContentView().findViewById(R.id.hour);
		WheelView minute = popup.getContentView().findViewById(R.id.minute);
		// the minute wheel (values 0..59) opens on the current minute
		int shown = minute.getCurrentItem();
		assertTrue(shown == before || shown == after);
		// The day wheel's items are zero-based: item 4 shows day 5 and item 0 shows day 1. Hour
		// and minute items equal their values.
		day.setCurrentItem(4);
		hour.setCurrentItem(8);
		// Adding 7 modulo 60 picks a minute different from the shown one, and 55 wraps to 2.
		int m = (minute.getCurrentItem() + 7) % 60;
		minute.setCurrentItem(m);
		Calendar now = Calendar.getInstance();
		// The month is Calendar.MONTH plus 1, and no part of the text is zero-padded.
		String month = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1);
		assertEquals(month + "-5 8:" + m + ":00", endTime.getText().toString());
		day.setCurrentItem(0);
		hour.setCurrentItem(0);
		assertEquals(month + "-1 0:" + m + ":00", endTime.getText().toString());
	}

	@Test
	public void pauseStopsTheLocationClientAndResumeStartsANewOne() throws Exception {
		Waits.login(RuntimeEnvironment.getApplication(), "demo", "");
		ActivityController<LocationActivity> c = Robolectric.buildActivity(LocationActivity.class).setup();
		Field client = LocationActivity.class.getDeclaredField("locationClient");
		client.setAccessible(true);
		LocationClient first = (LocationClient) client.get(c.get());
		// After pause and resume, the first client must be stopped, and the field must hold a
		// client that is started, which cannot be the first one.
		c.pause().resume();
		assertFalse(first.isStarted());
		assertTrue(((LocationClient) client.get(c.get())).isStarted());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void wheelsDrawTheirNumbersInsideTheSelectionBand() throws Exception {
		Waits.login(RuntimeEnvironment.getApplication(), "demo", "");
		LocationActivity a = Robolectric.buildActivity(LocationActivity.class).setup().get();
		a.findViewById(R.id.location_ovlerlay_et_endTime).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		for (int id : new int[] { R.id.year, R.id.month, R.id.day, R.id.hour, R.id.minute }) {
			WheelView wheel = popup.getContentView().findViewById(id);
			// measure(0, 0) is UNSPECIFIED on both axes, so each wheel takes its own size before
			// layout.
			wheel.measure(0, 0);
			wheel.layout(0, 0, wheel.getMeasuredWidth(), wheel.getMeasuredHeight());
			Bitmap bitmap = Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888);
			wheel.draw(new Canvas(bitmap));
			// the band between the two lines round the current item, lines left out
			int band = wheel.getHeight() / 5, top = (wheel.getHeight() - band) / 2, inked = 0;
			for (int y = top + 2; y < top + band - 1; y++) {
				for (int x = 0; x < wheel.getWidth(); x++) {
					inked += bitmap.getPixel(x, y) != 0 ? 1 : 0;
				}
			}
			// More than 20 non-transparent pixels in the band means the current item was drawn
			// there.
			assertTrue("wheel " + id + " inks its current item", inked > 20);
		}
	}

	@Test
	public void queryDrawsTraceAndCancelReturnsToLiveMarkers() throws Exception {
		Context ctx = Waits.connect("demo", "T001");
		LocationActivity a = openWithReply(ctx);
		BaiduMap map = map(a);
		// The expected trace is every record from three hours before this end time up to it, both
		// ends included.
		String endText = ((EditText) a.findViewById(R.id.location_ovlerlay_et_endTime)).getText().toString();
		a.findViewById(R.id.btn_query).performClick();
		Waits.until(() -> map.getOverlays().stream().anyMatch(o -> o instanceof PolylineOptions));

		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
		// The pattern must match the field's text exactly, or parse throws.
		LocalDateTime end = LocalDateTime.parse(endText, f), start = end.minusHours(3);
		List<LatLng> expected = new ArrayList<>();
		for (TerminalServer.Record r : TerminalServer.terminal("T001").records()) {
			if (!r.time.isBefore(start) && !r.time.isAfter(end)) {
				// Record coordinates are formatted to six decimals in Locale.US, the same form as
				// the stored strings, before conversion.
				expected.add(LocationActivity.convertCoordinate(String.format(Locale.US, "%.6f", r.lng),
						String.format(Locale.US, "%.6f", r.lat)));
			}
		}
		List<LatLng> points = null;
		// Keeps the last polyline in overlay order.
		for (OverlayOptions o : map.getOverlays()) {
			if (o instanceof PolylineOptions) {
				points = ((PolylineOptions) o).getPoints();
			}
		}
		assertEquals(expected.size(), points.size());
		for (int i = 0; i < expected.size(); i++) {
			assertAt(expected.get(i), points.get(i));
		}
		// The start and stop markers sit on the first and last trace points, and the live car
		// marker is gone while a trace is shown.
		assertAt(expected.get(0), marker(map, R.drawable.map_icon_start));
		assertAt(expected.get(expected.size() - 1), marker(map, R.drawable.map_icon_stop));
		assertNull(marker(map, R.drawable.map_car_icon));

		a.findViewById(R.id.btn_cancel).performClick();
		// Cancel leaves exactly two overlays, the car and person markers.
		assertEquals(2, map.getOverlays().size());
		assertAt(replied(ctx), marker(map, R.drawable.map_car_icon));
		assertAt(phone(), marker(map, R.drawable.map_person_icon));
	}

	@Test
	public void queryWithoutTraceOrAuthorityTellsSo() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Waits.login(ctx, "demo", "T001");
		LocationActivity a = Robolectric.buildActivity(LocationActivity.class).setup().get();
		((EditText) a.findViewById(R.id.location_ovlerlay_et_endTime)).setText("2000-01-01 10:00:00");
		a.findViewById(R.id.btn_query).performClick();
		Waits.until(() -> ctx.getString(R.string.location_msg_nocontrai).equals(ShadowToast.getTextOfLatestToast()));
		assertAt(phone(), marker(map(a), R.drawable.map_person_icon));

		// wang lacks authority on T001, so the query only shows NoneAuthority.
		Waits.login(ctx, "wang", "T001");
		LocationActivity b = Robolectric.buildActivity(LocationActivity.class).setup().get();
		b.findViewById(R.id.btn_query).performClick();
		Waits.until(() -> ctx.getString(R.string.common_msg_NoneAuthority).equals(ShadowToast.getTextOfLatestToast()));
	}
}
