/*
 * Shows a car terminal's speed history as a line chart, its recent operation log, its start count
 * and its battery voltage. Each onResume runs initData, which shows the stored start count and
 * voltage, asks SocketManager for fresh values and starts DownloadDataThread. The thread saves new
 * speed points and log rows from the server into the local database, then sends mHandler a result
 * code. The handler runs on the main thread and redraws the chart and the list from the database
 * for every known code, so stored data still shows when the download fails. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, refreshes the voltage and start-count
 * labels.
 */
package com.caltaren.kessy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltaren.kessy.R;
import com.caltaren.kessy.adapter.OperateLogAdapter;
import com.caltaren.kessy.constants.Constant;
import com.caltaren.kessy.db.entity.OperateLog;
import com.caltaren.kessy.db.entity.TerminalData;
import com.caltaren.kessy.db.service.OperateLogService;
import com.caltaren.kessy.db.service.TerminalDataService;
import com.caltaren.kessy.network.SocketManager;
import com.caltaren.kessy.utils.CommonShare;
import com.caltaren.kessy.utils.DateUtil;
import com.caltaren.kessy.utils.ExitApplication;
import com.caltaren.kessy.utils.HttpUtil;
import com.caltaren.kessy.utils.StringsUtil;
import com.caltaren.kessy.widget.DialogCommonLoading;
import com.caltaren.kessy.widget.PullDownView;
import com.caltaren.kessy.widget.ScrollOverListView;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends Activity {
	private static final String TAG = "ReportActivity";
	// 记录上次按返回键的时间
	private long exitTime = 0;
	// 记录GPS的最大行驶速度
	private double maxSpeed = 0.0;
	// 折线图的X轴
	private String xTitle = "";
	// 当前的终端号
	private String terminalNo;
	/**
	 * This instance, set in onCreate. The handler, the receiver and the download thread read it
	 * instead of the outer activity.
	 */
	private Context mContext;

	// 汽车信息相关业务
	private TerminalDataService terminalDataService;

	private OperateLogService operateLogService;
	private OperateLogAdapter operateLogAdapter;

	private TextView report_tv_maxSpeed;
	private TextView report_tv_startNum;
	private TextView report_tv_voltage;
	private PullDownView pullDownView;
	private ScrollOverListView listView;

	/**
	 * Created lazily by startProgressDialog and set back to null by stopProgressDialog, so the
	 * next show after a stop builds a new dialog.
	 */
	private DialogCommonLoading progressDialog = null;
	// True from the start of a download until the handler takes its message.
	private boolean downloading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.report);
		ExitApplication.getInstance().addActivity(this);
		// Must be set before initControls and before onResume starts a download, because the
		// receiver, the handler and the thread all read it.
		mContext = this;
		initControls();
	}

	public void initControls() {
		report_tv_maxSpeed = (TextView) findViewById(R.id.report_tv_maxSpeed);
		report_tv_startNum = (TextView) findViewById(R.id.report_tv_startNum);
		report_tv_voltage = (TextView) findViewById(R.id.report_tv_voltage);

		pullDownView = (PullDownView) findViewById(R.id.list_operateLog);
		// 设置是都自动加载更多(滚动到底部自动加载更多)
		pullDownView.enableAutoFetchMore(false, 0);
		// 设置加载更多是是否可用
		pullDownView.enableLoadMore(false);
		// 隐藏下拉刷新
		pullDownView.enablePullDown(false);
		// 设置加载完数据执行的动作
		pullDownView.notifyDidDataLoad(false);
		// Registered once per creation, and onDestroy unregisters the same receiver object, so the
		// two calls stay paired.
		registerBoradcastReceiver();
	}

	@SuppressLint("ResourceAsColor")
	public void initData() {
		// 获得当前的登录用户ID
		String userId = CommonShare.getUserId(this);
		// 获取当前用户的终端号
		terminalNo = CommonShare.getTerminalNo(this, userId);
		// Runs from onResume, so every return to this screen starts a new download thread (unless
		// the one of an earlier resume still runs) and, when it finishes, draws the chart anew.
		if (StringsUtil.isNotEmpty(terminalNo)) {
			// 显示加载进度框
			startProgressDialog();
			report_tv_startNum.setText(CommonShare.getStartNum(this, terminalNo));
			// The stored voltage is parsed as a float: "10.8" is at most 11 and turns red, while
			// "12.4" keeps the common text color; an empty value also keeps the common color.
			String voltage= CommonShare.getVoltage(this, terminalNo);
			// 电压不高于11V时用红色显示, otherwise in the label's own color
			if(StringsUtil.isNotEmpty(voltage) && Float.parseFloat(voltage)<=11){
				report_tv_voltage.setTextColor(getResources().getColor(R.color.red));
			}else{
				report_tv_voltage.setTextColor(getResources().getColor(R.color.common_textcolor));
			}
			report_tv_voltage.setText(voltage);

			try {
				// Only the request is made here; the labels change when the matching broadcast
				// arrives. An IOException is printed, and the labels keep the stored values.
				SocketManager.getInstance(mContext).getVoltageAndStartCount(terminalNo);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, R.string.common_msg_nocar, Toast.LENGTH_SHORT)
					.show();
		}
		// 初始化汽车信息相关业务
		terminalDataService = new TerminalDataService(this);
		// Both services are built anew on each resume before the thread starts, and the thread and
		// the handler's redraw use these instances.
		operateLogService = new OperateLogService(this);
		// 启动下载线程
		if (!downloading) {
			// Set before the thread starts and cleared only in mHandler, so a resume during a
			// running download starts no second one; the flag is read and written only on the main
			// thread.
			downloading = true;
			Thread th = new Thread(new DownloadDataThread());
			th.start();
		}
	}

	/**
	 * 绑定终端日志到页面
	 */
	public void showOperateLog() {
		List<OperateLog> lstOperateLog = new ArrayList<OperateLog>();
		if (StringsUtil.isNotEmpty(terminalNo)) {
			// Reads at most 20 log rows from offset 0 for this terminal; with no terminal the list
			// stays empty.
			lstOperateLog = operateLogService.findAll(0, 20, terminalNo);
		}
		// A new adapter replaces the old one on each call, so the list shows the database as it
		// was when the handler message arrived.
		operateLogAdapter = new OperateLogAdapter(this, lstOperateLog);
		listView = pullDownView.getListView();
		listView.setAdapter(operateLogAdapter);
	}
	/**
	 * 绘制折线图
	 */
	public void createLineChart() {
		// 获取获取折线图View
		GraphicalView mChartView = ChartFactory
				.getLineChartView(ReportActivity.this, buildDataset(),
						getRenderer());
		// Java evaluates the arguments of the call above left to right, so buildDataset sets
		// maxSpeed and xTitle before getRenderer reads them for the Y maximum and the X title.
		mChartView.setBackgroundColor(Color.BLACK);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_report);
		// The chart of an earlier resume gives way to this one.
		layout.removeAllViews();
		layout.addView(mChartView);
	}

	/**
	 * 构建折线图的车速数据
	 */
	protected XYMultipleSeriesDataset buildDataset() {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		List<TerminalData> lstTerminalData = new ArrayList<TerminalData>();
		if (StringsUtil.isNotEmpty(terminalNo)) {
			// Up to 50 speed rows from offset 0, in the order the service returns them; the first
			// and last of them give the X title.
			lstTerminalData = terminalDataService
					.findAll(0, 50, terminalNo);
		}
		TimeSeries series = new TimeSeries("");
		if (lstTerminalData != null && lstTerminalData.size() != 0) {
			// X values are positions, not times: three non-null rows plot at x 0, 1 and 2, and a
			// null row is skipped without using up a position.
			int i = 0;
			for (TerminalData item : lstTerminalData) {
				if (item != null) {
					series.add(i++, item.getSpeed());
					// 设置最大速度
					if (maxSpeed < item.getSpeed()) {
						// maxSpeed is a field that is never reset, so it holds the highest speed
						// seen by any build since creation, not only in this batch.
						maxSpeed = item.getSpeed();
					}
				}
			}
			// 设置X轴的起始时期和终止时间
			String startTime = DateUtil.dateToString(DateUtil.strToDate(
					lstTerminalData.get(0).getCreateTime(),
					"yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm");
			// Times arrive as yyyy-MM-dd HH:mm:ss and are shortened to MM-dd HH:mm; one row gives
			// a title with only its start time, while two or more give start to end.
			if (lstTerminalData.size() > 1) {
				String endTime = DateUtil.dateToString(DateUtil.strToDate(
						lstTerminalData.get(lstTerminalData.size() - 1)
								.getCreateTime(), "yyyy-MM-dd HH:mm:ss"),
						"MM-dd HH:mm");
				xTitle = "时间:" + startTime + "至" + endTime;
			} else {
				xTitle = "时间:" + startTime;
			}
			// The label and xTitle change only when rows exist; with none they keep their earlier
			// values and an empty series is added.
			report_tv_maxSpeed.setText(String.valueOf(maxSpeed));
		}
		dataset.addSeries(series);
		return dataset;
	}

	/**
	 * 设置折线图属性
	 */
	private XYMultipleSeriesRenderer getRenderer() {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setShowGridX(true);
		renderer.setLegendHeight(40);// 图例高度
		// 坐标轴标题字体大小
		renderer.setAxisTitleTextSize(30);

		// x轴上显示的坐标刻度字体
		renderer.setLabelsTextSize(30);
		// 图例字体大小
		renderer.setLegendTextSize(30);

		// 设置点的大小
		renderer.setPointSize(5);
		// Y轴的最小值
		renderer.setYAxisMin(0);
		// maxSpeed stays 0.0 until a positive speed is seen, and then the axis falls back to 160;
		// otherwise it ends at the highest speed, so the top point sits on the top edge.
		if (maxSpeed != 0.0) {
			renderer.setYAxisMax(maxSpeed);
		} else {
			renderer.setYAxisMax(160);
		}
		renderer.setYLabels(10);
		// achartengine reads the margins as top, left, bottom, right, in pixels.
		renderer.setMargins(new int[] { 50, 80, 50, 30 });

		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setPointStyle(PointStyle.CIRCLE);
		r.setColor(Color.WHITE);
		r.setFillPoints(true);// 设置值点是否实心
		r.setChartValuesTextSize(25);

		// Alpha 0 makes the margin area fully transparent.
		renderer.setMarginsColor(Color.argb(0, 243, 243, 243));
		renderer.addSeriesRenderer(r);

		renderer.setAxesColor(Color.WHITE);
		renderer.setLabelsColor(Color.parseColor("#bbd2f2"));
		renderer.setXTitle(xTitle);
		renderer.setYTitle("车速" + "(km/h)");
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.parseColor("#1b81de"));
		renderer.setZoomButtonsVisible(false);
		// 禁止拖动
		renderer.setPanEnabled(false, false);

		// 显示图表的值
		int length = renderer.getSeriesRendererCount();
		// Only one series renderer is added above, so this loop turns on value labels for that
		// single line.
		for (int i = 0; i < length; i++) {
			SimpleSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(i);
			seriesRenderer.setDisplayChartValues(true);
		}
		return renderer;
	}

	/**
	 * 注册广播
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constant.BROADCAST_ACTION_REPORT);
		// 注册广播
		registerReceiver(receiver, myIntentFilter);
	}

	@SuppressLint("ResourceAsColor")
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@SuppressLint("ResourceAsColor")
		@Override
		public void onReceive(Context context, Intent intent) {
			// The values come from CommonShare, not from the intent; the bundle only carries which
			// value changed, and codes other than the two handled here leave the labels as they
			// are.
			if (intent.getAction().equals(Constant.BROADCAST_ACTION_REPORT)) {
				Bundle b = intent.getBundleExtra(Constant.BROADCAST_VALUE_BUNDLE);
				if (b != null) {
					int res_code = b.getInt(Constant.BROADCAST_VALUE_RESULT);
					// 108: 电压结果，107: 启动次数结果
					if (res_code == Constant.BROADCAST_RESULT_GETVOLTAGESUCCESS) {
						// Uses the same 11 V rule as initData, so a voltage that drops to 11 or
						// below turns red as soon as it is reported.
						String voltage= CommonShare.getVoltage(mContext, terminalNo);
						if(StringsUtil.isNotEmpty(voltage) && Float.parseFloat(voltage)<=11){
							report_tv_voltage.setTextColor(getResources().getColor(R.color.red));
						}else{
							report_tv_voltage.setTextColor(getResources().getColor(R.color.common_textcolor));
						}
						report_tv_voltage.setText(voltage);
					} else if (res_code == Constant.BROADCAST_RESULT_GETSTARTNUMSUCCESS) {
						report_tv_startNum.setText(CommonShare.getStartNum(mContext, terminalNo));
					} 
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two back presses within 2000 ms exit the app. Because exitTime starts at 0, the
			// first press always shows the hint and records the time.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, R.string.common_onkey_exit,
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				ExitApplication.getInstance().exit(this);
			}
		}
		// Returns false for every key, including back, so no key is marked as consumed here.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a dialog shown for a running download from outliving the activity.
		stopProgressDialog();
		unregisterReceiver(receiver);
		ExitApplication.getInstance().finishActivity(this);
	}

	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = DialogCommonLoading.createDialog(this);
			progressDialog.setMessage("正在加载数据...");
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	// 0: 数据错误，1: 失败，2: 连接超时，3: 成功，4: 无权限
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message ends a download.
			downloading = false;
			// The thread sends 0 on any exception, 1 for an unknown status, 2 for an empty reply,
			// 3 on success or when no terminal is set, and 4 for status 4; only 3 shows no toast.
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext, R.string.common_msg_getdatafail,
						Toast.LENGTH_SHORT).show();
				createLineChart();
				showOperateLog();
				break;
			case 1:
				Toast.makeText(mContext, R.string.common_msg_fail,
						Toast.LENGTH_SHORT).show();
				createLineChart();
				showOperateLog();
				break;
			case 2:
				Toast.makeText(mContext, R.string.common_msg_connouttime,
						Toast.LENGTH_SHORT).show();
				createLineChart();
				showOperateLog();
				break;
			case 3:
				createLineChart();
				showOperateLog();
				break;
			case 4:
				Toast.makeText(mContext, R.string.common_msg_NoneAuthority,
						Toast.LENGTH_SHORT).show();
				createLineChart();
				showOperateLog();
				break;
			// Unknown codes clear the flag but redraw nothing.
			default:
				break;
			}
		}
	};

	/**
	 * 下载终端数据，存入到数据库并显示到UI
	 */
	class DownloadDataThread implements Runnable {
		@Override
		public void run() {
			try {
				// With no terminal nothing is requested, and code 3 redraws the empty chart and
				// list.
				if (StringsUtil.isNotEmpty(terminalNo)) {
					// 请求参数的JSON拼接
					JSONObject jObj = new JSONObject();
					// The body is {"method":"getSpeed","parameters":{terminalNo, userId,
					// updateDatetime}}; userId is filled from the stored user name, and
					// updateDatetime from the time saved by the last successful download for this
					// terminal.
					jObj.put("method", "getSpeed");
					JSONObject params = new JSONObject();
					params.put("terminalNo", terminalNo);
					params.put("userId",
							CommonShare.getUserName(mContext));
					// 获取当前车辆的最后更新时间戳
					params.put("updateDatetime", CommonShare.getUpdateTime(
							ReportActivity.this, terminalNo));
					jObj.put("parameters", params);
					// 发送请求，返回Json字符串
					String result = HttpUtil.postRequest(jObj.toString());
					if (StringsUtil.isNotEmpty(result)) {
						JSONObject jsonObj = new JSONObject(result);
						// status is compared as a string: "3" saves data, "4" ends with code 4,
						// and anything else ends with code 1; a missing status key throws
						// JSONException and ends with code 0.
						String status = jsonObj.getString("status");
						// 当前用户权限操作该车辆
						if (status.equals("3")) {
							// 服务器返回新的时间就更新本地存储的时间
							String updateDatetime = jsonObj
									.getString("updateDatetime");
							// Saved before either array is parsed; rows saved before a later
							// exception stay in the database.
							CommonShare.setUpdateTime(ReportActivity.this,
									terminalNo, updateDatetime);
							// 下载GPS行驶数据
							JSONArray dataArry = jsonObj
									.getJSONArray("dataArry");
							if (dataArry != null && dataArry.length() != 0) {
								for (int i = 0; i < dataArry.length(); i++) {
									JSONObject json = dataArry
											.getJSONObject(i);
									if (json != null) {
										TerminalData terminalData = new TerminalData();
										terminalData.setTerminalNo(terminalNo);
										String createTime = json
												.getString("createTime");
										String speed = json
												.getString("speed");
										// A row with an empty speed or createTime is dropped;
										// otherwise speed is parsed as a double, and a non-numeric
										// value throws NumberFormatException, which is caught
										// below as code 0.
										if (!speed.equals("")
												&& !createTime.equals("")) {
											terminalData
													.setCreateTime(json
															.getString("createTime"));
											terminalData
													.setSpeed(Double
															.valueOf(json
																	.getString("speed")));
											terminalDataService
													.save(terminalData);
										}
									}
								}
							}
							// 下载终端操作日志
							JSONArray logArry = jsonObj
									.getJSONArray("logArry");
							if (logArry != null && logArry.length() != 0) {
								for (int i = 0; i < logArry.length(); i++) {
									JSONObject json = logArry.getJSONObject(i);
									if (json != null) {
										OperateLog operateLog = new OperateLog();
										operateLog.setTerminalNo(terminalNo);
										String createTime = json
												.getString("createTime");
										String description = json
												.getString("description");
										// type is read before the empty checks, so a missing or
										// non-integer type throws even for a row that would be
										// dropped.
										int type = json.getInt("type");
										if (!description.equals("")
												&& !createTime.equals("")) {
											// The description is stored decoded, so "a%20b" is
											// saved as "a b".
											operateLog.setCreateTime(json
													.getString("createTime"));
											operateLog.setType(type);
											// URL解码
											operateLog
													.setDescription(URLDecoder
															.decode(description,
																	"utf-8"));
											operateLogService.save(operateLog);
										}
									}
								}
							}
							stopProgressDialog();
							mHandler.sendEmptyMessage(3);
						}else if (status.equals("4")) {
							stopProgressDialog();
							mHandler.sendEmptyMessage(4);
							return;
						} else {
							stopProgressDialog();
							mHandler.sendEmptyMessage(1);
						}
					} else {
						// An empty result is reported as code 2.
						stopProgressDialog();
						// 链接超时
						mHandler.sendEmptyMessage(2);
					}
				} else {
					mHandler.sendEmptyMessage(3);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				stopProgressDialog();
				mHandler.sendEmptyMessage(0);
			} catch (Exception e) {
				e.printStackTrace();
				// Any other exception, such as NumberFormatException or the decoder's
				// UnsupportedEncodingException, also ends with code 0.
				stopProgressDialog();
				mHandler.sendEmptyMessage(0);
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(TAG, "onRestart called.");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume called.");
		// Each resume reloads the labels and may start a download; see initData.
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause called.");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop called.");
	}
}
