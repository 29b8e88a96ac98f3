/*
 * Takes a verification code and checks it, together with the userId and telephone received in the
 * extras from RegainPwdFirstActivity. It then sends a "valCode" request carrying the code and the
 * telephone on a worker thread. On status "3" it forwards only the userId to
 * RegainPwdThirdActivity and finishes. Other outcomes become handler codes that show toasts on the
 * main thread. stopThread, set in onDestroy, keeps a late success from opening the next screen.
 */
package com.caltaren.kessy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.caltaren.kessy.R;
import com.caltaren.kessy.utils.ExitApplication;
import com.caltaren.kessy.utils.HttpUtil;
import com.caltaren.kessy.widget.ClearEditText;
import com.caltaren.kessy.widget.DialogCommonLoading;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 找回密码--验证验证码
 */
public class RegainPwdSecondActivity extends Activity implements View.OnClickListener{
	private ClearEditText regainpwd_et_code;
	private Button regainpwd_btn_sure;
	private Context mContext;
	
	private DialogCommonLoading progressDialog = null;
	/**
	 * Set on the main thread in onDestroy and read by the worker; volatile makes the change
	 * visible across threads.
	 */
	private volatile boolean stopThread = false;
	/**
	 * Stays empty until init copies it from the extras; validate rejects the empty value with code
	 * 0.
	 */
	private String userId = "";
	private String telephone = "";
	/**
	 * Code 0 covers status "4", any exception and a missing userId or telephone; 1 covers any
	 * other status; 2 covers a null or empty reply.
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
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regainpwd_second);
		ExitApplication.getInstance().addActivity(this);
		mContext = this;
		init();
	}
	
	public void init(){
		regainpwd_btn_sure = (Button)findViewById(R.id.regainpwd_btn_sure);
		regainpwd_btn_sure.setOnClickListener(this);
		
		regainpwd_et_code = (ClearEditText)findViewById(R.id.regainpwd_et_code);
		
		// The extras come from RegainPwdFirstActivity. Without a bundle both values stay empty, so
		// validate rejects every submit.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			userId = bundle.getString("userId");
			telephone = bundle.getString("telephone");
		}
	}
	
	public void submit(){
		if(validate()){
			startProgressDialog();
			Thread validateThread = new Thread(new ValidateThread());
			validateThread.start();
		}
	}
	
	/**
	 * Only the confirm button is wired here; this layout has no back view, so leaving relies on
	 * the system back key.
	 */
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.regainpwd_btn_sure:
				submit();
				break;
		}
	}
	
	private boolean validate() {
		boolean valid = false;
		String code = regainpwd_et_code.getText().toString().trim();
		// A blank code is reported with a direct toast. Missing ids go through mHandler as code 0,
		// which posts the toast rather than showing it at once.
		if (code.equals("")) {
			Toast.makeText(this, R.string.register_code_require, Toast.LENGTH_SHORT).show();
		} else if (userId.equals("")) {
			mHandler.sendEmptyMessage(0);
		} else if (telephone.equals("")) {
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
					// Read again on the worker thread, so the code sent is whatever the field
					// holds when the thread runs.
					String code = regainpwd_et_code.getText().toString().trim();
					
					JSONObject jObj = new JSONObject();
					jObj.put("method", "valCode");
					JSONObject params = new JSONObject();
					params.put("code", code);
					// The code is checked against the telephone, not the userId; the userId is
					// only carried on to the next step.
					params.put("telephone", telephone);
					jObj.put("parameters", params);
					String paramStr = jObj.toString();
					String response = HttpUtil.postRequest(paramStr);
					// A null or empty reply counts as a timeout (code 2). A reply without "status"
					// throws and ends with code 0.
					if (response != null && !response.equals("")) {
						JSONObject jsonObj = new JSONObject(response);
						String status = jsonObj.getString("status");
						if(status.equals("3")){
							stopProgressDialog();
							// A second check, because the user may have left while the server was
							// answering.
							if(stopThread){// 用户已离开本页，不再打开下一页
								return;
							}
							Intent intent = new Intent(RegainPwdSecondActivity.this,RegainPwdThirdActivity.class);
							Bundle bundle = new Bundle();
							// Only the userId is passed on; the password update needs no
							// telephone.
							bundle.putString("userId", userId);
							intent.putExtras(bundle);
							startActivity(intent);
							RegainPwdSecondActivity.this.finish();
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
		// Does not cancel the request; it only stops a success that arrives later from navigating.
		stopThread = true;
		
		stopProgressDialog();
		ExitApplication.getInstance().finishActivity(this);
	}
	
	private void startProgressDialog() {
		// Reuses the dialog if one is still showing from an earlier submission.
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
}
