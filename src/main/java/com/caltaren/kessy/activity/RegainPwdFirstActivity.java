/*
 * Collects a name and telephone number, checks that neither is blank, then posts a
 * "valNameAndTele" JSON request through HttpUtil.postRequest on a worker thread. A status of "3"
 * carries a userId, which is passed with the telephone in the Intent extras to
 * RegainPwdSecondActivity before this screen finishes. Every other outcome becomes an mHandler
 * message code, so its toast is shown on the main thread. The stopThread flag, set in onDestroy,
 * keeps a late success from opening the next screen after the user has left.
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
import android.widget.TextView;
import android.widget.Toast;

import com.caltaren.kessy.R;
import com.caltaren.kessy.utils.ExitApplication;
import com.caltaren.kessy.utils.HttpUtil;
import com.caltaren.kessy.widget.ClearEditText;
import com.caltaren.kessy.widget.DialogCommonLoading;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 找回密码--验证姓名与手机号
 */
public class RegainPwdFirstActivity extends Activity implements View.OnClickListener{
	private TextView tv_back;
	private ClearEditText regainpwd_et_name;
	private ClearEditText regainpwd_et_telephone;
	private Button regainpwd_btn_sure;
	private Context mContext;
	
	/**
	 * Created on demand by startProgressDialog and set back to null by stopProgressDialog, so each
	 * submission builds a fresh dialog and a second stop does nothing.
	 */
	private DialogCommonLoading progressDialog = null;
	
	/**
	 * Written in onDestroy on the main thread and read by the worker thread; volatile makes that
	 * write visible to the worker without locking.
	 */
	private volatile boolean stopThread = false;
	/**
	 * The worker sends only empty messages, and the what code picks the toast: 0 for a wrong name
	 * or telephone (status "4"), 1 for any other status, 2 for a null or empty reply, 3 for any
	 * exception.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 0:
					Toast.makeText(mContext, R.string.regainpwd_msg_nameortelewrong, Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(mContext, R.string.common_msg_fail, Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(mContext, R.string.common_msg_connouttime, Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(mContext, R.string.common_msg_operateFail, Toast.LENGTH_SHORT).show();
					break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regainpwd_first);
		// Paired with finishActivity in onDestroy, so the ExitApplication registry drops this
		// screen when it is destroyed.
		ExitApplication.getInstance().addActivity(this);
		mContext = this;
		init();
	}
	
	public void init(){
		tv_back = (TextView)findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		regainpwd_btn_sure = (Button)findViewById(R.id.regainpwd_btn_sure);
		regainpwd_btn_sure.setOnClickListener(this);
		
		regainpwd_et_name = (ClearEditText)findViewById(R.id.regainpwd_et_name);
		regainpwd_et_telephone=  (ClearEditText)findViewById(R.id.regainpwd_et_telephone);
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
			case R.id.tv_back:
				this.finish();
				break;
			case R.id.regainpwd_btn_sure:
				submit();
				break;
		}
	}
	
	/**
	 * Both fields are trimmed, so spaces alone count as blank. The name is checked first, so when
	 * both are blank only the name toast appears.
	 */
	private boolean validate() {
		boolean valid = false;
		String name = regainpwd_et_name.getText().toString().trim();
		String telephone = regainpwd_et_telephone.getText().toString().trim();
		if (name.equals("")) {
			Toast.makeText(this, R.string.login_name_require, Toast.LENGTH_SHORT).show();
		} else if (telephone.equals("")) {
			Toast.makeText(this, R.string.register_tele_require, Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}
		return valid;
	}
	
	class ValidateThread implements Runnable{
		public void run() {
			// Checked once, before the request; onDestroy does not interrupt a request that is
			// already in flight.
			if(!stopThread){
				try{
					// The fields are read again here instead of being passed in, so the values
					// sent are whatever the fields hold when the thread runs.
					String name = regainpwd_et_name.getText().toString().trim();
					String telephone = regainpwd_et_telephone.getText().toString().trim();
					
					// The body has the form
					// {"method":"valNameAndTele","parameters":{"name":…,"telephone":…}} and is
					// sent as one string.
					JSONObject jObj = new JSONObject();
					jObj.put("method", "valNameAndTele");
					JSONObject params = new JSONObject();
					params.put("name", name);
					params.put("telephone", telephone);
					jObj.put("parameters", params);
					String paramStr = jObj.toString();
					String response = HttpUtil.postRequest(paramStr);
					// A null or empty reply is treated as a connection timeout (code 2). A reply
					// without "status" throws JSONException and ends with code 3.
					if (response != null && !response.equals("")) {
						JSONObject jsonObj = new JSONObject(response);
						String status = jsonObj.getString("status");
						if(status.equals("3")){
							stopProgressDialog();
							// Checked a second time because the user may have left while the reply
							// was pending.
							if(stopThread){// 用户已离开本页，不再打开下一页
								return;
							}
							// A success reply must also contain "userId"; otherwise getString
							// throws and the code 3 toast is shown.
							String userId = jsonObj.getString("userId");
							Intent intent = new Intent(RegainPwdFirstActivity.this,RegainPwdSecondActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("userId", userId);
							// The telephone is forwarded because the second step sends it with the
							// verification code.
							bundle.putString("telephone", telephone);
							intent.putExtras(bundle);
							startActivity(intent);
							// Finishing removes this screen from the back stack, so pressing back
							// on the next screen does not return here.
							RegainPwdFirstActivity.this.finish();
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
					mHandler.sendEmptyMessage(3);
					return;
				}catch(Exception e){
					e.printStackTrace();
					stopProgressDialog();
					mHandler.sendEmptyMessage(3);
					return;
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only stops a pending success from navigating; the HTTP request itself still runs to its
		// end.
		stopThread = true;
		
		stopProgressDialog();
		ExitApplication.getInstance().finishActivity(this);
	}
	
	private void startProgressDialog() {
		// An existing dialog is reused and shown again, not replaced.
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
