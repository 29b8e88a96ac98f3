/*
 * Shows two checkboxes for a terminal's location and alarm settings, fills them from the current
 * values and sends changes through SocketManager. onCreate registers the receiver before init
 * starts the fetch thread, so the receiver is already listening when the reply is broadcast.
 * GetSafetyThread and SetSafetyThread only send their request off the main thread. Each reply
 * comes back as a BROADCAST_ACTION_SAFETYSETTING broadcast whose result code the receiver turns
 * into checkbox states or a toast. The progress dialog, userId and terminalNo are fields shared by
 * the click handler, the threads and the receiver.
 */
package com.caltaren.kessy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.caltaren.kessy.R;
import com.caltaren.kessy.constants.Constant;
import com.caltaren.kessy.network.SocketManager;
import com.caltaren.kessy.utils.CommonShare;
import com.caltaren.kessy.utils.ExitApplication;
import com.caltaren.kessy.utils.StringsUtil;
import com.caltaren.kessy.widget.DialogCommonLoading;

import java.io.IOException;

public class LocationSettingActivity extends Activity implements OnClickListener {
	private Context mContext;
	private CheckBox location_setting_cb_setting,location_setting_cb_alarm;
	private TextView location_setting_tv_back;
	private Button btn_comfirm;
	private DialogCommonLoading progressDialog = null;
	private String userId;
	private String terminalNo;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.location_setting);
		ExitApplication.getInstance().addActivity(this);
		mContext=this;
		registerBoradcastReceiver();
		init();
	}

	public void init() {

		location_setting_cb_setting = (CheckBox) findViewById(R.id.location_setting_cb_setting);
		location_setting_cb_alarm = (CheckBox) findViewById(R.id.location_setting_cb_alarm);
		location_setting_tv_back = (TextView) findViewById(R.id.location_setting_tv_back);
		location_setting_tv_back.setOnClickListener(this);
		btn_comfirm = (Button) findViewById(R.id.btn_comfirm);
		btn_comfirm.setOnClickListener(this);
		userId = CommonShare.getUserId(this);
		terminalNo = CommonShare.getTerminalNo(this, userId);
		// The fetch runs only when both ids are stored; otherwise no dialog opens and the
		// checkboxes keep their layout defaults.
		if (StringsUtil.isNotEmpty(terminalNo) && StringsUtil.isNotEmpty(userId)){
			startProgressDialog("正在获取数据...");
			Thread thread = new Thread(new GetSafetyThread());
			thread.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.location_setting_tv_back:
			finish();
			break;
		case R.id.btn_comfirm:
			// Checked maps to "2" and unchecked to "1", the same codes the receiver reads back, so
			// a fetched value and a sent value mean the same thing.
			String locat = "", alarm = "";
			if (location_setting_cb_setting.isChecked()){
				locat = "2";
			}else{
				locat = "1";
			}
			if (location_setting_cb_alarm.isChecked()){
				alarm = "2";
			}else{
				alarm = "1";
			}
			// The dialog opened here is closed either by the receiver when the reply arrives or by
			// sendFailed when the send itself fails.
			startProgressDialog("正在设置...");
			Thread thread = new Thread(new SetSafetyThread(locat, alarm));
			thread.start();
			break;

		default:
			break;
		}

	}
	
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constant.BROADCAST_ACTION_SAFETYSETTING);
		// 注册广播
		registerReceiver(receiver, myIntentFilter);
	}
	
	/**
	 * The dialog is closed on every matching broadcast, before the bundle is checked, whichever
	 * request it answers. GETSUCCESS also enables both boxes and checks them for "2", unchecks
	 * them for "1" and leaves them unchanged for any other value.
	 */
	@SuppressLint("ResourceAsColor")
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Constant.BROADCAST_ACTION_SAFETYSETTING)) {
				Bundle bundle = intent.getBundleExtra(Constant.BROADCAST_VALUE_BUNDLE);
				stopProgressDialog();
				if (bundle != null) {
					int result = bundle.getInt(Constant.BROADCAST_VALUE_RESULT);
					if (result == Constant.BROADCAST_RESULT_GETSUCCESS){
						String locatAuthority = bundle.getString(Constant.BROADCAST_VALUE_SAFETY_LOCATION);
						location_setting_cb_setting.setEnabled(true);
						if (locatAuthority.equals("2")){
							location_setting_cb_setting.setChecked(true);
						}else if (locatAuthority.equals("1")){
							location_setting_cb_setting.setChecked(false);
						}
						String alarmSetting = bundle.getString(Constant.BROADCAST_VALUE_SAFETY_ALARM);
						location_setting_cb_alarm.setEnabled(true);
						if (alarmSetting.equals("2")){
							location_setting_cb_alarm.setChecked(true);
						}else if (alarmSetting.equals("1")){
							location_setting_cb_alarm.setChecked(false);
						}
					}else if (result == Constant.BROADCAST_RESULT_NOAUTHORITY){
						Toast.makeText(LocationSettingActivity.this, R.string.common_msg_NoneAuthority, Toast.LENGTH_SHORT).show();
					}else if(result == Constant.BROADCAST_RESULT_OUTLINE){
						Toast.makeText(LocationSettingActivity.this, R.string.home_msg_termoutline,Toast.LENGTH_SHORT).show();
					}else if(result == Constant.BROADCAST_RESULT_SETSUCCESS){
						Toast.makeText(LocationSettingActivity.this, R.string.common_msg_settingSuccess,Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};

	// 获取安全数据
	class GetSafetyThread implements Runnable {
		@Override
		public void run() {
			// An IOException only closes the dialog, with no toast; on success nothing happens
			// here, because the values arrive later through the receiver.
			try {
				SocketManager.getInstance(mContext).getSafety(terminalNo);
			} catch (IOException e) {
				e.printStackTrace();
				stopProgressDialog();
			}

		}

	}
	
	// 设置安全数据
	class SetSafetyThread implements Runnable{
		private String locat = "";
		private String alarm = "";
		
		public SetSafetyThread(String locat,String alarm){
			this.locat = locat;
			this.alarm = alarm;
		}
		@Override
		public void run() {
			// A blank terminalNo gives the common_msg_nocar toast and no request; locat and alarm
			// are always "1" or "2" when built by onClick.
			if (StringsUtil.isNotEmpty(terminalNo) && StringsUtil.isNotEmpty(locat) 
					&& StringsUtil.isNotEmpty(alarm)){
				try {
					SocketManager.getInstance(mContext).setSafety(terminalNo,locat,alarm);
				} catch (IOException e) {
					e.printStackTrace();
					sendFailed(R.string.common_msg_operateFail);
				}
			} else {
				sendFailed(R.string.common_msg_nocar);
			}
		}
		
	}

	/**
	 * 开始进度条
	 */
	private void startProgressDialog(String text) {
		// The text is set only when a new dialog is built, so a dialog that is still open keeps
		// its earlier message. stopProgressDialog nulls the field so the next start builds a fresh
		// dialog with the new text.
		if (progressDialog == null) {
			progressDialog = DialogCommonLoading.createDialog(this);
			progressDialog.setMessage(text);
		}
		progressDialog.show();
	}

	/**
	 * 停止进度条
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/** A request could not be sent: the dialog is closed on the main thread and the user told. */
	private void sendFailed(final int message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				stopProgressDialog();
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so broadcasts stop reaching this activity once
		// it is destroyed.
		unregisterReceiver(receiver);
		ExitApplication.getInstance().finishActivity(this);
	}
}
