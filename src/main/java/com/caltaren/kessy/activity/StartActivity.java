/*
 * Shows a splash screen: it records the display size, turns on StrictMode logging for the main
 * thread, and after 2000 ms opens LoginActivity and finishes itself. In between, initDB compares
 * the app's version name with the one last stored; when they differ, a DownloadCityThread fetches
 * the province and city list and replaces the database rows. The stored version is written only
 * after a download with error_code 0 finishes parsing, so a failed or broken-off download is tried
 * again on the next launch.
 */
package com.caltaren.kessy.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.caltaren.kessy.R;
import com.caltaren.kessy.db.entity.City;
import com.caltaren.kessy.db.entity.Province;
import com.caltaren.kessy.db.service.CityService;
import com.caltaren.kessy.db.service.DBOpenHandler;
import com.caltaren.kessy.db.service.ProvinceService;
import com.caltaren.kessy.utils.CommonShare;
import com.caltaren.kessy.utils.ExitApplication;
import com.caltaren.kessy.utils.HttpUtil;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 开始界面
public class StartActivity extends Activity {

	// 省和城市的业务层
	private ProvinceService provinceService;
	private CityService cityService;

	/**
	 * Public static, set on each onCreate; the height excludes the status bar when its size can be
	 * found.
	 */
	public static int DISPLAY_WIDTH;
	public static int DISPLAY_HEIGHT;
	/**
	 * Set in onDestroy but read only once at the start of run, so it stops only a download that
	 * has not begun.
	 */
	private boolean stopThread = false;

	// 当前应用的版本号，用于判断是否需要更新城市缓存信息
	private String versionName = "";

	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		setContentView(R.layout.start);
		ExitApplication.getInstance().addActivity(this);

		// 获取手机的宽度和高度
		DISPLAY_WIDTH = getWindowManager().getDefaultDisplay().getWidth();
		// If the status bar height cannot be found it is 0, and the full screen height is kept.
		DISPLAY_HEIGHT = getWindowManager().getDefaultDisplay().getHeight()
				- getStatusBarHeight(this);
		/* StrictMode用于检测主线程上的磁盘读写和网络操作 */
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());

		PackageManager packageManager = getPackageManager();
		try {
			// 获取本应用的包信息
			PackageInfo pi = packageManager.getPackageInfo(
					"com.caltaren.kessy", 0);
			versionName = pi.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// 初始化数据库，必要时开启线程加载数据
		initDB(versionName);
		// The delay runs on the main thread regardless of the city download, which can still be
		// running after finish.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 进入登录页面
				Intent mainIntent = new Intent(StartActivity.this,
						LoginActivity.class);
				StartActivity.this.startActivity(mainIntent);
				StartActivity.this.finish();
			}
		}, 2000);

	}

	/**
	 * 反射机制获取状态栏的高度
	 */
	public static int getStatusBarHeight(Context context) {
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int x = 0, statusBarHeight = 0;
		try {
			// Reads the platform's hidden status_bar_height resource id by reflection and converts
			// it to pixels; any failure is printed and 0 is returned.
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}

	/**
	 * 初始化数据库
	 */
	public void initDB(String versionName) {
		// 初始化数据库
		DBOpenHandler dbHandler = new DBOpenHandler(this);
		// The database is opened for writing and closed before the services are created or the
		// thread starts.
		dbHandler.getWritableDatabase();
		dbHandler.close();
		// 如果版本号不相等就说明从网上获取新的数据
		if (!versionName.equals(CommonShare.getVersionName(this))) {
			provinceService = new ProvinceService(this);
			// The old rows are removed by the thread only once the download answers error_code 0.
			// The services are created only in this branch, which is the only one that starts it.
			cityService = new CityService(this);
			// 从网络上下载city数据,存储到本地数据库中
			Thread th = new Thread(new DownloadCityThread());
			th.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopThread = true;
		ExitApplication.getInstance().finishActivity(this);
	}

	/**
	 * 下载省和城市信息并保存到数据库
	 */
	class DownloadCityThread implements Runnable {
		@Override
		public void run() {
			if (!stopThread) {
				try {
					String result = HttpUtil.getCityList();
					if (result != null && !result.equals("")) {

						JSONObject jsonObj = new JSONObject(result);
						// 错误代码：查询成功时为0
						String code = jsonObj.getString("error_code");
						// Any other error_code leaves the tables and the stored version untouched.
						if (code.equals("0")) {
							// 删除原来所有数据
							provinceService.deleteAll();
							cityService.deleteAll();
							// 获取所有的省的信息
							JSONArray provArray = jsonObj
									.getJSONArray("result");
							if (provArray != null && provArray.length() != 0) {
								// 解析省的信息
								for (int i = 0; i < provArray.length(); i++) {
									JSONObject jsonProv = provArray
											.getJSONObject(i);
									if (jsonProv != null) {
										Province prov = new Province();
										prov.setName(jsonProv
												.getString("province"));
										prov.setCode(jsonProv
												.getString("province_code"));
										// The saved province's id links its cities; when save
										// returns 0, none of that province's cities are saved.
										int provId = provinceService.save(prov);
										Log.i("省份:", jsonProv
												.getString("province")
												+ jsonProv
														.getString("province_code"));
										JSONArray cityArray = jsonProv
												.getJSONArray("citys");
										// 解析城市的信息
										if (cityArray != null
												&& cityArray.length() != 0) {
											for (int j = 0; j < cityArray
													.length(); j++) {
												JSONObject jsonCity = cityArray
														.getJSONObject(j);
												if (jsonCity != null
														&& provId != 0) {
													City city = new City();
													city.setName(jsonCity
															.getString("city_name"));
													city.setCode(jsonCity
															.getString("city_code"));
													city.setAbbr(jsonCity
															.getString("abbr"));
													// engine, engineno, classa and classno are read as
													// ints; a missing or non-numeric one throws and ends
													// the whole parse, leaving the rows saved so far and
													// the old version name.
													city.setEngine(jsonCity
															.getInt("engine"));
													city.setEngineno(jsonCity
															.getInt("engineno"));
													city.setClassa(jsonCity
															.getInt("classa"));
													city.setClassno(jsonCity
															.getInt("classno"));
													city.setProvId(provId);
													cityService.save(city);
												}
											}
										}
									}
								}
							}
							// 将当前版本号保存到SharedPreference
							CommonShare.setVersionName(StartActivity.this,
									versionName);
						}
					}
				} catch (JSONException e1) {
					// Errors are only printed; the next launch retries, because the version was
					// not stored.
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
