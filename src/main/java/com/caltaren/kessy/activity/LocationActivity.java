/*
 * Shows a Baidu map with this phone's position, the position of a tracked device, and an optional
 * track of that device over a chosen time window. onCreate builds the map and controls, then
 * initData reads the device's terminal number. If there is one, a thread asks SocketManager for a
 * fresh fix while location() draws the stored one. If there is none, only the phone is located.
 * The phone location listener and a GPS broadcast receiver update currentLatLng and desLatLng and
 * redraw through refreshMark. The query button runs GetDataThread, which draws through the static
 * mHandler. The static mBaiduMap, mContext and points link the handler to the latest activity
 * instance.
 */
package com.caltaren.kessy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.caltaren.kessy.R;
import com.caltaren.kessy.constants.Constant;
import com.caltaren.kessy.network.SocketManager;
import com.caltaren.kessy.utils.CommonShare;
import com.caltaren.kessy.utils.DateUtil;
import com.caltaren.kessy.utils.ExitApplication;
import com.caltaren.kessy.utils.HttpUtil;
import com.caltaren.kessy.utils.StringsUtil;
import com.caltaren.kessy.widget.DialogCommonLoading;
import com.caltaren.kessy.widget.ZoomControlView;
import com.caltaren.kessy.widget.wheel.NumericWheelAdapter;
import com.caltaren.kessy.widget.wheel.OnWheelChangedListener;
import com.caltaren.kessy.widget.wheel.WheelView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationActivity extends Activity implements View.OnClickListener {
	private ZoomControlView mZoomControlView;
	private MapView mMapView;
	private LocationClient locationClient;

	private EditText et_endTime;
	private Button btn_query, btn_cancel, btn_arrow;
	private View view, viewLine;
	private PopupWindow popupWindow;
	private ViewFlipper viewfipper;
	private WheelView year;
	private WheelView month;
	private WheelView day;
	private WheelView hour;
	private WheelView minute;
	private DateNumericAdapter yearAdapter;
	private DateNumericAdapter monthAdapter;
	private DateNumericAdapter dayAdapter;
	private DateNumericAdapter hourAdapter;
	private DateNumericAdapter minuteAdapter;
	private String endTime;
	private String[] dateType;

	/**
	 * Static so the static mHandler can draw on it; each onCreate replaces it with the new view's
	 * map.
	 */
	private static BaiduMap mBaiduMap;
	private LatLng currentLatLng;
	private LatLng desLatLng;
	/**
	 * Empty means no device is bound to the user, and only the phone is located.
	 */
	private String terminalNo = "";
	/**
	 * Time of the last back press that showed the exit toast, in milliseconds.
	 */
	private long exitTime = 0;
	private boolean isExit = false;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	/** 设备没有安装 */
	private boolean noCar = false;
	/**
	 * True until the map has been centered once, at zoom 15; onResume sets it again so the view
	 * recenters.
	 */
	private boolean first = true;
	/**
	 * Set by onPause so onResume knows to run initData again.
	 */
	private boolean pause = false;
	private DialogCommonLoading progressDialog = null;
	/**
	 * While true, a track is on screen and refreshMark leaves the map alone instead of clearing
	 * it.
	 */
	private boolean showContrail = false;
	/** 百度地图的大头针 */
	private BitmapDescriptor bitmap, currBitmap;
	/** 定位监听 */
	public MyLocationListener myLocationListener;
	/** 震动 */
	public Vibrator mVibrator;
	/**
	 * Static so the static mHandler can show toasts and cast it back to LocationActivity to call
	 * refreshMark.
	 */
	private static Context mContext;
	/**
	 * Track points, written by GetDataThread and read by mHandler for message 0.
	 */
	private static List<LatLng> points;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView inflates the layout that holds the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.location);
		ExitApplication.getInstance().addActivity(this);
		mContext = LocationActivity.this;
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mMapView.setDrawingCacheEnabled(true);
		// 获取地图控制器
		mBaiduMap = mMapView.getMap();
		// 开启交通图
		mBaiduMap.setTrafficEnabled(true);
		currBitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_person_icon);
		bitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_car_icon);
		et_endTime = (EditText) findViewById(R.id.location_ovlerlay_et_endTime);
		// The end time defaults to now; the popup wheels overwrite it once one of them moves.
		endTime = DateUtil.dateToString(new Date());
		et_endTime.setText(endTime);
		et_endTime.setOnClickListener(this);
		btn_query = (Button) findViewById(R.id.btn_query);
		btn_query.setOnClickListener(this);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		btn_arrow = (Button) findViewById(R.id.btn_arrow);
		btn_arrow.setOnClickListener(this);
		viewLine = findViewById(R.id.view0);
		initData();
		registerBoradcastReceiver();
	}

	/**
	 * Called from onCreate and again from onResume after a pause; each call starts a new
	 * LocationClient through location() or locatMyPhone().
	 */
	public void initData() {
		// 获取用户信息
		String userId = CommonShare.getUserId(this);
		terminalNo = CommonShare.getTerminalNo(this, userId);
		mZoomControlView = (ZoomControlView) findViewById(R.id.zoomView);
		mZoomControlView.setMapView(mMapView);
		mZoomControlView.setBaiMap(mBaiduMap);
		if (StringsUtil.isNotEmpty(terminalNo)) {
			// 请求设备GPS位置
			Thread thread = new Thread(new GetGpsThread());
			thread.start();
			// Draws the coordinates already stored for this terminal, so a position shows before
			// any new fix arrives.
			location();
		} else {
			locatMyPhone(true);
		}
	}

	/**
	 * 地图定位
	 */
	public void location() {
		String longitude = CommonShare.getLongitude(this, terminalNo);
		String latitude = CommonShare.getLatitude(this, terminalNo);
		if (StringsUtil.isNotEmpty(longitude) && !longitude.equals("0.000000") && StringsUtil.isNotEmpty(latitude)
				&& !latitude.equals("0.000000")) {
			desLatLng = convertCoordinate(longitude, latitude);
			if (first) {
				// 定义地图状态
				MapStatus mMapStatus = new MapStatus.Builder().target(desLatLng).zoom(15).build();
				// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
				// 改变地图状态
				mBaiduMap.setMapStatus(mMapStatusUpdate);
				first = false;
			}
			if (mZoomControlView != null) {
				mZoomControlView.setDesLatLng(desLatLng);
			}
			// 大头针标准
			locationMap(longitude, latitude);
			locatMyPhone(false);
		} else {
			locatMyPhone(true);
		}
	}

	/**
	 * The noCar flag is read by MyLocationListener to decide whether the phone's first fix may
	 * center the map.
	 */
	public void locatMyPhone(boolean noCar) {
		this.noCar = noCar;
		locationClient = new LocationClient(getApplicationContext());
		myLocationListener = new MyLocationListener();
		locationClient.registerLocationListener(myLocationListener);
		// 震动
		mVibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		initLocation();
		locationClient.start();
	}

	/**
	 * @title 地图查询，纠偏
	 * @param longitude
	 * @param latitude
	 */
	public static LatLng convertCoordinate(String longitude, String latitude) {
		CoordinateConverter converter = new CoordinateConverter();
		// CoordType.GPS 待转换坐标类型
		converter.from(CoordinateConverter.CoordType.GPS);
		Double dLongitude = Double.parseDouble(longitude);
		Double dLatitude = Double.parseDouble(latitude);
		// sourceLatLng待转换坐标
		LatLng sourceLatLng = new LatLng(dLatitude, dLongitude);
		converter.coord(sourceLatLng);
		return converter.convert();
	}

	/**
	 * 地图查询,大头针点出
	 * 
	 * @param longitude
	 * @param latitude
	 */
	public void locationMap(String longitude, String latitude) {
		if (currentLatLng != null) {
			OverlayOptions currOption = new MarkerOptions().position(currentLatLng).icon(currBitmap);
			mBaiduMap.addOverlay(currOption);
		}
		LatLng desLatLng = convertCoordinate(longitude, latitude);
		OverlayOptions option = new MarkerOptions().position(desLatLng).icon(bitmap);
		mBaiduMap.addOverlay(option);
	}

	/**
	 * 设置相关参数
	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		// 打开gps
		option.setOpenGps(true);
		// 设置定位模式
		option.setLocationMode(tempMode);
		// 设置坐标类型
		option.setCoorType(Constant.tempcoor);
		// 时间间隔
		option.setScanSpan(Constant.locationFquency);
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);
	}

	/**
	 * 设备定位的刷新
	 */
	public void refreshMark() {
		if (!showContrail) {
			mBaiduMap.clear();
			if (currentLatLng != null) {
				// 本机位置
				OverlayOptions currOption = new MarkerOptions().position(currentLatLng).icon(currBitmap);
				mBaiduMap.addOverlay(currOption);
			}
			if (desLatLng != null) {
				// gps坐标
				OverlayOptions option = new MarkerOptions().position(desLatLng).icon(bitmap);
				mBaiduMap.addOverlay(option);
			}
		}
	}

	/**
	 * The receiver is unregistered in onDestroy.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constant.BROADCAST_ACTION_GPS);
		// 注册广播
		registerReceiver(receiver, myIntentFilter);
	}

	/** 监听屏幕按键，控制返回键，两次退出程序 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(this, R.string.common_onkey_exit, Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				ExitApplication.getInstance().exit(LocationActivity.this);
			}
		}
		return false;
	}

	// 暂停
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		// While paused, isExit makes the location listener drop fixes and makes GetDataThread skip
		// its request. The location client stops; onResume starts a new one through initData.
		isExit = true;
		pause = true;
		locationClient.stop();
	}

	// 重新启动
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		isExit = false;
		if (pause) {
			this.desLatLng = null;
			this.first = true;
			initData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Constant.SLIDE = -1;
		mMapView.onDestroy();
		isExit = true;
		// 退出时销毁定位
		locationClient.stop();
		unregisterReceiver(receiver);
		ExitApplication.getInstance().finishActivity(LocationActivity.this);
	}

	@Override
	public void onClick(View view) {
		// The time field and the arrow button both open the picker under viewLine. Query sets
		// showContrail before the thread starts so location updates cannot wipe the incoming
		// track, and cancel clears it and redraws the markers.
		switch (view.getId()) {
		case R.id.location_ovlerlay_et_endTime:
			showWindow(viewLine);
			break;
		case R.id.btn_arrow:
			showWindow(viewLine);
			break;
		case R.id.btn_query:
			showContrail = true;
			startProgressDialog();
			Thread thread = new Thread(new GetDataThread());
			thread.start();
			break;
		case R.id.btn_cancel:
			showContrail = false;
			refreshMark();
			break;
		default:
			break;
		}
	}

	/**
	 * The popup and its wheels are built only on the first call, with the current date and time
	 * selected. Later calls only show it again, keeping the last selection.
	 */
	private void showWindow(View parent) {
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.location_popupwindow, null);

			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			viewfipper = new ViewFlipper(mContext);
			viewfipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			year = (WheelView) view.findViewById(R.id.year);
			month = (WheelView) view.findViewById(R.id.month);

			day = (WheelView) view.findViewById(R.id.day);
			hour = (WheelView) view.findViewById(R.id.hour);
			minute = (WheelView) view.findViewById(R.id.minute);

			Calendar calendar = Calendar.getInstance();

			// 时间改变的监听事件
			OnWheelChangedListener listener = new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					updateDays(year, month, day, hour, minute);
				}
			};

			// 获取当前的年月日时分便于后续使用
			int curYear = calendar.get(Calendar.YEAR);
			int curMonth = calendar.get(Calendar.MONTH);
			int curDay = calendar.get(Calendar.DAY_OF_MONTH);
			int curHour = calendar.get(Calendar.HOUR_OF_DAY);
			int curMinute = calendar.get(Calendar.MINUTE);

			dateType = mContext.getResources().getStringArray(R.array.date);

			// The minute wheel shows 0..59, so minute m sits at index m.
			minuteAdapter = new DateNumericAdapter(mContext, 0, 59, curMinute);
			minuteAdapter.setTextType(dateType[4]);
			minute.setViewAdapter(minuteAdapter);
			minute.setCurrentItem(curMinute);
			minute.addChangingListener(listener);

			// The hour wheel shows 0..23, so hour h sits at index h.
			hourAdapter = new DateNumericAdapter(mContext, 0, 23, curHour);
			hourAdapter.setTextType(dateType[3]);
			hour.setViewAdapter(hourAdapter);
			hour.setCurrentItem(curHour);
			hour.addChangingListener(listener);

			// Calendar.MONTH counts from 0 while the wheel shows 1..12, so index curMonth shows
			// the right month. For example, March gives MONTH 2, and index 2 shows 3.
			monthAdapter = new DateNumericAdapter(mContext, 1, 12, curMonth);
			monthAdapter.setTextType(dateType[1]);
			month.setViewAdapter(monthAdapter);
			month.setCurrentItem(curMonth);
			month.addChangingListener(listener);

			// year
			yearAdapter = new DateNumericAdapter(mContext, curYear - 10, curYear + 10, curYear);
			yearAdapter.setTextType(dateType[0]);
			year.setViewAdapter(yearAdapter);
			year.setCurrentItem(10);
			year.addChangingListener(listener);

			// day
			updateDays(year, month, day, hour, minute);
			day.setCurrentItem(curDay - 1);
			day.addChangingListener(listener);

			viewfipper.addView(view);
			viewfipper.setFlipInterval(6000000);
			popupWindow.setContentView(viewfipper);
			popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			ColorDrawable dw = new ColorDrawable(0x00000000);
			popupWindow.setBackgroundDrawable(dw);
			popupWindow.update();
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 设置好参数之后再show
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 计算弹窗水平居中的偏移量; a MATCH_PARENT popup (width -1) is as wide as the screen
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		int popupWidth = popupWindow.getWidth() == ViewGroup.LayoutParams.MATCH_PARENT
				? wm.getDefaultDisplay().getWidth() : popupWindow.getWidth();
		// For a MATCH_PARENT popup, popupWidth equals the screen width, so the offset is 0. On a
		// 1080-pixel screen this gives 540 - 540 = 0.
		int xPos = wm.getDefaultDisplay().getWidth() / 2 - popupWidth / 2;
		popupWindow.showAsDropDown(parent, xPos, 0);
	}

	/**
	 * Updates day wheel. Sets max days according to selected month and year
	 */
	private void updateDays(WheelView year, WheelView month, WheelView day, WheelView hour, WheelView minute) {
		// Only the first call, from showWindow, finds no day adapter yet.
		boolean filled = dayAdapter != null;
		Calendar calendar = Calendar.getInstance();
		int cy = calendar.get(Calendar.YEAR);
		// On the 1st, so that a shorter month does not roll over into the next one.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// 年份滚轮从当前年份前10年开始
		calendar.set(Calendar.YEAR, cy - 10 + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		dayAdapter = new DateNumericAdapter(mContext, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1);
		dayAdapter.setTextType(dateType[2]);
		day.setViewAdapter(dayAdapter);

		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);

		// The first call only fills the day wheel and leaves the end-time field as it is; each
		// change of a wheel after that writes the chosen time.
		if (filled) {
			int y = cy - 10 + year.getCurrentItem();
			int m = month.getCurrentItem() + 1;
			int d = day.getCurrentItem() + 1;
			int h = hour.getCurrentItem();
			int mm = minute.getCurrentItem();

			// Fields are not zero-padded. Month 3, day 5, hour 9 and minute 7 give "y-3-5 9:7:00".
			// The hour and minute wheels list values from 0, so each written value is the item
			// index.
			String strData = y + "-" + m + "-" + d + " " + h + ":" + mm + ":00";
			et_endTime.setText(strData);
		}
	}

	/**
	 * Adapter for numeric wheels.
	 */
	@SuppressLint("ResourceAsColor")
	private class DateNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;

		// Current value
		int currentValue;

		public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(16);
			setTextColor(R.color.blue);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public CharSequence getItemText(int index) {
			currentItem = index;
			return super.getItemText(index);
		}
	}

	/**** 获取地图查询的结果数据 *****/
	class GetDataThread implements Runnable {
		@SuppressWarnings("all")
		public void run() {
			if (!isExit) {
				try {
					if (StringsUtil.isNotEmpty(terminalNo)) {
						endTime = et_endTime.getText().toString();
						String startTime = DateUtil.dateToString(DateUtil.diff3Hours(endTime));
						JSONObject jObj = new JSONObject();
						jObj.put("method", "getGpsList");
						JSONObject params = new JSONObject();
						params.put("terminalNo", terminalNo);
						params.put("startTime", startTime);
						params.put("endTime", endTime);
						params.put("userId", CommonShare.getUserName(mContext));
						jObj.put("parameters", params);
						String result = HttpUtil.postRequest(jObj.toString());
						if (result != null && !result.equals("")) {
							JSONObject jsonObj = new JSONObject(result);
							String status = jsonObj.getString("status");
							stopProgressDialog();
							if (status.equals("3")) {
								// The map itself changes only on the main thread, through mHandler.
								mHandler.sendEmptyMessage(4);
								JSONArray dataArry = jsonObj.getJSONArray("dataArry");
								LatLng latLng;
								points = new ArrayList<LatLng>();
								// At most 2 entries count as no track: a toast (message 3), then
								// showContrail is reset and the markers are redrawn (message 6).
								if (dataArry != null && dataArry.length() > 2) {
									for (int i = 0; i < dataArry.length(); i++) {
										JSONObject json = dataArry.getJSONObject(i);
										if (json != null) {
											String latitude = json.getString("latitude");
											String longitude = json.getString("longitude");
											if (StringsUtil.isNotEmpty(latitude) && !latitude.equals("0.000000")
													&& !longitude.equals("0.000000")
													&& StringsUtil.isNotEmpty(longitude)) {
												latLng = convertCoordinate(longitude, latitude);
												points.add(latLng);
												// Start and stop markers are added only when the
												// first or last entry itself has valid coordinates.
												// For example, with 5 entries where entry 0 has
												// latitude "0.000000", there is no start marker and
												// points holds 4 entries.
												if (i == 0) {
													BitmapDescriptor startBitmap = BitmapDescriptorFactory
															.fromResource(R.drawable.map_icon_start);
													LatLng startLatLng = convertCoordinate(longitude, latitude);
													OverlayOptions startOption = new MarkerOptions()
															.position(startLatLng).icon(startBitmap);
													mHandler.obtainMessage(5, startOption).sendToTarget();
												} else if (i == dataArry.length() - 1) {
													BitmapDescriptor stopBitmap = BitmapDescriptorFactory
															.fromResource(R.drawable.map_icon_stop);
													LatLng stopLatLng = convertCoordinate(longitude, latitude);
													OverlayOptions stopOption = new MarkerOptions()
															.position(stopLatLng).icon(stopBitmap);
													mHandler.obtainMessage(5, stopOption).sendToTarget();
												}
											}
										}
									}
									// 描点
									mHandler.sendEmptyMessage(0);
								} else {
									// 没有数据
									mHandler.sendEmptyMessage(3);
									// 显示当前设备所在的位置
									showContrail = false;
									mHandler.sendEmptyMessage(6);
								}
							} else if (status.equals("4")) {
								stopProgressDialog();
								mHandler.sendEmptyMessage(1);
							} else {
								stopProgressDialog();
								mHandler.sendEmptyMessage(2);
							}
						} else {
							stopProgressDialog();
						}
					} else {
						stopProgressDialog();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					stopProgressDialog();
				} catch (Exception e) {
					e.printStackTrace();
					stopProgressDialog();
				}
			}
		}
	};

	/**** 请求设备GPS位置 *****************/
	class GetGpsThread implements Runnable {
		public void run() {
			try {
				if (StringsUtil.isNotEmpty(terminalNo)) {
					SocketManager.getInstance(LocationActivity.this).getGps(terminalNo);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	/** 轨迹查询结果的界面处理 */
	private static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				Toast.makeText(mContext, R.string.common_msg_fail, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(mContext, R.string.common_msg_NoneAuthority, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast t = Toast.makeText(mContext, R.string.location_msg_nocontrai, Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 100);
				t.show();
				break;
			case 4:
				mBaiduMap.clear();
				break;
			case 5:
				mBaiduMap.addOverlay((OverlayOptions) msg.obj);
				break;
			case 6:
				((LocationActivity) mContext).refreshMark();
				break;
			case 0:
				// The track is drawn 10 wide, and only when points holds at least one entry.
				if (points != null && points.size() != 0) {
					OverlayOptions polylineOption = new PolylineOptions().width(10)
					// 设置颜色
							.color(Color.parseColor("#516dfd"))
							// 设置点
							.points(points);
					// 生成polyline
					mBaiduMap.addOverlay(polylineOption);
				}
				break;
			default:
				break;
			}
		}
	};

	/** 启动提示 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = DialogCommonLoading.createDialog(this);
			progressDialog.setMessage("正在查询...");
		}
		progressDialog.show();
	}

	/** 停止提示 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/** 启动 GPS的实时刷新 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Constant.BROADCAST_ACTION_GPS)) {
				Bundle bundle = intent.getBundleExtra(Constant.BROADCAST_VALUE_BUNDLE);
				if (bundle != null && bundle.getInt(Constant.BROADCAST_VALUE_RESULT) == Constant.BROADCAST_RESULT_GETSUCCESS) {
					String longitude = CommonShare.getLongitude(LocationActivity.this, terminalNo);
					String latitude = CommonShare.getLatitude(LocationActivity.this, terminalNo);
					if (StringsUtil.isNotEmpty(longitude) && !longitude.equals("0.000000")
							&& StringsUtil.isNotEmpty(latitude) && !latitude.equals("0.000000")) {
						desLatLng = convertCoordinate(longitude, latitude);
						if (mZoomControlView != null) {
							mZoomControlView.setDesLatLng(desLatLng);
						}
					}
					refreshMark();
				}
			}
		}
	};

	/**
	 * 实现实位回调监听
	 * */
	public class MyLocationListener implements BDLocationListener {
		/**
		 * Ignores fixes while paused or destroyed, and fixes where either coordinate is exactly
		 * 0.0. The phone's fix centers the map only when there is no device position and the map
		 * has not been centered yet; every accepted fix redraws the markers.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || isExit) {
				return;
			}
			if (location != null && !isExit && 0.0d != location.getLatitude() && 0.0d != location.getLongitude()) {
				currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
				if (noCar && first) {
					// 定义地图状态
					MapStatus mMapStatus = new MapStatus.Builder().target(currentLatLng).zoom(15).build();
					// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
					MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
					// 改变地图状态
					mBaiduMap.setMapStatus(mMapStatusUpdate);
					mZoomControlView.setDesLatLng(currentLatLng);
					mZoomControlView.setNocar(true);
					first = false;
				}
				refreshMark();
			}
		}
	}
}
