/*
 * Drives the save button of PeccancyCarActivity through its checks in a fixed order: city, frame
 * number, engine number, plate, then brand. Each failed check shows its toast and keeps the screen
 * open. The city comes from a faked picker result whose extras set how many trailing digits each
 * number needs. A complete form ends with RESULT_OK, an intent holding plate and brand, and the
 * car stored in CommonShare slot "2".
 */
package com.caltaren.kessy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.caltaren.kessy.R;
import com.caltaren.kessy.Waits;
import com.caltaren.kessy.stubs.Stands;
import com.caltaren.kessy.utils.CommonShare;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PeccancyCarActivityTest {

	@BeforeClass
	public static void stands() {
		Stands.start();
	}

	/**
	 * Asserts that saving was refused: the latest toast is the given message and the activity is
	 * not finishing.
	 */
	private static void saveShows(Activity car, int message) {
		car.findViewById(R.id.tv_save).performClick();
		assertEquals(car.getString(message), ShadowToast.getTextOfLatestToast());
		assertFalse(car.isFinishing());
	}

	/**
	 * Sets the text directly, with no key events.
	 */
	private static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	@Test
	public void saveChecksCityFrameEngineNumberBrandInOrder() {
		Context ctx = RuntimeEnvironment.getApplication();
		Waits.login(ctx, "wang", "T002");
		Activity car = Robolectric.buildActivity(PeccancyCarActivity.class).setup().get();
		// With nothing filled in, the city check fails first.
		saveShows(car, R.string.peccancy_car_city_require);

		// 东莞：车架号和发动机号都要后6位
		car.findViewById(R.id.peccancy_car_et_cityName).performClick();
		// The city field starts a picker activity, and the test answers it with a result of its
		// own.
		Intent picker = shadowOf(car).getNextStartedActivity();
		// engine and classa set to 1 with engineno and classno set to 6 make both numbers required
		// with their last 6 digits, as the two labels asserted below show.
		Intent city = new Intent().putExtra("provinceName", "广东").putExtra("provinceId", 1).putExtra("cityId", 3)
				.putExtra("city_name", "东莞").putExtra("city_code", "GD_DG").putExtra("abbr", "粤S")
				.putExtra("engine", 1).putExtra("engineno", 6).putExtra("classa", 1).putExtra("classno", 6);
		// Result code 1 is passed, not RESULT_OK, and the screen still takes the city, as the
		// changed labels show.
		shadowOf(car).receiveResult(picker, 1, city);
		assertEquals("车架号(后6位)", ((TextView) car.findViewById(R.id.peccancy_car_tv_classNo)).getText().toString());
		assertEquals("发动机号(后6位)", ((TextView) car.findViewById(R.id.peccancy_car_tv_engineNo)).getText().toString());
		saveShows(car, R.string.peccancy_car_classno_require);
		type(car, R.id.peccancy_car_et_classNo, "654321");
		saveShows(car, R.string.peccancy_car_engineno_require);
		type(car, R.id.peccancy_car_et_engineNo, "E12345");
		// The plate field is cleared explicitly, so its check sees it empty whatever the screen
		// put there after the city was picked.
		type(car, R.id.peccancy_car_et_number, "");
		saveShows(car, R.string.peccancy_car_number_require);
		type(car, R.id.peccancy_car_et_number, "粤S00001");
		saveShows(car, R.string.peccancy_car_brand_require);
		type(car, R.id.peccancy_car_et_brand, "丰田");
		// Every field is valid now, so this save goes through and the assertions below read its
		// result.
		car.findViewById(R.id.tv_save).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(car).getResultCode());
		assertEquals("粤S00001", shadowOf(car).getResultIntent().getStringExtra("number"));
		assertEquals("丰田", shadowOf(car).getResultIntent().getStringExtra("brand"));
		// The saved car is read back from slot "2".
		assertEquals("GD_DG", CommonShare.getCityCode(ctx, "2"));
		assertEquals("E12345", CommonShare.getEngineNo(ctx, "2"));
		assertEquals("粤S00001", CommonShare.getNumber(ctx, "2"));
		assertEquals("丰田", CommonShare.getCarBrand(ctx, "2"));
	}
}
