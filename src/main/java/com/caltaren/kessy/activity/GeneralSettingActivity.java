/*
 * Shows the general settings screen: three check boxes for sound, vibration and operation tips,
 * each read from and written to per-user preferences in CommonShare, plus a balance query button.
 * The query runs on a worker thread that asks SocketManager for the balance of the stored
 * terminal; the reply arrives as a broadcast with action BROADCAST_ACTION_GENERALSETTING, which
 * closes the loading dialog and shows a toast for the result code. The receiver is registered in
 * onCreate before init and unregistered in onDestroy.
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

/**
 * <p>Title: GeneralSettingActivity</p>
 * <p>Description: 一般性设置</p>
 *
 */
public class GeneralSettingActivity extends Activity implements View.OnClickListener{
	private TextView general_setting_tv_back;
	private CheckBox general_setting_cb_soundsetting,general_setting_cb_vibratorsetting,general_setting_cb_operatetip;
	private Button btn_balance;
	private Context mContext;
	/**
	 * Read once in init and used as the key for all three stored settings.
	 */
	private String userId;
	
	/** 自定义dialog */
	private DialogCommonLoading progressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.general_setting);
		ExitApplication.getInstance().addActivity(this);
	    // Kept for use from the worker thread and the receiver.
	    mContext = this;
		// Registered before any balance request can be sent, so no reply is missed.
		registerBoradcastReceiver();
		init();
	}
	public void init(){
		general_setting_tv_back = (TextView) findViewById(R.id.general_setting_tv_back);
		general_setting_tv_back.setOnClickListener(this);
		
		
		general_setting_cb_soundsetting = (CheckBox) findViewById(R.id.general_setting_cb_soundsetting);
		userId = CommonShare.getUserId(GeneralSettingActivity.this);
		
		if(CommonShare.getGeneralSoundStatus(this, userId)){
			general_setting_cb_soundsetting.setChecked(true);
		}else{
			general_setting_cb_soundsetting.setChecked(false);
		}
		
		// A click listener rather than a checked-change listener, so the setChecked calls above do
		// not write the stored value back.
		general_setting_cb_soundsetting.setOnClickListener(this);
		general_setting_cb_vibratorsetting = (CheckBox) findViewById(R.id.general_setting_cb_vibratorsetting);
		if(CommonShare.getGeneralVibratorStatus(this, userId)){
			general_setting_cb_vibratorsetting.setChecked(true);
		}else{
			general_setting_cb_vibratorsetting.setChecked(false);
		}
		
		general_setting_cb_vibratorsetting.setOnClickListener(this);
		
		general_setting_cb_operatetip = (CheckBox) findViewById(R.id.general_setting_cb_operatetip);
		if(CommonShare.getGeneralOperTip(this, userId)){
			general_setting_cb_operatetip.setChecked(true);
		}else{
			general_setting_cb_operatetip.setChecked(false);
		}
		general_setting_cb_operatetip.setOnClickListener(this);
		
		btn_balance = (Button) findViewById(R.id.general_setting_btn_balance);
		btn_balance.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.general_setting_tv_back:
			finish();
		    break;
		case R.id.general_setting_cb_soundsetting:
			// The box has already toggled when the click arrives, so isChecked is the new state
			// that gets stored.
			if(general_setting_cb_soundsetting.isChecked()){
				 CommonShare.setGeneralSoundStatus(this, true, userId);
			 }else{
				 CommonShare.setGeneralSoundStatus(this, false, userId);
			 }
			break;
		case R.id.general_setting_cb_vibratorsetting:
			if(general_setting_cb_vibratorsetting.isChecked()){
				CommonShare.setGeneralVibratorStatus(this, true, userId);
			 }else{
				 CommonShare.setGeneralVibratorStatus(this, false, userId);
			 }
			break;
		case R.id.general_setting_cb_operatetip:
			if(general_setting_cb_operatetip.isChecked()){
				CommonShare.setGeneralOperTip(this, true, userId);
			 }else{
				 CommonShare.setGeneralOperTip(this, false, userId);
			 }
			break;
		case R.id.general_setting_btn_balance:
			// The dialog is dismissed by the receiver when a reply arrives. With no stored
			// terminal number no request is sent: the dialog closes and asks for a car.
			startProgressDialog();
			// The socket request runs off the main thread; this handler returns at once.
			Thread thread = new Thread(new GetBalanceThread());
			thread.start();
			break;
		default:
			break;
		}
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@SuppressLint("ResourceAsColor")
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Constant.BROADCAST_ACTION_GENERALSETTING)) {
				// 获取数据
				Bundle b = intent.getBundleExtra(Constant.BROADCAST_VALUE_BUNDLE);
				// 关闭进度条
				stopProgressDialog();
				if (b != null) {
					// Only success, no authority and terminal offline show a toast; any other code
					// closes the dialog silently.
					int code = b.getInt(Constant.BROADCAST_VALUE_RESULT);
					// 接受成功
					if (code == Constant.BROADCAST_RESULT_GETSUCCESS) {
						Toast.makeText(mContext, R.string.general_setting_msg_sendmsgsuccess,
								Toast.LENGTH_SHORT).show();
					} else if (code == Constant.BROADCAST_RESULT_NOAUTHORITY) {
						Toast.makeText(mContext, R.string.common_msg_NoneAuthority, Toast.LENGTH_SHORT)
								.show();
					} else if (code == Constant.BROADCAST_RESULT_OUTLINE) {
						Toast.makeText(mContext, R.string.home_msg_termoutline, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}
	};
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constant.BROADCAST_ACTION_GENERALSETTING);
		// 注册广播
		registerReceiver(receiver, myIntentFilter);
	}
	/**
	 * @title startProgressDialog
	 * @describe 自定义进度条
	 * @param
	 * @return void
	 */
	private void startProgressDialog() {
		// The dialog is reused while open; stopProgressDialog clears the field, so the next query
		// creates a new one with the message.
		if (progressDialog == null) {
			progressDialog = DialogCommonLoading.createDialog(this);
			progressDialog.setMessage("正在查询余额...");
		}
		progressDialog.show();
	}

	/**
	 * @title stopProgressDialog
	 * @describe 停止进度条
	 * @param
	 * @return void
	 */
	private void stopProgressDialog() {
		// Does nothing if no dialog is open, so onDestroy can call it after a reply has already
		// closed it.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/** A request could not be sent: the dialog is closed on the main thread and the user told. */
	private void sendFailed(final int message) {
		// Called from GetBalanceThread, so dialog and toast work is moved to the main thread.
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
		// Dismisses any open dialog before the activity's window goes away.
		stopProgressDialog();
		unregisterReceiver(receiver);
		ExitApplication.getInstance().finishActivity(this);
	}
	/**
	 * @title GetBalanceThread 
	 * @describe 余额查询
	 */
	class GetBalanceThread implements Runnable {

		@Override
		public void run() {
			try {
				// 从本地获取
				String userId = CommonShare.getUserId(mContext);
				String terminalNo = CommonShare.getTerminalNo(mContext, userId);
				if (StringsUtil.isNotEmpty(terminalNo)) {
					// On success the dialog stays open until the receiver gets the reply.
					SocketManager.getInstance(mContext).getBalance(terminalNo);
				} else {
					sendFailed(R.string.common_msg_nocar);
				}
			} catch (IOException e) {
				e.printStackTrace();
				sendFailed(R.string.common_msg_operateFail);
			}
		}
	}
}
