/*
 * Checks a user name and password, posts them as a userLogin JSON request on a worker thread, and
 * on status "3" stores the returned user data and opens FrameActivity. onCreate first warns when
 * neither mobile nor Wi-Fi is connected or connecting, then refills the fields if the keep flag is
 * set. LoginThread reports failures to mHandler as what 0 for rejected credentials and what 1 for
 * errors, and the handler shows the matching toast. The keep-password checkbox, the stored name
 * and password, the stop flag and the progress dialog are shared by the click handlers and the
 * thread.
 */
package com.caltaren.kessy.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltaren.kessy.R;
import com.caltaren.kessy.constants.Constant;
import com.caltaren.kessy.utils.CommonShare;
import com.caltaren.kessy.utils.ExitApplication;
import com.caltaren.kessy.utils.HttpUtil;
import com.caltaren.kessy.widget.ClearEditText;
import com.caltaren.kessy.widget.DialogCommonLoading;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 * 
 */
public class LoginActivity extends Activity implements OnClickListener {
	private Context mContext;
	private ClearEditText login_et_name, login_et_pwd;// 用户名、密码
	private CheckBox login_cb_keepPwd;
	private Button login_btn_login;
	private TextView login_tv_forgetPwd;
	private TextView login_tv_register;
	private DialogCommonLoading progressDialog = null;
	/**
	 * Created on the main thread, so messages sent from LoginThread are handled there. Code 0
	 * means the server rejected the login, 1 means the request or its reply could not be handled,
	 * and other codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext, R.string.login_nameOrPwd_Incorrect,Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(mContext, R.string.common_msg_operateFail,Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Time in milliseconds of the last back press that showed the exit hint; starting at 0 means
	 * the first press always shows the hint.
	 */
	private long exitTime = 0;

	/**
	 * Set in onDestroy. LoginThread checks it only once, before sending, so a request already in
	 * flight still completes.
	 */
	private boolean stopThread = false;

	@TargetApi(9)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		ExitApplication.getInstance().addActivity(this);
		mContext = this;
		// The policy only logs disk and network use on the main thread through penaltyLog, so any
		// such use still goes ahead.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		// 检测网络连接
		CheckNetworkState();
		initControls();
		setListener();
		// 是否保存密码
		if (CommonShare.getKeepNameStatus(this)) {
			String name = CommonShare.getUserName(LoginActivity.this);
			login_et_name.setText(name);
			String password = CommonShare.getPassword(LoginActivity.this);
			login_et_pwd.setText(password);
			login_cb_keepPwd.setChecked(true);
		}

	}

	public void initControls() {
		login_et_name = (ClearEditText) this.findViewById(R.id.login_et_name);
		login_et_pwd = (ClearEditText) this.findViewById(R.id.login_et_pwd);
		login_cb_keepPwd = (CheckBox) this.findViewById(R.id.login_cb_keepPwd);
		login_btn_login = (Button) this.findViewById(R.id.login_btn_login);
		login_tv_forgetPwd = (TextView) this.findViewById(R.id.login_tv_forgetPwd);
		login_tv_register = (TextView) this.findViewById(R.id.login_tv_register);

		ImageView login_img_top = (ImageView) this.findViewById(R.id.login_img_top);
		// Sizes are fractions of Constant.DISPLAY_WIDTH and DISPLAY_HEIGHT, and adding 0.5f rounds
		// on the int cast. For example, a width of 720 gives 720*0.8+0.5 = 576.5, cast to 576 px,
		// and a height of 1280 gives 1280*0.195+0.5 = 250.1, cast to 250 px.
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams((int) (Constant.DISPLAY_WIDTH*0.8f + 0.5f), 
																				(int) (Constant.DISPLAY_HEIGHT*0.195f + 0.5f));
		layoutParams1.setMargins(0, (int) (Constant.DISPLAY_HEIGHT*0.12f + 0.5f), 0, 0);
		login_img_top.setLayoutParams(layoutParams1);

		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams2.setMargins(0, (int) (Constant.DISPLAY_HEIGHT*0.173f + 0.5f), 0, 0);
		LinearLayout layout_top = (LinearLayout) this.findViewById(R.id.layout1);
		layout_top.setLayoutParams(layoutParams2);

		LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams((int)(Constant.DISPLAY_WIDTH*0.713f+0.5f), 
																				(int)(Constant.DISPLAY_HEIGHT*0.074f+0.5f));
		layoutParams3.setMargins(0, (int)(Constant.DISPLAY_HEIGHT*0.021f+0.5f), 0, 0);

		// One params object is shared by the name field, the password field and the login button,
		// so all three get the same size and top margin.
		login_et_name.setLayoutParams(layoutParams3);
		login_et_pwd.setLayoutParams(layoutParams3);
		login_btn_login.setLayoutParams(layoutParams3);

		LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams4.setMargins(0, (int) (Constant.DISPLAY_HEIGHT*0.021f + 0.5f), (int) (Constant.DISPLAY_WIDTH*0.232f + 0.5f), 0);
		login_cb_keepPwd.setLayoutParams(layoutParams4);

		LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams5.setMargins(0, (int) (Constant.DISPLAY_HEIGHT*0.027f + 0.5f), 0, 0);
		LinearLayout layout2 = (LinearLayout) this.findViewById(R.id.layout2);
		layout2.setLayoutParams(layoutParams5);
	}

	public void setListener() {
		login_cb_keepPwd.setOnClickListener(this);
		login_btn_login.setOnClickListener(this);
		login_tv_forgetPwd.setOnClickListener(this);
		login_tv_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_cb_keepPwd:
			keepPwd();
			break;
		case R.id.login_btn_login:
			login();
			break;
		case R.id.login_tv_forgetPwd:
			regainPwd();
			break;
		case R.id.login_tv_register:
			register();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		stopThread = true;
		super.onDestroy();
		stopProgressDialog();
		ExitApplication.getInstance().finishActivity(this);
	}

	/**
	 * 验证输入的信息
	 * 
	 * @return 是否验证通过
	 */
	private boolean validate() {
		// The name is checked first, so at most one toast shows. Both values are trimmed, so input
		// made only of spaces counts as empty.
		boolean flag = false;
		String name = login_et_name.getText().toString().trim();
		String pwd = login_et_pwd.getText().toString().trim();
		if (name.equals("")) {
			Toast.makeText(this, R.string.login_name_require, Toast.LENGTH_SHORT).show();
		} else if (pwd.equals("")) {
			Toast.makeText(this, R.string.login_pwd_require, Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 登录
	 */
	public void login() {
		if (validate() == true) {
			// 开始查询
			startProgressDialog();
			Thread loginThread = new Thread(new LoginThread());
			loginThread.start();
		}
	}

	/**
	 * 找回密码
	 */
	public void regainPwd() {
		Intent intent = new Intent(this, RegainPwdFirstActivity.class);
		startActivity(intent);
	}

	/**
	 * 注册
	 */
	public void register() {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}

	/**
	 * 是否保存密码
	 */
	public void keepPwd() {
		// Only the flag is saved here; the name and password themselves are written by LoginThread
		// after a successful login.
		if (login_cb_keepPwd.isChecked()) {
			CommonShare.setKeepNameStatus(this, true);
		} else {
			CommonShare.setKeepNameStatus(this, false);
		}
	}

	// 检测网络状态
	public void CheckNetworkState() {
		boolean flag = false;
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// 没有该网络的设备（如只有wifi的平板）得到null
		NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState(); // 移动网络
		NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState(); // wifi
		// A connected or still-connecting network counts as available. A null state, meaning the
		// device lacks that network type, counts as neither, so the dialog shows only when both
		// networks are down or absent.
		if (mobile == NetworkInfo.State.CONNECTED
				|| mobile == NetworkInfo.State.CONNECTING)
			flag = true;
		if (wifi == NetworkInfo.State.CONNECTED
				|| wifi == NetworkInfo.State.CONNECTING)
			flag = true;
		if (!flag) {
			showTips();
		}
	}

	private void showTips() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.login_notice_Network);
		builder.setMessage(R.string.login_notice_ReqNetwork);
		builder.setPositiveButton(R.string.common_confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(
								android.provider.Settings.ACTION_WIRELESS_SETTINGS));
					}
				});
		builder.setNegativeButton(R.string.common_concel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel exits the whole app through ExitApplication, so the login screen
						// is not left open without a network.
						dialog.cancel();
						ExitApplication.getInstance().exit(LoginActivity.this);
					}
				});
		builder.create();
		builder.show();
	}
	

	/** 登陆异步线程 */
	class LoginThread implements Runnable {
		@Override
		public void run() {
			if (!stopThread) {
				try {
					// The field texts are read on this worker thread when the request is built,
					// not when the button was pressed.
					String name = login_et_name.getText().toString().trim();
					String pwd = login_et_pwd.getText().toString().trim();
					// The body sent is
					// {"method":"userLogin","parameters":{"name":...,"password":...}}.
					JSONObject jObj = new JSONObject();
					jObj.put("method", "userLogin");
					JSONObject params = new JSONObject();
					params.put("name", name);
					params.put("password", pwd);
					jObj.put("parameters", params);
					// 用户登录
					String result = HttpUtil.postRequest(jObj.toString());
					JSONObject jsonObj = new JSONObject(result);
					String status = jsonObj.getString("status");
					// Only status "3" counts as success. A reply that lacks the status, userId or
					// telephone key throws JSONException and ends in the what-1 toast instead.
					if (status.equals("3")) {
						stopProgressDialog();
						CommonShare.setUserName(LoginActivity.this, name);
						CommonShare.setPassword(LoginActivity.this, pwd);
						String userId = jsonObj.getString("userId");
						CommonShare.setUserId(LoginActivity.this, userId);
						String telephone = jsonObj.getString("telephone");
						CommonShare.setTelephone(LoginActivity.this, telephone);
						// 是否保存密码
						keepPwd();
						Intent intent = new Intent(LoginActivity.this,FrameActivity.class);
						startActivity(intent);
						finish();
					} else {
						stopProgressDialog();
						mHandler.sendEmptyMessage(0);
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
					stopProgressDialog();
					mHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					stopProgressDialog();
					mHandler.sendEmptyMessage(1);
				}

			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two back presses within 2000 ms exit the app. For example, presses at t=5000 and
			// t=6500 differ by 1500, so the second one exits. A second press at t=7500 differs by
			// 2500, so it only shows the hint again and restarts the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, R.string.common_onkey_exit, Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				ExitApplication.getInstance().exit(this);
			}
		}
		return false;
	}

	/**
	 * 开始进度条
	 */
	private void startProgressDialog() {
		// The message is fixed, so reusing an open dialog never shows the wrong text. Nulling the
		// field on stop makes each login build a new dialog.
		if (progressDialog == null) {
			progressDialog = DialogCommonLoading.createDialog(this);
			progressDialog.setMessage("正在登录，请稍候...");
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
}
