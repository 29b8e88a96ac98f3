/*
 * Home screen that sends lock, unlock and engine-start instructions to a vehicle terminal and
 * shows the results. A click is mapped to an instruction string, a loading dialog opens, and
 * (after an optional confirm dialog) a background thread sends it through SocketManager and posts
 * progress codes to the static mHandler. Replies come back as broadcasts from SocketService; the
 * receiver cancels the timeout timer and posts result codes or redraws the car image. Most state
 * is static so the static handler, dialogs and timers can reach it, which means onCreate must
 * assign context, views and timers before any message arrives.
 */
package com.caltaren.kessy.activity;

import static com.caltaren.kessy.constants.Constant.DISPLAY_HEIGHT;
import static com.caltaren.kessy.constants.Constant.DISPLAY_WIDTH;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lornera.elementlib.control.manager.SoundManager;
import com.caltaren.kessy.R;
import com.caltaren.kessy.constants.Config;
import com.caltaren.kessy.constants.Constant;
import com.caltaren.kessy.network.SocketManager;
import com.caltaren.kessy.network.TerminalManager;
import com.caltaren.kessy.service.SocketService;
import com.caltaren.kessy.utils.AdaperUtil;
import com.caltaren.kessy.utils.CommonShare;
import com.caltaren.kessy.utils.ExitApplication;
import com.caltaren.kessy.utils.StringsUtil;
import com.caltaren.kessy.widget.HomeLoadingDialog;

import java.io.IOException;

public class HomeActivity extends Activity implements View.OnClickListener{
	private ImageView home_imgv_car;
	/**
	 * Static so the static mHandler and receiver can write to it; assigned in initControls.
	 */
	private static TextView  home_tv_msg;
	private RadioButton home_rbtn_lock;
	private RadioButton home_rbtn_unlock;
	private Button home_btn_start;
	/**
	 * Started after each success text; when it finishes it posts code 3, which clears the text
	 * again.
	 */
	private static MyCount myCount;

	/**
	 * SOUND_1 is played for start instructions (code 5) and SOUND_2 for lock and unlock (code 6).
	 */
	private static int SOUND_1 = 0;
	private static int SOUND_2 = 1;
	private static SoundManager soundManager;
	private static HomeLoadingDialog homeLoadingDialog = null;
	private static Vibrator vibrator;
	/**
	 * True while paused or destroyed; both send paths check it and silently skip sending, though
	 * the loading dialog and timeout are already running.
	 */
	static boolean isExit = false;
	final Handler handler = new Handler();
	/**
	 * Becomes true after the first onPause so later onResume calls reload ids; the first resume
	 * skips this because onCreate already ran initData.
	 */
	private boolean pause = false;

	private Bitmap bmp = null;
	private Resources res;
	/**
	 * Codes: 0, 1 and 2 show start, lock and unlock success and start myCount; 3 clears the text
	 * and dismisses the loading dialog; 4 shows "sending"; 5 and 6 vibrate and play a sound; 7 is
	 * the timeout; 8 is a send failure. Background send threads post here rather than touching
	 * views themselves.
	 */
	static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					home_tv_msg.setText(R.string.home_msg_startsuccess);
					myCount.start();
					break;
				case 1:
					home_tv_msg.setText(R.string.home_msg_locksuccess);
					myCount.start();
					break;
				case 2:
					home_tv_msg.setText(R.string.home_msg_unlocksuccess);
					myCount.start();
					break;
				case 3 :home_tv_msg.setText("");
					stopProgressDialog();
					break;
				case 4: home_tv_msg.setText(R.string.home_msg_sending);
					break;
				case 5:
					if(CommonShare.getGeneralVibratorStatus(context, userId)){
						// Pattern waits 100 ms, vibrates 10 ms, pauses 100 ms, vibrates 1000 ms;
						// -1 means it does not repeat.
						vibrator.vibrate(new long[]{100, 10, 100, 1000},-1);
					}
					if(soundManager != null && CommonShare.getGeneralSoundStatus(context, userId)){
						soundManager.playSound(SOUND_1);
					}
					break;
				case 6:
					if(CommonShare.getGeneralVibratorStatus(context, userId)){
						vibrator.vibrate(new long[]{100, 10, 100, 1000},-1);
					}
					if(soundManager != null && CommonShare.getGeneralSoundStatus(context, userId)){
						soundManager.playSound(SOUND_2);
					}
					break;
				case 7:
					stopProgressDialog();
					Toast toast = Toast.makeText(context, R.string.common_msg_timeout, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER,0,100);
					toast.show();
					home_tv_msg.setText("");
					break;
				case 8:
					// Cancelling here keeps a failed send from also showing the timeout toast when
					// the timer would run out.
					timeOutCount.cancel();
					stopProgressDialog();
					Toast.makeText(context, R.string.common_msg_operateFail, Toast.LENGTH_SHORT).show();
					home_tv_msg.setText("");
					break;
			}
		}
	};
	/**
	 * Loaded by initData; sendInstruct(int) refuses to send while it or terminalNo is empty.
	 */
	static String userId;
	private static String terminalNo;

	private static TimeOutCount timeOutCount;
	static Context context;
	/**
	 * Kept for the receiver, which passes it to the static showConfirm.
	 */
	private static Activity mActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);
		ExitApplication.getInstance().addActivity(this);
		soundManager = new SoundManager(this, new int[] {R.raw.start1, R.raw.jiujiu});

		// context must be set before initControls and the handler use it, and initData must run
		// before startService because startService reads userId.
		context = this;
		mActivity =this;
		initControls();
		setListener();
		initData();

		startService();
		registerBoradcastReceiver();
	}

	/**
	 * Hands the stored user name, password and terminal number to SocketService as extras.
	 */
	public void startService(){
		Intent intent = new Intent(this,SocketService.class);
		Bundle bundle = new Bundle();
		bundle.putString("userName", CommonShare.getUserName(this));
		bundle.putString("password",  CommonShare.getPassword(this));
		bundle.putString("terminalNo",  CommonShare.getTerminalNo(this,userId));
		intent.putExtras(bundle);
		startService(intent);
	}

	@SuppressLint("NewApi")
	public void initControls(){
		// Sizes are fractions of the display, rounded by adding 0.5 before the int cast; with
		// DISPLAY_HEIGHT 1280 this is 1280*0.62+0.5 = 794.1, giving 794.
		LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT,(int)(DISPLAY_HEIGHT*0.62f+0.5f));
		LinearLayout layout_top = (LinearLayout)findViewById(R.id.layout1);
		layout_top.setLayoutParams(params1);

		home_imgv_car = (ImageView)findViewById(R.id.home_imgv_car);
		LayoutParams params2 = new LayoutParams((int)(DISPLAY_WIDTH*0.5f+0.5f),(int)(DISPLAY_HEIGHT*0.458f+0.5f));
		params2.setMargins(0, (int)(DISPLAY_HEIGHT*0.07f+0.5f), 0, 0);
		home_imgv_car.setLayoutParams(params2);

		res = getResources();
		bmp = BitmapFactory.decodeResource(res,R.drawable.home_imgv_status0);
		home_imgv_car.setBackground(new BitmapDrawable(res, bmp));

		home_rbtn_lock = (RadioButton)findViewById(R.id.home_rbtn_lock);
		LayoutParams params3 = new LayoutParams((int)(DISPLAY_HEIGHT*0.158f+0.5f),(int)(DISPLAY_HEIGHT*0.158f+0.5f));
		params3.setMargins(0,(int)(DISPLAY_HEIGHT*0.011f+0.5f),(int)(DISPLAY_WIDTH* 0.185f+0.5f), 0);
		home_rbtn_lock.setLayoutParams(params3);

		home_rbtn_unlock = (RadioButton)findViewById(R.id.home_rbtn_unlock);
		LayoutParams params4 = new LayoutParams((int)(DISPLAY_HEIGHT*0.158f+0.5f),(int)(DISPLAY_HEIGHT*0.158f+0.5f));
		params4.setMargins((int)(DISPLAY_WIDTH* 0.185f+0.5f),(int)(DISPLAY_HEIGHT*0.011f+0.5f), 0, 0);
		home_rbtn_unlock.setLayoutParams(params4);

		home_btn_start = (Button)findViewById(R.id.home_btn_start);
		LayoutParams params5 = new LayoutParams((int)(DISPLAY_HEIGHT*0.17f+0.5f),(int)(DISPLAY_HEIGHT*0.17f+0.5f));
		// The negative top margin pulls the start button up by 20% of the display height so it
		// overlaps the area above it.
		params5.setMargins(0,-(int)(DISPLAY_HEIGHT*0.2f+0.5f),0,0);
		home_btn_start.setLayoutParams(params5);

		home_tv_msg = (TextView)findViewById(R.id.home_tv_msg);

		vibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
		// Runs 3000 ms; ticks every 1000 ms but onTick does nothing.
		myCount = new MyCount(3000,1000);
		// Started whenever an instruction is sent; if no result broadcast cancels it within
		// Config.TIME_OUT it posts code 7.
		timeOutCount =new TimeOutCount(Config.TIME_OUT,1000);
	}

	public void setListener(){
		home_btn_start.setOnClickListener(this);
		home_rbtn_lock.setOnClickListener(this);
		home_rbtn_unlock.setOnClickListener(this);
	}

	public void initData(){
		userId = CommonShare.getUserId(this);
		terminalNo = CommonShare.getTerminalNo(this,userId);
	}

	/**
	 * Shown when the terminal is reported offline; Retry re-requests the car status. show() comes
	 * first so the window exists before its size and content view are replaced.
	 */
	public static void showConfirm(Activity mActivity){
		final AlertDialog outlineDialog = new AlertDialog.Builder(mActivity).create();
		outlineDialog.show();
		outlineDialog.getWindow().setLayout(AdaperUtil.width(600),AdaperUtil.height(300));
		outlineDialog.getWindow().setContentView(R.layout.dialog_common_confirm);
		TextView title_tv = (TextView)outlineDialog.getWindow().findViewById(R.id.dialog_tv_title);
		title_tv.setText(R.string.common_tip);

		TextView tv = (TextView) outlineDialog.getWindow().findViewById(R.id.dialog_tv_msg);
		tv.setText(R.string.home_msg_termoutline);

		Button cancel_btn = (Button) outlineDialog.getWindow().findViewById(R.id.alert_btn_cancel);
		cancel_btn.setText(R.string.common_concel);
		cancel_btn.findViewById(R.id.alert_btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				outlineDialog.dismiss();
			}
		});

		Button retry_btn = (Button) outlineDialog.getWindow().findViewById(R.id.alert_btn_sure);
		retry_btn.setText(R.string.common_retry);
		retry_btn.findViewById(R.id.alert_btn_sure).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				outlineDialog.dismiss();
				initMycarStatus();
			}
		});
	}

	/**
	 * Does nothing without a terminal number; an IOException is only printed, with no message to
	 * the user.
	 */
	public static void initMycarStatus(){
		if(StringsUtil.isNotEmpty(terminalNo)){
			try {
				SocketManager.getInstance(context).initMycarStatus(terminalNo);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// First Back press shows a hint and records the time; a second press within 2000 ms
			// exits every activity ExitApplication tracks.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, R.string.common_onkey_exit,Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// 关闭activity
				ExitApplication.getInstance().exit(context);
			}
		}
		return false;
	}

	/**
	 * Starts at 0 so the first press always takes the hint branch, since the current time minus 0
	 * exceeds 2000.
	 */
	private long exitTime = 0;

	@Override
	public void onClick(View v) {
		sendInstruct(v.getId());
	}

	/**
	 * The loading dialog opens first; with the operation-tip setting on, sending waits for the
	 * confirm dialog, otherwise the send thread and the timeout start at once.
	 */
	public void sendInstruct(String type){
		startProgressDialog();
		if(CommonShare.getGeneralOperTip(this, userId)){
			showOperateTip(this,type);
		}
		else{
			Thread thread = new Thread(new SendInstructThread(type));
			thread.start();
			//超时计时器
			timeOutCount.start();
		}
	}

	/**
	 * Socket I/O runs on its own thread; on success it posts 4, then 5 for start or 6 for lock and
	 * unlock.
	 */
	class SendInstructThread implements Runnable{
		private String type = "";
		SendInstructThread(String type){
			this.type = type;
		}
		@Override
		public void run() {
			if(!isExit){
				try {
					SocketManager.getInstance(HomeActivity.this).sendInstruct(type,userId);
					mHandler.sendEmptyMessage(4);
					if(type.equals(Constant.InstructStart)){
						mHandler.sendEmptyMessage(5);
					}
					else{
						mHandler.sendEmptyMessage(6);
					}
				} catch (IOException e) {
					e.printStackTrace();
					// A failed send stops the timeout and posts 8 to dismiss the dialog and show
					// the failure toast.
					timeOutCount.cancel();
					mHandler.sendEmptyMessage(8);
				}
			}
		}
	}

	/**
	 * Maps the clicked view id to an instruction; clicks from other ids fall through without
	 * sending, and missing ids show the "no car" toast.
	 */
	public void sendInstruct(int id){
		if(StringsUtil.isNotEmpty(terminalNo) && StringsUtil.isNotEmpty(userId)){
			switch(id){
				case R.id.home_rbtn_lock:
					sendInstruct(Constant.InstructLock);
					break;
				case R.id.home_rbtn_unlock:
					sendInstruct(Constant.InstructUnlock);
					break;
				case R.id.home_btn_start:
					sendInstruct(Constant.InstructStart);
					break;
			}
		}
		else{
			Toast.makeText(this, R.string.common_msg_nocar,Toast.LENGTH_SHORT).show();
		}
	}

	private void startProgressDialog(){
		// Built once and reused until stopProgressDialog nulls it, so the next send after a
		// dismissal creates a fresh dialog.
		if (homeLoadingDialog == null){
			homeLoadingDialog = HomeLoadingDialog.createDialog(this);
			homeLoadingDialog.setMessage(getString(R.string.dialog_home_tv_loadingmsg));
		}
		homeLoadingDialog.show();
	}

	/**
	 * Static so the handler and receiver can call it; after the first call the field is null and
	 * further calls do nothing.
	 */
	private static void stopProgressDialog(){
		if (homeLoadingDialog != null){
			homeLoadingDialog.dismiss();
			homeLoadingDialog = null;
		}
	}

	/**
	 * Confirm step before sending; Cancel posts code 3, which dismisses the loading dialog
	 * sendInstruct already opened.
	 */
	public static void showOperateTip(Activity mActivity,String type) {
		final String instruct = type ;
		final AlertDialog operateTipDialog = new AlertDialog.Builder(mActivity).create();
		operateTipDialog.show();
		operateTipDialog.getWindow().setLayout(AdaperUtil.width(600),AdaperUtil.height(300));
		operateTipDialog.getWindow().setContentView(R.layout.dialog_common_confirm);
		TextView title_tv = (TextView)operateTipDialog.getWindow().findViewById(R.id.dialog_tv_title);
		title_tv.setText(R.string.common_tip);

		TextView tv = (TextView) operateTipDialog.getWindow().findViewById(R.id.dialog_tv_msg);
		tv.setText(R.string.home_msg_sendconfrim);

		Button concel_btn = (Button) operateTipDialog.getWindow().findViewById(R.id.alert_btn_cancel);
		concel_btn.setText(R.string.common_concel);
		concel_btn.findViewById(R.id.alert_btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				operateTipDialog.dismiss();
				mHandler.sendEmptyMessage(3);
			}
		});

		Button sure_btn = (Button) operateTipDialog.getWindow().findViewById(R.id.alert_btn_sure);
		sure_btn.setText(R.string.common_confirm);
		sure_btn.findViewById(R.id.alert_btn_sure).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				operateTipDialog.dismiss();
				// Same send sequence as SendInstructThread, but it reaches SocketManager through
				// the static context.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						if(!isExit){
							try {
								SocketManager.getInstance(context).sendInstruct(instruct,userId);
								mHandler.sendEmptyMessage(4);
								if(instruct.equals(Constant.InstructStart)){
									mHandler.sendEmptyMessage(5);
								}
								else{
									mHandler.sendEmptyMessage(6);
								}
							} catch (IOException e) {
								e.printStackTrace();
								mHandler.sendEmptyMessage(8);
							}
						}
					}
				});
				thread.start();
				//超时计时器
				timeOutCount.start();
			}
		});
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy, so results are received for the
	 * activity's whole lifetime.
	 */
	public void registerBoradcastReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constant.BROADCAST_ACTION_HOME);    //只有持有相同的action的接受者才能接收此广播
		//注册广播
		registerReceiver(receiver, myIntentFilter);
	}

	//自定义一个广播接收器
	BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (intent.getAction().equals(Constant.BROADCAST_ACTION_HOME)) {
				Bundle bundle = intent.getBundleExtra(Constant.BROADCAST_VALUE_BUNDLE);
				// Every home broadcast dismisses the loading dialog before the result is read,
				// even one without a bundle.
				stopProgressDialog();
				if(bundle!=null){
					int result = bundle.getInt(Constant.BROADCAST_VALUE_RESULT);
					// Offline: clear the text, offer a retry and stop the timeout.
					if(result==Constant.BROADCAST_RESULT_OUTLINE){
						home_tv_msg.setText("");
						HomeActivity.showConfirm(mActivity);
						timeOutCount.cancel();
					}
					//更新车辆状态
					else if(result==Constant.BROADCAST_RESULT_GETSUCCESS){
						// Status replies only redraw the car image; they leave the timeout
						// running.
						updateMyCarStatus();

					}
					else if(result==Constant.BROADCAST_RESULT_LOCKSUCCESS){
						timeOutCount.cancel();
						mHandler.sendEmptyMessage(1);
					}
					else if(result==Constant.BROADCAST_RESULT_UNLOCKSUCCESS){
						timeOutCount.cancel();
						mHandler.sendEmptyMessage(2);
					}
					else if(result==Constant.BROADCAST_RESULT_ENGINESUCCESS){
						timeOutCount.cancel();
						mHandler.sendEmptyMessage(0);
					}
					else if(result==Constant.BROADCAST_RESULT_NOAUTHORITY){
						timeOutCount.cancel();
						home_tv_msg.setText("");
						Toast.makeText(context, R.string.common_msg_NoAuthority, Toast.LENGTH_SHORT).show();
					}
					else if(result==Constant.BROADCAST_RESULT_LOGINSUCCESS){
						timeOutCount.cancel();
						home_tv_msg.setText("");
						//请求Mycar信息
						initMycarStatus();
						Toast toast = Toast.makeText(context, R.string.common_msg_loginSuccess, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER,0,100);
						toast.show();
					}
				}
			}
		}
	};

	@SuppressLint("NewApi")
	public void updateMyCarStatus(){
		// Each flag is compared with "1" and the three together pick one of eight images; for
		// example engine "1", lock "0", door "1" gives status3, and engine "0", lock "1", door "0"
		// gives status6.
		String engineStatus = TerminalManager.getInstance().getEngineStatus();
		String lockStatus = TerminalManager.getInstance().getLockStatus();
		String doorStatus = TerminalManager.getInstance().getDoorStatus();
		if(engineStatus.equals("1")){
			if(lockStatus.equals("1")){
				if(doorStatus.equals("1")){
					bmp = BitmapFactory.decodeResource(res,R.drawable.home_imgv_status1);
				}
				else{
					bmp = BitmapFactory.decodeResource(res,R.drawable.home_imgv_status2);
				}
			}
			else{
				if(doorStatus.equals("1")){
					bmp = BitmapFactory.decodeResource(res,R.drawable.home_imgv_status3);
				}
				else{
					bmp = BitmapFactory.decodeResource(res,R.drawable.home_imgv_status4);
				}
			}
		}
		else{
			if(lockStatus.equals("1")){
				if(doorStatus.equals("1")){
					bmp = BitmapFactory.decodeResource(res,R.drawable.home_imgv_status5);
				}
				else{
					bmp = BitmapFactory.decodeResource(res,R.drawable.home_imgv_status6);
				}
			}
			else{
				if(doorStatus.equals("1")){
					bmp = BitmapFactory.decodeResource(res,R.drawable.home_imgv_status7);
				}
				else{
					bmp = BitmapFactory.decodeResource(res,R.drawable.home_imgv_status8);
				}
			}
		}
		// The new bitmap replaces the background; bmp keeps the latest one so onDestroy can
		// recycle it.
		home_imgv_car.setBackground(new BitmapDrawable(res, bmp));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundManager.destroySounds();
		// Nulled so codes 5 and 6, which check for null, skip the sound after destruction.
		soundManager = null;
		stopProgressDialog();
		// Stops any send thread that starts afterwards from using the socket.
		isExit = true;
		if(bmp != null){
			bmp.recycle();
			bmp = null;
		}
		stopProgressDialog();
		unregisterReceiver(receiver);
		ExitApplication.getInstance().finishActivity(this);
	}

	protected void onResume() {
		super.onResume();
		// Re-enables sending; the ids are reloaded only after an earlier pause, since they may
		// have changed while the screen was hidden.
		isExit = false;
		if(pause){
			initData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isExit = true;
		pause = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Short display timer: its only effect is code 3 when it finishes.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			mHandler.sendEmptyMessage(3);
		}
		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
	/**
	 * Instruction timeout; reaching onFinish means no result broadcast cancelled it, so code 7
	 * shows the timeout toast.
	 */
	class TimeOutCount extends CountDownTimer {
		public TimeOutCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			mHandler.sendEmptyMessage(7);
		}
		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
}
