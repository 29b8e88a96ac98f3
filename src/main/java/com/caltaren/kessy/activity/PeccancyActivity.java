/*
 * Shows totals of traffic violations for the user's saved car: the count of unhandled records, the
 * points deducted (分) and the fines (元). onCreate sizes every block as a fraction of
 * Constant.DISPLAY_WIDTH or DISPLAY_HEIGHT, then shows either an add button or the saved plate and
 * brand. onResume recounts the totals from locally stored records. The refresh button fetches
 * fresh records through HttpUtil.getPecenacy on a worker thread, which saves them and posts a
 * numbered message that mHandler handles on the UI thread. The worker, initData and the handler
 * share the static totals, and the querying flag keeps a second query or a recount from
 * overlapping a running one.
 */
package com.caltaren.kessy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltaren.kessy.R;
import com.caltaren.kessy.constants.Constant;
import com.caltaren.kessy.db.entity.Peccnacy;
import com.caltaren.kessy.db.service.PeccnacyService;
import com.caltaren.kessy.utils.CommonShare;
import com.caltaren.kessy.utils.DateUtil;
import com.caltaren.kessy.utils.ExitApplication;
import com.caltaren.kessy.utils.HttpUtil;
import com.caltaren.kessy.widget.DialogCommonLoading;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PeccancyActivity extends Activity implements OnClickListener {
	/**
	 * Time in ms of the last back press that showed the exit toast. It starts at 0, so the first
	 * press always shows the toast.
	 */
	private long exitTime = 0;
	private DialogCommonLoading progressDialog = null;
	private Context mContext;
	private LinearLayout layout3;
	private LinearLayout layout5;
	private TextView peccancy_tv_num;
	private TextView peccancy_tv_result;
	private Button peccancy_btn_add;
	private Button peccancy_btn_refresh;
	private TextView peccancy_tv_unhandled;
	private AnimationDrawable animationDrawable;
	private TextView peccancy_tv_number;
	private TextView peccancy_tv_brand;
	/**
	 * Key for every per-user CommonShare read, including the reads made by the worker thread. It
	 * is set in initControls.
	 */
	private static String userId;

	/**
	 * Set in onDestroy, but QueryPecenacyThread.run checks it only once, at its start, so a thread
	 * already past that check still finishes and posts its message.
	 */
	private boolean stopThread = false;
	// True from the start of a query until its message (1, 2 or 3) is handled.
	private boolean querying = false;
	/**
	 * A 3 s timer used by refresh when no request is made. Its finish posts message 0, which stops
	 * the refresh animation.
	 */
	private MyCount myCount;

	private PeccnacyService peccnacyService;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, and the layout must be set
		// before initControls calls findViewById.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.peccancy);
		ExitApplication.getInstance().addActivity(this);
		mContext = this;
		initControls();
		setListener();
	}

	/**
	 * Each pixel size is a screen fraction rounded by adding 0.5f before the int cast. For
	 * example, a 1920 px height gives 1920 * 0.68 = 1305.6, plus 0.5 = 1306.1, which becomes 1306.
	 */
	public void initControls() {
		LinearLayout.LayoutParams layout_param1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				(int) (Constant.DISPLAY_HEIGHT * 0.68f + 0.5f));
		LinearLayout layout_top = (LinearLayout) findViewById(R.id.layout_top);
		layout_top.setLayoutParams(layout_param1);

		LinearLayout layout1 = (LinearLayout) findViewById(R.id.layout1);
		LinearLayout.LayoutParams layout_param2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layout_param2.setMargins(
				(int) (Constant.DISPLAY_WIDTH * 0.04f + 0.5f), 0,
				(int) (Constant.DISPLAY_WIDTH * 0.04f + 0.5f), 0);
		layout1.setLayoutParams(layout_param2);

		peccancy_btn_add = (Button) findViewById(R.id.peccancy_btn_add);
		layout5 = (LinearLayout) findViewById(R.id.layout5);
		peccancy_tv_number = (TextView) findViewById(R.id.peccancy_tv_number);
		peccancy_tv_brand = (TextView) findViewById(R.id.peccancy_tv_brand);
		// Must be read before the city code, number and brand below, since all of them are keyed
		// on it.
		userId = CommonShare.getUserId(this);
		// An empty city code is treated as no car set. Only in this branch does the add button get
		// its click listener, and the plate and brand block is hidden. Otherwise that block shows
		// the stored values and the add button is gone.
		if (CommonShare.getCityCode(this, userId).equals("")) {
			LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(
					(int) (Constant.DISPLAY_HEIGHT * 0.1084f + 0.5f),
					(int) (Constant.DISPLAY_HEIGHT * 0.1084f + 0.5f));
			param3.setMargins(
					(int) (Constant.DISPLAY_WIDTH * 0.074f + 0.5f),
					(int) (Constant.DISPLAY_HEIGHT * 0.0542f + 0.5f), 0,
					(int) (Constant.DISPLAY_HEIGHT * 0.0542f + 0.5f));
			peccancy_btn_add.setLayoutParams(param3);
			peccancy_btn_add.setOnClickListener(this);
			layout5.setVisibility(View.GONE);
		} else {
			LinearLayout.LayoutParams param9 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			param9.setMargins(
					(int) (Constant.DISPLAY_WIDTH * 0.034f + 0.5f),
					(int) (Constant.DISPLAY_HEIGHT * 0.0542f + 0.5f), 0,
					(int) (Constant.DISPLAY_HEIGHT * 0.0342f + 0.5f));
			layout5.setLayoutParams(param9);
			peccancy_tv_number.setText(CommonShare.getNumber(this, userId));
			peccancy_tv_brand.setText(CommonShare.getCarBrand(this, userId));
			peccancy_btn_add.setVisibility(View.GONE);
		}

		LinearLayout layout2 = (LinearLayout) findViewById(R.id.layout2);
		LinearLayout.LayoutParams layout_param3 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout_param3.setMargins(
				(int) (Constant.DISPLAY_WIDTH * 0.0417f + 0.5f),
				(int) (Constant.DISPLAY_HEIGHT * 0.0705f + 0.5f), 0, 0);
		layout2.setLayoutParams(layout_param3);

		layout3 = (LinearLayout) findViewById(R.id.layout3);
		LinearLayout.LayoutParams layout_param4 = new LinearLayout.LayoutParams(
				(int) (Constant.DISPLAY_HEIGHT * 0.163f + 0.5f),
				(int) (Constant.DISPLAY_HEIGHT * 0.163f + 0.5f));
		layout_param4.setMargins(0, 0,
				(int) (Constant.DISPLAY_WIDTH * 0.047f + 0.5f), 0);
		layout3.setLayoutParams(layout_param4);
		peccancy_tv_result = (TextView) findViewById(R.id.peccancy_tv_result);
		LinearLayout.LayoutParams param6 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param6.setMargins(
				(int) (Constant.DISPLAY_WIDTH * 0.0417f + 0.5f),
				(int) (Constant.DISPLAY_HEIGHT * 0.062f + 0.5f), 0, 0);
		peccancy_tv_result.setLayoutParams(param6);

		peccancy_btn_refresh = (Button) findViewById(R.id.peccancy_btn_refresh);
		LinearLayout.LayoutParams param7 = new LinearLayout.LayoutParams(
				(int) (Constant.DISPLAY_WIDTH * 0.2378f + 0.5f),
				(int) (Constant.DISPLAY_WIDTH * 0.2378f + 0.5f));
		param7.setMargins(0, 0,
				(int) (Constant.DISPLAY_WIDTH * 0.09259f + 0.5f), 0);
		peccancy_btn_refresh.setLayoutParams(param7);

		LinearLayout layout4 = (LinearLayout) findViewById(R.id.layout4);
		LinearLayout.LayoutParams layout_param5 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The negative top margin pulls layout4 up over the view above it. With a 1920 px height,
		// 115.2 + 0.5 becomes 115, so the margin is -115.
		layout_param5.setMargins(0,
				-(int) (Constant.DISPLAY_HEIGHT * 0.06f + 0.5f), 0, 0);
		layout_param5.gravity = Gravity.RIGHT;
		layout4.setOrientation(LinearLayout.VERTICAL);
		layout4.setLayoutParams(layout_param5);
		peccancy_tv_num = (TextView) findViewById(R.id.peccancy_tv_num);
		peccancy_tv_unhandled = (TextView) findViewById(R.id.peccancy_tv_unhandled);

		// The timer runs 3000 ms with 1000 ms ticks. onTick is empty, so only onFinish has an
		// effect.
		myCount = new MyCount(3000, 1000);
	}

	/**
	 * peccancy_btn_add is not registered here; it gets its listener in initControls.
	 */
	public void setListener() {
		peccancy_tv_result.setOnClickListener(this);
		peccancy_btn_refresh.setOnClickListener(this);
		peccancy_tv_number.setOnClickListener(this);
		peccancy_tv_brand.setOnClickListener(this);
		peccancy_tv_num.setOnClickListener(this);
		layout3.setOnClickListener(this);
		peccancy_tv_unhandled.setOnClickListener(this);
	}

	/**
	 * Rebuilds the totals from local storage for the stored plate number, using the records
	 * returned by findAll(0, 50, number). unhandledNum counts entries whose handled flag is 0. If
	 * the number is empty or no records come back, the two TextViews keep their previous text.
	 * While a query runs the totals are its own, and its message shows them.
	 */
	public void initData() {
		if (querying) {
			return;
		}
		unhandledNum = 0;
		totalFen = 0;
		totalMoney = 0;

		// QueryPecenacyThread uses this field, so it must be assigned here, on the first onResume,
		// before any refresh can start a query.
		peccnacyService = new PeccnacyService(this);

		if (!CommonShare.getNumber(this, userId).equals("")) {
			List<Peccnacy> lists = peccnacyService.findAll(0, 50,
					CommonShare.getNumber(this, userId));
			if (lists != null && lists.size() != 0) {
				for (Peccnacy temp : lists) {
					if (temp != null) {
						if (temp.getHandled() == 0) {
							unhandledNum++;
						}
						if (temp.getFen() != null) {
							totalFen += temp.getFen();
						}
						if (temp.getMoney() != null) {
							totalMoney += temp.getMoney();
						}
					}
				}

				// The views change only when at least one record was found; an empty result leaves
				// the old text in place.
				peccancy_tv_num.setText(String.valueOf(unhandledNum));
				peccancy_tv_result.setText("违章共扣" + totalFen
						+ "分,罚款" + totalMoney + "元");
			}
		}
	}

	/**
	 * Runs again each time the screen returns to the front, for example after the record or car
	 * screen closes, so the totals follow the stored records.
	 */
	protected void onResume() {
		super.onResume();
		initData();
	}

	/**
	 * Flags the worker to stop, dismisses the dialog and removes this activity from the
	 * ExitApplication list.
	 */
	protected void onDestroy() {
		super.onDestroy();
		stopThread = true;
		stopProgressDialog();
		ExitApplication.getInstance().finishActivity(this);
	}

	/**
	 * Reuses the dialog until stopProgressDialog clears the field. A second stop does nothing
	 * because the field is then null.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = DialogCommonLoading.createDialog(this);
			progressDialog.setMessage("请稍候...");
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Two back presses within 2000 ms exit the app. For example, a press at 10000 shows the toast
	 * and sets exitTime to 10000. A press at 11500 (1500 ms later) exits, while a press at 12500
	 * (2500 ms later) shows the toast again. False is returned for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(PeccancyActivity.this, R.string.common_onkey_exit,
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				ExitApplication.getInstance().exit(this);
			}
		}

		return false;
	}

	/**
	 * Three targets open the car screen, four open the record list, and the refresh button starts
	 * a refresh.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout3:
			queryPeccRecord();
			break;
		case R.id.peccancy_btn_add:
			addCar();
			break;
		case R.id.peccancy_tv_number:
			addCar();
			break;
		case R.id.peccancy_tv_brand:
			addCar();
			break;
		case R.id.peccancy_tv_num:
			queryPeccRecord();
			break;
		case R.id.peccancy_tv_unhandled:
			queryPeccRecord();
			break;
		case R.id.peccancy_tv_result:
			queryPeccRecord();
			break;
		case R.id.peccancy_btn_refresh:
			refresh();
			break;
		}
	}

	/**
	 * Unless a query runs, the refresh animation starts here. Only a handler message stops it.
	 * With no car set, or a refresh inside Constant.refreshTime milliseconds, only the 3 s timer
	 * runs and no request is made.
	 */
	public void refresh() {
		// A tap while a query runs (its dialog cancelled) is answered by that query; a second one
		// would count and save the records twice.
		if (querying) {
			return;
		}
		animationDrawable = (AnimationDrawable) peccancy_btn_refresh
				.getBackground();
		animationDrawable.start();

		// Read here on the UI thread to choose the path; the worker reads them again when it runs.
		String number = CommonShare.getNumber(mContext, userId);
		String cityCode = CommonShare.getCityCode(mContext, userId);
		if (number.equals("") || cityCode.equals("")) {
			myCount.start();
		} else {
			// The stored time has the form "yyyy-MM-dd HH:mm:ss". For example, a refresh 90 s ago
			// gives a difference of 90000, and a request is made only if that exceeds
			// Constant.refreshTime.
			String refreshTimeStr = CommonShare.getRefreshTime(this, userId);
			if (!refreshTimeStr.equals("")) {
				long currTime = DateUtil.getMillis(new Date());
				long refreshTime = DateUtil.getMillis(DateUtil.strToDate(
						refreshTimeStr, "yyyy-MM-dd HH:mm:ss"));
				long difference = currTime - refreshTime;
				if (difference > Constant.refreshTime) {
					startProgressDialog();
					// Stored records are deleted by the query thread on an error_code "0" reply
					// only, so a failed refresh keeps them for initData to recount.
					querying = true;
					Thread thread = new Thread(new QueryPecenacyThread());
					thread.start();
				} else {
					myCount.start();
				}
			} else {
				// No stored refresh time means no query has ever succeeded, so the request is made
				// at once.
				startProgressDialog();
				querying = true;
				Thread thread = new Thread(new QueryPecenacyThread());
				thread.start();
			}
		}
	}

	/**
	 * The result comes back to onActivityResult when the car screen finishes.
	 */
	public void addCar() {
		Intent intent = new Intent(PeccancyActivity.this,
				PeccancyCarActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * No result is expected; onResume recounts the totals when this screen returns.
	 */
	public void queryPeccRecord() {
		Intent intent = new Intent(PeccancyActivity.this,
				PeccnacyRecordActivity.class);
		startActivity(intent);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		// The car screen answers RESULT_OK with "number" and "brand" extras. The request code is not
		// checked.
		if (RESULT_OK == resultCode) {
			String number = result.getExtras().getString("number");
			peccancy_tv_number.setText(number);

			String brand = result.getExtras().getString("brand");
			peccancy_tv_brand.setText(brand);

			// Swaps the add button for the plate and brand block, as the else branch of
			// initControls does.
			peccancy_btn_add.setVisibility(View.GONE);
			layout5.setVisibility(View.VISIBLE);
		}

		super.onActivityResult(requestCode, resultCode, result);
	}

	/**
	 * Runs off the UI thread and reads plate, city, class and engine numbers again at run time.
	 * An error_code "0" reply replaces the stored records and restarts the totals, so an empty list
	 * shows 0. Any other error_code ends in message 2, with no refresh time stamped.
	 */
	class QueryPecenacyThread implements Runnable {

		public void run() {
			if (stopThread) {
				return;
			}
			try {
				String number = CommonShare.getNumber(mContext, userId);
				String cityCode = CommonShare.getCityCode(mContext, userId);
				String classNo = CommonShare.getClassNo(mContext, userId);
				String engineNo = CommonShare.getEngineNo(mContext, userId);
				if (number.equals("") || cityCode.equals("")) {
					return;
				}
				String result = HttpUtil.getPecenacy(cityCode, number, classNo,
						engineNo);
				if (result != null && !result.equals("")) {
					JSONObject jsonObj = new JSONObject(result);
					// A missing error_code throws JSONException, which the catch below turns into
					// message 2.
					String error_code = jsonObj.getString("error_code");
					if (error_code.equals("0")) {
						unhandledNum = 0;
						totalFen = 0;
						totalMoney = 0;
						// The stored records are cleared before the new list is saved. If a later
						// parse throws, the records saved so far remain and message 2 is sent.
						peccnacyService.deleteAll();
						JSONObject jsobData = jsonObj.getJSONObject("result");
						if (jsobData != null) {
							JSONArray peccArray = jsobData.getJSONArray("lists");
							if (peccArray != null && peccArray.length() != 0) {
								for (int i = 0; i < peccArray.length(); i++) {
									JSONObject jsonPecc = peccArray
											.getJSONObject(i);
									if (jsonPecc != null) {
										Peccnacy peccnacy = new Peccnacy();
										peccnacy.setNumber(number);
										peccnacy.setDate(jsonPecc
												.getString("date"));
										peccnacy.setAct(jsonPecc
												.getString("act"));
										// An empty fen string counts as 0. A non-numeric one
										// throws NumberFormatException, which ends in message 2.
										// For example, "" gives 0 and "3" gives 3.
										int fen = 0;
										String fenStr = jsonPecc
												.getString("fen");
										if (!fenStr.equals("")) {
											fen = Integer.parseInt(fenStr);
										}
										peccnacy.setFen(fen);

										int money = 0;
										String moneyStr = jsonPecc
												.getString("money");
										if (!moneyStr.equals("")) {
											money = Integer
													.parseInt(moneyStr);
										}
										peccnacy.setMoney(money);

										// getInt accepts a number or a numeric string, and throws
										// if the key is missing.
										int handled = jsonPecc
												.getInt("handled");
										peccnacy.setHandled(handled);

										peccnacy.setArea(jsonPecc
												.getString("area"));

										// The totals are built in the same pass that saves each
										// record, so they match what initData would later count
										// from storage.
										totalFen += fen;
										totalMoney += money;
										if (handled == 0) {
											unhandledNum++;
										}

										peccnacyService.save(peccnacy);
									}
								}
							}
						}
					}
					// Message codes: 0 means the timer ended, 1 an empty or null response, 2 an
					// exception or a non-"0" error_code, 3 a finished query.
					stopProgressDialog();
					// The dialog is dismissed before the message is posted, so the handler runs
					// with the dialog already gone.
					mHandler.sendEmptyMessage(error_code.equals("0") ? 3 : 2);
				} else {
					stopProgressDialog();
					mHandler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				stopProgressDialog();
				mHandler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * These totals are shared: the worker and initData write them, and handler case 3 displays
	 * them. initData skips its reset while querying is true, so a running query's totals survive.
	 */
	private static int unhandledNum = 0;
	private static int totalFen = 0;
	private static int totalMoney = 0;

	/**
	 * Created on the UI thread with no Looper argument, so it binds to the main looper. The worker
	 * therefore posts messages here instead of touching views itself.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only the timer path posts 0. No query was started on that path, so querying is left
			// alone.
			case 0:
				animationDrawable.stop();
				break;
			case 1:
				querying = false;
				animationDrawable.stop();
				Toast.makeText(mContext, R.string.common_msg_connouttime,
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				querying = false;
				animationDrawable.stop();
				Toast.makeText(mContext, R.string.common_msg_operateFail,
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				querying = false;
				animationDrawable.stop();
				peccancy_tv_num.setText(String.valueOf(unhandledNum));
				peccancy_tv_result.setText("违章共扣" + totalFen
						+ "分,罚款" + totalMoney + "元");

				// A refresh time is stamped only on success. refresh compares the next tap against
				// this stamp.
				CommonShare.setRefreshTime(mContext,
						DateUtil.dateToString(new Date()), userId);
				break;
			}
		}
	};

	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Posts message 0 rather than stopping the animation directly, so all stops go through
			// the same handler.
			mHandler.sendEmptyMessage(0);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

	}
}
