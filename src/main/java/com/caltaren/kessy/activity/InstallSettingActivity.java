/*
 * Shows and edits a terminal's installation settings: a five-step start-parameter slider, a
 * reversed five-step move-parameter slider, four lock-model radio buttons, and read-only speed,
 * remote-control, GSM and rate values. Requests go out on background threads through
 * SocketManager. Their answers come back only as broadcasts with the install-setting action, and
 * the receiver registered in onCreate turns those into view updates. Confirming sends the start
 * parameter and lock model first; only when that succeeds does the receiver send the move
 * parameter, and a toast then reports the second success. The loading dialog is shared state: it
 * is opened before a request and closed by the receiver or by sendFailed.
 */
package com.caltaren.kessy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltaren.kessy.R;
import com.caltaren.kessy.constants.Constant;
import com.caltaren.kessy.network.SocketManager;
import com.caltaren.kessy.utils.CommonShare;
import com.caltaren.kessy.utils.ExitApplication;
import com.caltaren.kessy.utils.StringsUtil;
import com.caltaren.kessy.utils.Utility;
import com.caltaren.kessy.widget.DialogCommonLoading;

import java.io.IOException;

public class InstallSettingActivity extends Activity implements View.OnClickListener{
	/**
	 * Thumb slot of the start slider, from 0 to 4; the start parameter sent is this plus one, so
	 * slot 2 sends "3".
	 */
	private int currentIndex = 0;
	/**
	 * Thumb slot of the move slider, from 0 to 4, stored reversed: slot 0 stands for move
	 * parameter "5" and slot 4 for "1".
	 */
	private int currentMoveIndex = 0;
	/**
	 * Static so the worker threads and the receiver can hand it to SocketManager and Toast;
	 * onCreate sets it to this activity.
	 */
	private static Context mContext;
	private String userId;

	private DialogCommonLoading progressDialog = null;
	private RelativeLayout seekLayout; 
	private ImageView seekFillIV;
	private ImageView seekBtnIV;
	/**
	 * Width of one of the five slots, from Utility.autoLengthBy720 with 127; it is set, and the
	 * touch listener attached, together in initStartParam.
	 */
	private int areaLength;
	
	private RelativeLayout layout_seekbar_move; 
	private ImageView imgv_moveseekbar_fill;
	private ImageView imgv_moveseekbarBtn;
	private int moveAreaLength;
	/**
	 * Empty until initData reads it; each request thread checks it again before sending.
	 */
	private String terminalNo = "";

	private TextView tv_back;
	private TextView tv_speed, tv_telecontroller, tv_gsm,tv_rateSymbol;
	private RadioButton rbtn_lock_model1, rbtn_lock_model2, rbtn_lock_model3, rbtn_lock_model4;
	private Button btn_comfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.install_setting);
		// 将Activity加到Activity管理器中
		ExitApplication.getInstance().addActivity(this);
		// 初始化
		mContext = this;
		
		seekLayout = (RelativeLayout) findViewById(R.id.layout_seekbar);
		seekFillIV = (ImageView)findViewById(R.id.seekbar_imgv_fill);
		seekBtnIV = (ImageView)findViewById(R.id.seekbar_imgv_thumb);
		
		layout_seekbar_move = (RelativeLayout) findViewById(R.id.layout_seekbar_move);
		imgv_moveseekbar_fill = (ImageView)findViewById(R.id.moveseekbar_imgv_fill);
		imgv_moveseekbarBtn = (ImageView)findViewById(R.id.moveseekbar_imgv_thumb);

		tv_back = (TextView)findViewById(R.id.install_setting_tv_back);
		tv_back.setOnClickListener(this);

		rbtn_lock_model1 = (RadioButton) findViewById(R.id.rbtn_lock_model1);
		rbtn_lock_model2 = (RadioButton) findViewById(R.id.rbtn_lock_model2);
		rbtn_lock_model3 = (RadioButton) findViewById(R.id.rbtn_lock_model3);
		rbtn_lock_model4 = (RadioButton) findViewById(R.id.rbtn_lock_model4);

		tv_speed = (TextView) findViewById(R.id.install_setting_tv_speed_value);
		tv_telecontroller = (TextView) findViewById(R.id.install_setting_tv_telecontroller_value);
		tv_gsm = (TextView) findViewById(R.id.install_setting_tv_gsm_value);
		tv_rateSymbol=(TextView) findViewById(R.id.install_setting_tv_symbol_rate);
        
		btn_comfirm = (Button)findViewById(R.id.install_setting_btn_comfirm);
		btn_comfirm.setOnClickListener(this);

		//注册广播
		registerBoradcastReceiver();

		//初始化数据
		initData();
	}

	/**
	 * 初始化数据
	 */
	protected void initData() {
		// 获取用户ID
		userId = CommonShare.getUserId(this);
		// With no terminal number stored, nothing is requested and no dialog opens, so the sliders
		// never get touch listeners and the fields stay blank.
		terminalNo = CommonShare.getTerminalNo(this, userId);
		if (StringsUtil.isNotEmpty(terminalNo)) {
			// The dialog stays open until a broadcast reaches the receiver or the request fails.
			startProgressDialog("正在获取数据...");
			Thread thread = new Thread(new GetDataThread());
			thread.start();
		}
	}

	/**
	 * Asks the terminal for its install options; nothing is returned here, and the data arrives
	 * later as broadcasts handled by receiver.
	 */
	class GetDataThread implements Runnable {
		@Override
		public void run() {
			try {
				if(StringsUtil.isNotEmpty(terminalNo)) {
					SocketManager.getInstance(mContext).getInstallOptions(terminalNo);
				} else {
					stopProgressDialog();
				}
			} catch (IOException e) {
				e.printStackTrace();
				stopProgressDialog();
			}
		}
	}

	/**
	 * Sends the start parameter and lock model. The dialog from setInstallParam waits for a
	 * broadcast to close it; a failed send closes it and says so.
	 */
	class SetDataThread implements Runnable {
		private String startParam;
		private String lockModle;


		public SetDataThread(String startParam, String lockModle) {
			this.startParam = startParam;
			this.lockModle = lockModle;
		}


		@Override
		public void run() {
			try {
				if(StringsUtil.isNotEmpty(terminalNo)) {

					SocketManager.getInstance(mContext).setInstallOptions(terminalNo, startParam, lockModle);
				}
			} catch (IOException e) {
				e.printStackTrace();
				sendFailed(R.string.common_msg_operateFail);
			}
		}
	}
	/**
	 * Started only by settingMoveParam after the first set succeeded and the receiver closed the
	 * dialog, so sendFailed finds no dialog to close unless another request opened one meanwhile.
	 */
	class SetMoveParamThread implements Runnable {
		private String moveParam;
		public SetMoveParamThread(String moveParam) {
			this.moveParam = moveParam;
		}


		@Override
		public void run() {
			try {
				if(StringsUtil.isNotEmpty(terminalNo)) {

					SocketManager.getInstance(mContext).setInstallMoveParam(terminalNo, moveParam);
				}
			} catch (IOException e) {
				e.printStackTrace();
				sendFailed(R.string.common_msg_operateFail);
			}
		}
	}

	/**
	 * 初始化其他安装参数
	 */
	protected void initOtherParam(String speed, String telecontroller1, String telecontroller2, String gsm,String rateSymbol) {
		tv_speed.setText(speed);
		// The two remote-control values are joined with a hyphen, so "12" and "34" show as
		// "12-34".
		tv_telecontroller.setText(telecontroller1+"-"+telecontroller2);
		tv_gsm.setText(gsm);
		tv_rateSymbol.setText(rateSymbol);
	}

	/**
	 * 初始化车窗模式
	 */
	protected void initLockModel(String lockModel) {
		// Matches on the last character, so both "1" and "01" check the first button; a value
		// ending in anything else leaves the buttons unchanged, and confirming then asks the user
		// to pick a mode.
		if (lockModel.endsWith("1")) {
			rbtn_lock_model1.setChecked(true);
		} else if (lockModel.endsWith("2")) {
			rbtn_lock_model2.setChecked(true);
		} else if (lockModel.endsWith("3")) {
			rbtn_lock_model3.setChecked(true);
		} else if (lockModel.endsWith("4")) {
			rbtn_lock_model4.setChecked(true);
		}
	}

	/**
	 * 初始化启动参数
	 */
	protected void initStartParam(String startParam) {
		
		Utility.autoLayoutParamsBy720(this, seekLayout, 623, 96);
		Utility.autoLayoutParamsBy720(this, seekFillIV, 623, 96);
		// 填满式seekbar 滑块图片
		Utility.autoLayoutParamsBy720(this, seekBtnIV, 120, 120);
		
		// The thumb's left margin is its slot index times this length, and the thumb owns the span
		// from there to one length further.
		areaLength = Utility.autoLengthBy720(this, 127); 
		
		// 启动参数1~5对应滑块位置0~4
		if(startParam.equals("1")) {
			currentIndex = 0;
		} else if(startParam.equals("2")) {
			currentIndex = 1;
		} else if(startParam.equals("3")) {
			currentIndex = 2;
		} else if(startParam.equals("4")) {
			currentIndex = 3;
		} else if(startParam.equals("5")) {
			currentIndex = 4;
		}
		
		setSeekBtnPosition();

		// The selected-state image is sized to the full track; after this only the view's width
		// changes with the slot.
		seekFillIV.setImageBitmap(Utility.changeBitmapSize(((BitmapDrawable)getResources().getDrawable(R.drawable.seek_bar_bg_sel)).getBitmap(), Utility.autoLengthBy720(this, 623), Utility.autoLengthBy720(this, 96)));
		setFillIVWidth();
		
		seekLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float offerX = event.getX();
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A press counts only when it lands on the thumb's current slot; otherwise the
					// event is left unconsumed and the thumb is not highlighted.
					if(offerX < currentIndex * areaLength || offerX > (currentIndex + 1) * areaLength) {
						return false;
					}
					seekBtnIV.setSelected(true);
					break;
				case MotionEvent.ACTION_MOVE:
					// Each move event shifts at most one slot, clamped to 0 and 4, so a fast drag
					// catches up over later events; with areaLength 127 and slot 2, x below 254
					// steps to slot 1 and x above 381 steps to slot 3.
					if(offerX < currentIndex * areaLength) {
						if(currentIndex > 0) {
							currentIndex --;
							
							setSeekBtnPosition();
							setFillIVWidth();
						}
					} else if(offerX > (currentIndex + 1) * areaLength) {
						if(currentIndex < 4) {
							currentIndex ++;
							
							setSeekBtnPosition();
							setFillIVWidth();
						}
					} 
					break;
				case MotionEvent.ACTION_CANCEL:
				// Cancel is handled like release so the thumb does not stay highlighted.
				case MotionEvent.ACTION_UP:
					seekBtnIV.setSelected(false);
					break;
				}
				return true;
			}
		});
	}
	
	private void setFillIVWidth() {
		ViewGroup.LayoutParams lp = seekFillIV.getLayoutParams();
		// Below the last slot the fill reaches the middle of the thumb's slot, e.g. slot 2 with
		// areaLength 127 gives 2.5 × 127 = 317 after truncation; the last slot fills the whole
		// 623-based track rather than 4.5 slots.
		if(currentIndex < 4) {
			lp.width = (int)((currentIndex + 0.5) * areaLength);
		} else {
			lp.width = Utility.autoLengthBy720(this, 623);
		}
		seekFillIV.setLayoutParams(lp);
	}
	
	private void setSeekBtnPosition() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)seekBtnIV.getLayoutParams();
		// The thumb moves by its left margin alone, within its RelativeLayout parent.
		lp.leftMargin = currentIndex * areaLength;
		seekBtnIV.setLayoutParams(lp);
	}
	
	/**
	 * 初始化移动参数
	 */
	protected void initMoveParam(String moveParam) {
		Utility.autoLayoutParamsBy720(this, layout_seekbar_move, 623, 96);
		Utility.autoLayoutParamsBy720(this, imgv_moveseekbar_fill, 623, 96);
		// 填满式seekbar 滑块图片
		Utility.autoLayoutParamsBy720(this, imgv_moveseekbarBtn, 120, 120);
		
		moveAreaLength = Utility.autoLengthBy720(this, 127); 
		
		// 移动参数1~5对应滑块位置4~0（反向）
		if(moveParam.equals("1")) {
			currentMoveIndex = 4;
		} else if(moveParam.equals("2")) {
			currentMoveIndex = 3;
		} else if(moveParam.equals("3")) {
			currentMoveIndex = 2;
		} else if(moveParam.equals("4")) {
			currentMoveIndex = 1;
		} else if(moveParam.equals("5")) {
			currentMoveIndex = 0;
		}
		
		setMoveSeekBtnPosition();

		imgv_moveseekbar_fill.setImageBitmap(Utility.changeBitmapSize(((BitmapDrawable)getResources().getDrawable(R.drawable.seek_bar_bg_sel)).getBitmap(), Utility.autoLengthBy720(this, 623), Utility.autoLengthBy720(this, 96)));
		setMoveFillIVWidth();
		
		// Same touch handling as the start slider, applied to the move slider's own index and slot
		// length.
		layout_seekbar_move.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float offerX = event.getX();
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if(offerX < currentMoveIndex * moveAreaLength || offerX > (currentMoveIndex + 1) * moveAreaLength) {
						return false;
					}
					imgv_moveseekbarBtn.setSelected(true);
					break;
				case MotionEvent.ACTION_MOVE:
					if(offerX < currentMoveIndex * moveAreaLength) {
						if(currentMoveIndex > 0) {
							currentMoveIndex --;
							
							setMoveSeekBtnPosition();
							setMoveFillIVWidth();
						}
					} else if(offerX > (currentMoveIndex + 1) * moveAreaLength) {
						if(currentMoveIndex < 4) {
							currentMoveIndex ++;
							
							setMoveSeekBtnPosition();
							setMoveFillIVWidth();
						}
					} 
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					imgv_moveseekbarBtn.setSelected(false);
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Same fill rule as setFillIVWidth, applied to the move slider.
	 */
	private void setMoveFillIVWidth() {
		ViewGroup.LayoutParams lp = imgv_moveseekbar_fill.getLayoutParams();
		if(currentMoveIndex < 4) {
			lp.width = (int)((currentMoveIndex + 0.5) * moveAreaLength);
		} else {
			lp.width = Utility.autoLengthBy720(this, 623);
		}
		imgv_moveseekbar_fill.setLayoutParams(lp);
	}

	private void setMoveSeekBtnPosition() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)imgv_moveseekbarBtn.getLayoutParams();
		lp.leftMargin = currentMoveIndex * moveAreaLength;
		imgv_moveseekbarBtn.setLayoutParams(lp);
	}
	/**
	 * 设置安装参数
	 */
	protected boolean setInstallParam() {
		// Buttons are checked in order 1 to 4; with none checked nothing is sent and the user is
		// asked to choose.
		String lockModle;
		// 车窗控制模式
		if(rbtn_lock_model1.isChecked()) {
			lockModle = "1";
		} else if(rbtn_lock_model2.isChecked()) {
			lockModle = "2";
		} else if(rbtn_lock_model3.isChecked()) {
			lockModle = "3";
		} else if(rbtn_lock_model4.isChecked()) {
			lockModle = "4";
		} else {
			Toast.makeText(this, R.string.install_setting_msg_windowModel, Toast.LENGTH_SHORT).show();
			return false;
		}
		// Slots 0 to 4 map back to "1" to "5", the reverse of initStartParam; if no start
		// parameter ever loaded, slot 0 sends "1".
		String startParam = String.valueOf(currentIndex + 1);

		// The move parameter is not sent here; the receiver sends it after this request's success
		// broadcast. onClick ignores the returned flag.
		startProgressDialog("正在设置...");
		Thread thread = new Thread(new SetDataThread(startParam, lockModle));
		thread.start();

		return true;
	}

	@Override
	protected void onDestroy() {
		// Unregistering pairs with the registration in onCreate; the dialog is closed before the
		// activity goes.
		super.onDestroy();
		
		// 停止进度条
		stopProgressDialog();

		//注销广播
		unregisterReceiver(receiver);
		//将Activity从Activity管理器中移除
		ExitApplication.getInstance().finishActivity(this);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.install_setting_tv_back:
			finish();
			break;

		case R.id.install_setting_btn_comfirm:
			setInstallParam();
			break;

		}
	}

	public void registerBoradcastReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constant.BROADCAST_ACTION_INSTALLSETTING);
		//注册广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, myIntentFilter);
		}
	}

	/**
	 * Being a field initializer, this runs at construction, so the receiver already exists when
	 * onCreate registers it.
	 */
	@SuppressLint("ResourceAsColor")
	BroadcastReceiver receiver = new BroadcastReceiver() {
		// Every broadcast with the action closes the dialog before its bundle is read, and each
		// result code fills or reports only its own part of the screen.
		@Override
		public void onReceive(Context arg0, Intent intent){
			//获取Action标识
			if(intent.getAction().equals(Constant.BROADCAST_ACTION_INSTALLSETTING)){
				//拿出来里边数据
				Bundle bundle = intent.getBundleExtra(Constant.BROADCAST_VALUE_BUNDLE);
				// 停止进度条
				stopProgressDialog();
				// A broadcast without a bundle only closes the dialog.
				if(bundle != null){
					//得到返回结果
					int result = bundle.getInt(Constant.BROADCAST_VALUE_RESULT);
					if(result == Constant.BROADCAST_RESULT_GETINSTALLPRARMSUCCESS){
						//获取启动参数数据
						String startParam = bundle.getString(Constant.BROADCAST_VALUE_INSTALLSETTING_STARTPARAM);
						//初始化启动参数
						initStartParam(startParam);
						//获取车窗控制模式数据
						String lockModel = bundle.getString(Constant.BROADCAST_VALUE_INSTALLSETTING_LOCKMODEL);
						//初始化车窗控制模式
						initLockModel(lockModel);
					} 
					else if(result == Constant.BROADCAST_RESULT_GETMOVEPRARMSUCCESS){
						//获取MOVE参数
						String moveParam = bundle.getString(Constant.BROADCAST_VALUE_INSTALLSETTING_MOVEPARAM);
						//初始化MOVE参数
						initMoveParam(moveParam);
					} 
					else if(result == Constant.BROADCAST_RESULT_GETINDEBUGPRARMSUCCESS){
						//获取gsm
						String gsm = bundle.getString(Constant.BROADCAST_VALUE_INSTALLSETTING_GSM);
						//获取遥控器
						String telecontroller1 = bundle.getString(Constant.BROADCAST_VALUE_INSTALLSETTING_TELECONTROLLER1);
						String telecontroller2 = bundle.getString(Constant.BROADCAST_VALUE_INSTALLSETTING_TELECONTROLLER2);
						//获取速度
						String speed = bundle.getString(Constant.BROADCAST_VALUE_INSTALLSETTING_SPEED);

						//获取速率标识
						String rateSymbol = bundle.getString(Constant.BROADCAST_VALUE_INSTALLSETTING_RATESYMBOL);
						//初始化其他安装参数
						initOtherParam(speed, telecontroller1, telecontroller2 , gsm,rateSymbol);
					} else if(result == Constant.BROADCAST_RESULT_SETSUCCESS) {
						// Second step of confirming: the start parameter and lock model were
						// accepted, so the move parameter is sent now.
						settingMoveParam();
					} 
					else if(result == Constant.BROADCAST_RESULT_SETMOVEPRARMSUCCESS){
						// Only this result shows the settings-saved toast.
						Toast.makeText(mContext, R.string.common_msg_settingSuccess, Toast.LENGTH_SHORT).show();
					} 
					else if(result == Constant.BROADCAST_RESULT_OUTLINE){
						Toast.makeText(mContext, R.string.home_msg_termoutline, Toast.LENGTH_SHORT).show();
					} 
					else if(result == Constant.BROADCAST_RESULT_NOAUTHORITY) {
						Toast.makeText(mContext, R.string.common_msg_NoneAuthority, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		};
		/**
		 * Reverses the move slider's slot back to a parameter, with slot 0 sending "5" and slot 4
		 * sending "1"; the default "5" would cover any other index, which the clamped slider never
		 * produces.
		 */
		private void settingMoveParam() {
			// 滑块位置0~4对应移动参数5~1
			String moveParam = "5";
			if(currentMoveIndex == 0) {
				moveParam = "5";
			} else if(currentMoveIndex == 1) {
				moveParam = "4";
			} else if(currentMoveIndex == 2) {
				moveParam = "3";
			} else if(currentMoveIndex == 3) {
				moveParam = "2";
			} else if(currentMoveIndex == 4) {
				moveParam = "1";
			} 
			Thread thread = new Thread(new SetMoveParamThread(moveParam));
			thread.start();
		}
		/**
		 * Reuses an open dialog, so a second call while one is showing keeps the first message.
		 */
		private void startProgressDialog(String msg){
			if (progressDialog == null) {
				progressDialog = DialogCommonLoading.createDialog(this);
				progressDialog.setMessage(msg);
			}

			progressDialog.show();
		}

		/**
		 * Nulling the field lets the next start build a fresh dialog with its own message; a
		 * repeated call does nothing.
		 */
		private void stopProgressDialog(){
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		/** A request could not be sent: the dialog is closed on the main thread and the user told. */
		private void sendFailed(final int message) {
			// Posted to the main thread because the worker threads that call this cannot touch the
			// dialog or show a toast themselves.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					stopProgressDialog();
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
