/*
 * Takes a new password, lets a checkbox toggle whether it is masked, and sends an "updatePwd"
 * request with the password and the userId from RegainPwdSecondActivity on a worker thread. Unlike
 * the earlier steps, success is handled inside mHandler: code 3 shows a success toast, opens
 * LoginActivity and finishes, so all navigation runs on the main thread. Failures map to toasts as
 * in the other steps. onDestroy sets stopThread and dismisses the loading dialog.
 */
package com.caltaren.kessy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.caltaren.kessy.R;
import com.caltaren.kessy.utils.ExitApplication;
import com.caltaren.kessy.utils.HttpUtil;
import com.caltaren.kessy.widget.ClearEditText;
import com.caltaren.kessy.widget.DialogCommonLoading;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 找回密码--填写新密码界面
 */
public class RegainPwdThirdActivity extends Activity implements View.OnClickListener{
	private ClearEditText regainpwd_et_pwd;
	private CheckBox regainpwd_cb_hide;
	private Button regainpwd_btn_sure;
	private Context mContext;
	/**
	 * Kept so that the handler can start LoginActivity and finish this screen from handleMessage.
	 */
	private Activity mActivity;
	
	private DialogCommonLoading progressDialog = null;
	/**
	 * Set in onDestroy and read only once, when the worker starts.
	 */
	private boolean stopThread = false;
	/**
	 * Codes: 0 covers status "4", any exception and a missing userId; 1 covers any other status; 2
	 * covers a null or empty reply; 3 is success and also navigates.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 0:
					Toast.makeText(mContext, R.string.common_msg_operateFail, Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(mContext, R.string.common_msg_fail, Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(mContext, R.string.common_msg_connouttime, Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(mContext, R.string.regainpwd_msg_success, Toast.LENGTH_SHORT).show();
					// Because the handler runs on the main thread, this start and finish happen
					// there, not on the worker. Finishing leaves LoginActivity at the top of this
					// flow.
					Intent intent = new Intent(mActivity,LoginActivity.class);
					mActivity.startActivity(intent);
					mActivity.finish();
					break;
			}
		};
	};
	/**
	 * Stays empty unless the extras carry "userId"; validate turns the empty value into code 0.
	 */
	private String userId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regainpwd_third);
		ExitApplication.getInstance().addActivity(this);
		mContext = this;
		mActivity = this;
		init();
	}
	
	public void init(){
		regainpwd_btn_sure = (Button)findViewById(R.id.regainpwd_btn_sure);
		regainpwd_btn_sure.setOnClickListener(this);
		
		regainpwd_et_pwd = (ClearEditText)findViewById(R.id.regainpwd_et_pwd);
		
		regainpwd_cb_hide = (CheckBox)findViewById(R.id.regainpwd_cb_hide);
		// A click listener, not a change listener, is used. The CheckBox toggles before onClick
		// runs, so isChecked already gives the new state.
		regainpwd_cb_hide.setOnClickListener(this);
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			userId = bundle.getString("userId");
		}
	}
	
	public void submit(){
		if(validate()){
			startProgressDialog();
			Thread validateThread = new Thread(new ValidateThread());
			validateThread.start();
		}
	}
	
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.regainpwd_btn_sure:
				submit();
				break;
			case R.id.regainpwd_cb_hide:
				// show or mask the password field according to the checkbox
				if(regainpwd_cb_hide.isChecked()){
					// Checked shows the password as plain text; unchecked masks it again with
					// PasswordTransformationMethod.
					regainpwd_et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					regainpwd_et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				break;
		}
	}
	
	private boolean validate() {
		boolean valid = false;
		String pwd = regainpwd_et_pwd.getText().toString().trim();
		// The password is trimmed, so spaces alone count as blank, and the trimmed value is the
		// one that gets sent.
		if (pwd.equals("")) {
			Toast.makeText(this, R.string.login_pwd_require, Toast.LENGTH_SHORT).show();
		} else if (userId.equals("")) {
			mHandler.sendEmptyMessage(0);
		} else {
			valid = true;
		}
		return valid;
	}
	
	class ValidateThread implements Runnable{
		public void run() {
			if(!stopThread){
				try{
					// Read on the worker thread at run time, so later edits before the thread runs
					// are included.
					String pwd = regainpwd_et_pwd.getText().toString().trim();
					
					JSONObject jObj = new JSONObject();
					// The body has the form
					// {"method":"updatePwd","parameters":{"password":…,"userId":…}}.
					jObj.put("method", "updatePwd");
					JSONObject params = new JSONObject();
					params.put("password", pwd);
					params.put("userId", userId);
					jObj.put("parameters", params);
					String paramStr = jObj.toString();
					String response = HttpUtil.postRequest(paramStr);
					if (response != null && !response.equals("")) {
						JSONObject jsonObj = new JSONObject(response);
						String status = jsonObj.getString("status");
						// No return is needed here because nothing follows the if chain; the
						// handler does the rest.
						if(status.equals("3")){
							stopProgressDialog();
							mHandler.sendEmptyMessage(3);
						}else if(status.equals("4")){
							stopProgressDialog();
							mHandler.sendEmptyMessage(0);
							return;
						}else{
							stopProgressDialog();
							mHandler.sendEmptyMessage(1);
							return;
						}
					}else {
						stopProgressDialog();
						mHandler.sendEmptyMessage(2);
						return;
					}
				}catch(JSONException e1){
					e1.printStackTrace();
					stopProgressDialog();
					mHandler.sendEmptyMessage(0);
					return;
				}catch(Exception e){
					e.printStackTrace();
					stopProgressDialog();
					mHandler.sendEmptyMessage(0);
					return;
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a worker that has not started its request yet; a request already running still
		// completes and messages the handler.
		stopThread = true;
		
		stopProgressDialog();
		ExitApplication.getInstance().finishActivity(this);
	}
	
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = DialogCommonLoading.createDialog(this);
			// The text is set only when the dialog is created, so a reused dialog keeps it.
			progressDialog.setMessage("正在登录，请稍候...");
		}
		progressDialog.show();
	}
	
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
