/*
 * Shows a traffic-violation summary for the car stored in CommonShare for the current user: the
 * unhandled count, total points (fen) and total fine (money). onActivityCreated looks up the views
 * and fills the summary from the records held by PeccnacyService. The refresh button runs
 * QueryPecenacyThread on a worker thread, which calls HttpUtil.getPecenacy, replaces the stored
 * records and sums new totals into fields it shares with mHandler. mHandler gets one of four
 * message codes and updates the views. A CountDownTimer only stops the refresh animation when
 * refresh decides not to query.
 */
package com.caltaren.kessy.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltaren.kessy.R;
import com.caltaren.kessy.activity.PeccancyCarActivity;
import com.caltaren.kessy.activity.PeccnacyRecordActivity;
import com.caltaren.kessy.constants.Constant;
import com.caltaren.kessy.db.entity.Peccnacy;
import com.caltaren.kessy.db.service.PeccnacyService;
import com.caltaren.kessy.utils.CommonShare;
import com.caltaren.kessy.utils.DateUtil;
import com.caltaren.kessy.utils.HttpUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FragmentPeccancy extends Fragment implements View.OnClickListener {

	private Activity mActivity;
	private TextView tv_number, tv_brand, tv_unhandled, tv_totalFen,
			tv_totalMoney;
	private LinearLayout layout1, layout3;
	private ImageButton btn_add, btn_refresh;
	private AnimationDrawable animationDrawable;
	/**
	 * Three-second timer built in initControls; refresh starts it when no query is made, so the
	 * icon spins briefly and then stops.
	 */
	private MyCount myCount;
	private PeccnacyService peccnacyService;
	private boolean stopThread = false;
	// True from the start of a query until its message (1, 2 or 3) is handled.
	private boolean querying = false;
	/**
	 * Written by initData and by the worker thread and read by mHandler case 3; they hold the last
	 * computed sums, not the text on screen.
	 */
	private int unhandledNum = 0;
	private int totalFen = 0;
	private int totalMoney = 0;
	private String userId;
	/**
	 * Request code passed with the car-settings Intent; onActivityResult acts only on a result
	 * that carries it.
	 */
	private int SETTING_CAR = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_news_peccancy,
				container, false);
		// Used for the view lookups in initControls and for every CommonShare, Toast and Intent
		// call, so it must be set before onActivityCreated runs.
		mActivity = getActivity();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initControls must run first: it sets userId and the TextViews that initData reads and
		// writes.
		initControls();
		initData();
		super.onActivityCreated(savedInstanceState);
	}

	public void initControls() {
		btn_add = (ImageButton) mActivity.findViewById(R.id.peccancy_btn_add);
		btn_add.setOnClickListener(this);

		tv_number = (TextView) mActivity.findViewById(R.id.peccancy_tv_number);
		tv_number.setOnClickListener(this);

		tv_brand = (TextView) mActivity.findViewById(R.id.peccancy_tv_brand);
		tv_brand.setOnClickListener(this);

		tv_unhandled = (TextView) mActivity
				.findViewById(R.id.peccancy_tv_unhandled);
		tv_unhandled.setOnClickListener(this);

		tv_totalFen = (TextView) mActivity
				.findViewById(R.id.peccancy_tv_totalFen);
		tv_totalFen.setOnClickListener(this);

		tv_totalMoney = (TextView) mActivity
				.findViewById(R.id.peccancy_tv_totalMoney);
		tv_totalMoney.setOnClickListener(this);

		TextView tv_result = (TextView) mActivity
				.findViewById(R.id.peccancy_tv_result);
		tv_result.setOnClickListener(this);

		TextView tv_peccword = (TextView) mActivity
				.findViewById(R.id.peccancy_tv_peccword);
		tv_peccword.setOnClickListener(this);

		// userId keys every CommonShare read and write in this fragment.
		userId = CommonShare.getUserId(mActivity);

		// An empty city code is taken as no car set: the car row is hidden and only the add button
		// shows.
		if (CommonShare.getCityCode(mActivity, userId).equals("")) {
			layout1 = (LinearLayout) mActivity.findViewById(R.id.news_layout1);
			layout1.setVisibility(View.GONE);
			btn_add.setVisibility(View.VISIBLE);
		} else {
			tv_number.setText(CommonShare.getNumber(mActivity, userId));
			tv_brand.setText(CommonShare.getCarBrand(mActivity, userId));
			btn_add.setVisibility(View.GONE);
		}

		// 进度
		btn_refresh = (ImageButton) mActivity
				.findViewById(R.id.peccancy_btn_refresh);
		btn_refresh.setOnClickListener(this);
		// The refresh button's drawable must be an AnimationDrawable, or this cast throws;
		// stopping it keeps the icon still until refresh starts it.
		animationDrawable = (AnimationDrawable) btn_refresh.getDrawable();
		animationDrawable.stop();

		layout3 = (LinearLayout) mActivity.findViewById(R.id.news_layout3);
		layout3.setOnClickListener(this);

		myCount = new MyCount(3000, 1000);
	}

	public void initData() {
		unhandledNum = 0;
		totalFen = 0;
		totalMoney = 0;

		peccnacyService = new PeccnacyService(mActivity);
		// Totals come from the list findAll returns for 0, 50 and the plate number; null entries
		// and null fen or money are skipped. With no plate or no records the sums reset to 0 but
		// the three TextViews keep their layout text.
		if (!CommonShare.getNumber(mActivity, userId).equals("")) {
			List<Peccnacy> lists = peccnacyService.findAll(0, 50,
					CommonShare.getNumber(mActivity, userId));
			if (lists == null || lists.size() == 0)
				return;

			for (Peccnacy temp : lists) {
				if (temp == null)
					continue;
				if (temp.getHandled() == 0)
					unhandledNum++;
				if (temp.getFen() != null)
					totalFen += temp.getFen();
				if (temp.getMoney() != null)
					totalMoney += temp.getMoney();
			}

			tv_unhandled.setText(String.valueOf(unhandledNum));
			tv_totalFen.setText(String.valueOf(totalFen));
			tv_totalMoney.setText(String.valueOf(totalMoney));
		}
	}

	@Override
	public void onClick(View v) {
		// Plate, brand and the add button open car settings; the result line, unhandled count,
		// layout3 and the violation-word label open the record list.
		switch (v.getId()) {
		case R.id.peccancy_btn_add:
			addCar();
			break;
		case R.id.peccancy_tv_number:
			addCar();
			break;
		case R.id.peccancy_tv_brand:
			addCar();
			break;
		case R.id.peccancy_tv_result:
			queryPeccRecord();
			break;
		case R.id.peccancy_tv_unhandled:
			queryPeccRecord();
			break;
		case R.id.news_layout3:
			queryPeccRecord();
			break;
		case R.id.peccancy_tv_peccword:
			queryPeccRecord();
			break;
		case R.id.peccancy_btn_refresh:
			refresh();
			break;
		default:
			break;
		}
	}

	// 刷新数据
	public void refresh() {
		// A tap while a query runs is answered by that query; a second one would count and save
		// the records twice.
		if (querying)
			return;
		// The icon spins on every accepted tap; it stops only through message 0 from myCount or
		// messages 1 to 3 from the query.
		animationDrawable.start();
		String number = CommonShare.getNumber(mActivity, userId);
		String cityCode = CommonShare.getCityCode(mActivity, userId);
		// Without a plate or a city nothing can be queried, so the icon just spins for the three
		// seconds of myCount.
		if (number.equals("") || cityCode.equals("")) {
			myCount.start();
			return;
		}
		// Empty when no query has succeeded yet, which forces a query; otherwise it is the string
		// mHandler case 3 stored.
		String refreshTimeStr = CommonShare.getRefreshTime(mActivity, userId);
		if (!refreshTimeStr.equals("")) {
			long currTime = DateUtil.getMillis(new Date());
			long refreshTime = DateUtil.getMillis(DateUtil.strToDate(
					refreshTimeStr, "yyyy-MM-dd HH:mm:ss"));
			// Example: if the stored time lies 10 000 behind the current one and
			// Constant.refreshTime is 5 000, the difference 10 000 is greater and a new query
			// starts; at 3 000 it is not, and myCount only runs the animation.
			long difference = currTime - refreshTime;
			if (difference > Constant.refreshTime) { // 如果更新时间与当前时间的差大于间隔数，则重新更新
				// 重新获取
				querying = true;
				Thread thread = new Thread(new QueryPecenacyThread());
				thread.start();
			} else {// 直接停止
				myCount.start();
				return;
			}
		} else {
			// 重新获取
			querying = true;
			Thread thread = new Thread(new QueryPecenacyThread());
			thread.start();
		}
	}

	public void addCar() {
		Intent intent = new Intent(mActivity, PeccancyCarActivity.class);
		mActivity.startActivityForResult(intent, SETTING_CAR);
	}

	// 查询车辆产生的所有违章记录
	public void queryPeccRecord() {
		Intent intent = new Intent(mActivity, PeccnacyRecordActivity.class);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		if (requestCode == SETTING_CAR) {
			if (resultCode == Activity.RESULT_OK) {
				// A RESULT_OK reply must carry extras, since getExtras() returns null otherwise
				// and this line would throw.
				String number = result.getExtras().getString("number");
				tv_number.setText(number);
				String brand = result.getExtras().getString("brand");
				tv_brand.setText(brand);
				btn_add.setVisibility(View.GONE);
				// layout1 is only looked up when no car was set at start
				if (layout1 != null)
					layout1.setVisibility(View.VISIBLE);
			}
		}
		super.onActivityResult(requestCode, resultCode, result);
	}

	/**
	 * 定义一个倒计时的内部类
	 */
	class MyCount extends CountDownTimer {
		/**
		 * millisInFuture is the whole run before onFinish and countDownInterval the gap between
		 * onTick calls; here 3000 and 1000.
		 */
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Message 0 only stops the animation; it does not touch querying, which this path
			// never sets.
			mHandler.sendEmptyMessage(0);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	// 获取违章查询信息
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// A Handler built with no Looper uses the creating thread's Looper, so messages sent from
		// QueryPecenacyThread are handled there, where the views can be changed. Codes 1, 2 and 3
		// each end a query and clear querying.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 停止刷新
				animationDrawable.stop();
				break;
			case 1:// 连接超时
				querying = false;
				animationDrawable.stop();
				Toast.makeText(mActivity, R.string.common_msg_connouttime,
						Toast.LENGTH_SHORT).show();
				break;
			case 2:// 操作失败
				querying = false;
				animationDrawable.stop();
				Toast.makeText(mActivity, R.string.common_msg_operateFail,
						Toast.LENGTH_SHORT).show();
				break;
			case 3:// 查询成功
				querying = false;
				animationDrawable.stop();
				tv_unhandled.setText(String.valueOf(unhandledNum));
				tv_totalFen.setText(String.valueOf(totalFen));
				tv_totalMoney.setText(String.valueOf(totalMoney));
				// refresh parses this string back with the pattern yyyy-MM-dd HH:mm:ss, so
				// DateUtil.dateToString must produce that form for the interval check to work.
				CommonShare.setRefreshTime(mActivity,
						DateUtil.dateToString(new Date()), userId);
				break;
			}
		};
	};

	// 查询车辆违章情况
	class QueryPecenacyThread implements Runnable {
		@Override
		public void run() {
			// stopThread is only read here; when true the run ends without sending a message.
			if (stopThread)
				return;

			try {
				String number = CommonShare.getNumber(mActivity, userId);
				String cityCode = CommonShare.getCityCode(mActivity, userId);
				String classNo = CommonShare.getClassNo(mActivity, userId);
				String engineNo = CommonShare.getEngineNo(mActivity, userId);

				if (number.equals("") || cityCode.equals(""))
					return;

				// A null or empty reply is treated as a timeout and reported with message 1.
				String result = HttpUtil.getPecenacy(cityCode, number, classNo,
						engineNo);
				if (result == null || result.equals("")) {
					mHandler.sendEmptyMessage(1);
					return;
				}

				JSONObject jsonObj = new JSONObject(result);
				String error_code = jsonObj.getString("error_code");
				// The reply is an object with error_code and, on "0", result.lists: an array of
				// objects each with date, act, fen, money, handled and area.
				if (error_code.equals("0")) {
					// Every "0" reply restarts the totals, so an empty list shows 0 / 0 / 0.
					unhandledNum = 0;
					totalFen = 0;
					totalMoney = 0;
					// 删除车辆所有违章记录: only on a "0" reply, so a failed refresh keeps them
					peccnacyService.deleteAll();
					JSONObject jsobData = jsonObj.getJSONObject("result");
					if (jsobData != null) {
						JSONArray peccArray = jsobData.getJSONArray("lists");
						if (peccArray != null && peccArray.length() != 0) {
							for (int i = 0; i < peccArray.length(); i++) {
								JSONObject jsonPecc = peccArray.getJSONObject(i);
								if (jsonPecc == null)
									continue;
								int fen = 0;
								int money = 0;

								Peccnacy peccnacy = new Peccnacy();
								peccnacy.setNumber(number);
								peccnacy.setDate(jsonPecc.getString("date"));
								peccnacy.setAct(jsonPecc.getString("act"));
								// fen and money arrive as strings; an empty one counts as 0, and
								// any other non-number makes parseInt throw, so the catch sends
								// message 2. Example: entries with fen "3", money "200", handled 0
								// and fen "", money "", handled 1 give totals 3 and 200 with 1
								// unhandled.
								String fenStr = jsonPecc.getString("fen");
								if (!fenStr.equals(""))
									fen = Integer.parseInt(fenStr);
								peccnacy.setFen(fen);
								String moneyStr = jsonPecc.getString("money");
								if (!moneyStr.equals(""))
									money = Integer.parseInt(moneyStr);
								peccnacy.setMoney(money);
								// getInt throws if handled is missing or not a number; only 0
								// counts as unhandled.
								int handled = jsonPecc.getInt("handled");
								peccnacy.setHandled(handled);
								peccnacy.setArea(jsonPecc.getString("area"));

								totalFen += fen;
								totalMoney += money;
								if (handled == 0)
									unhandledNum++;

								// Each record is saved with the plate number so initData can find
								// it again by that number.
								peccnacyService.save(peccnacy);
							}
						}
					}
				}

				// Any other error_code is a failure (message 2): the stored records and the shown
				// totals stay, and no refresh time is stored, so the next tap asks again.
				mHandler.sendEmptyMessage(error_code.equals("0") ? 3 : 2);
			} catch (Exception e) {
				// Also catches the JSON errors thrown for missing keys, which end as message 2 as
				// well.
				e.printStackTrace();
				mHandler.sendEmptyMessage(2);
			}
		}
	}
}
