/*
 * Runs a registration screen that collects a login name, password, telephone and verification
 * code, and sends them as JSON requests through HttpUtil.postRequest on background threads.
 * getCode posts a "sendCode" request and register posts a "register" request once validate passes.
 * Each worker dismisses the loading dialog and sends an integer what code to mHandler, which shows
 * a toast, resets the code field or opens LoginActivity. A MyCount timer locks the get-code label
 * for 60 seconds after a code reply. onDestroy sets stopThread, cancels and nulls the timer, and
 * deregisters from ExitApplication.
 */
package com.caltaren.kessy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.caltaren.kessy.R;
import com.caltaren.kessy.constants.Config;
import com.caltaren.kessy.utils.ExitApplication;
import com.caltaren.kessy.utils.HttpUtil;
import com.caltaren.kessy.widget.ClearEditText;
import com.caltaren.kessy.widget.DialogCommonLoading;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener{

	
	private ClearEditText register_et_name;
	private ClearEditText register_et_pwd;
	private ClearEditText register_et_telephone;
	private ClearEditText register_et_code;
	
	private TextView register_tv_getCode;
	private Button register_btn_register;
	private TextView btn_back;
	private CheckBox register_cb_hide;
	
	private Context mContext;
	private Activity mActivity;
	
	/**
	 * Created once in initControls and set to null in onDestroy, so handler cases must null-check
	 * it before use.
	 */
	private MyCount myCount;
	
	/**
	 * Created lazily by startProgressDialog and reset to null by stopProgressDialog, so a show
	 * after a stop builds a new dialog.
	 */
	private DialogCommonLoading progressDialog = null;
	/**
	 * The runnables read this only once, at the start of run, so a request that has already
	 * started still finishes and posts its message.
	 */
	private boolean stopThread=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		mContext=this;
		mActivity=this;
		
		// Paired with finishActivity in onDestroy so the activity is tracked only while alive.
		ExitApplication.getInstance().addActivity(this);
		
		// initControls must run first, because setListener dereferences the views it looks up.
		initControls();
		setListener();
	}

	
	@Override
	public void onDestroy(){  
		super.onDestroy();  
		stopThread=true;
		stopProgressDialog();
		// Relies on initControls having created the timer in onCreate; nulling it afterwards makes
		// handler case 7 skip the countdown.
		myCount.cancel();
		myCount=null;
		ExitApplication.getInstance().finishActivity(this);
	}
	
	public void initControls(){
		register_et_name=(ClearEditText)findViewById(R.id.register_et_name);
		register_et_pwd=(ClearEditText)findViewById(R.id.register_et_pwd);
		register_et_telephone=(ClearEditText)findViewById(R.id.register_et_telephone);
		register_et_code=(ClearEditText)findViewById(R.id.register_et_code);
		register_btn_register=(Button)findViewById(R.id.register_btn_register);
		btn_back=(TextView)findViewById(R.id.btn_back);
		register_tv_getCode=(TextView)findViewById(R.id.register_tv_getCode);
		register_cb_hide=(CheckBox)findViewById(R.id.register_cb_hide);		
		// 60 000 ms total with 1 000 ms ticks, so the label counts down from about 60 to 1 before
		// onFinish re-enables it.
		myCount=new MyCount(60000, 1000);
	}
	
	public void setListener(){
		register_btn_register.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		register_tv_getCode.setOnClickListener(this);
		register_cb_hide.setOnClickListener(this);
	}
	
	/** Called when a view has been clicked. */
	@Override
	public void onClick(View v) {
		// Ids not listed fall through to default and are ignored.
		switch(v.getId()){
			case R.id.register_btn_register:
				register();
				break;
				
			case R.id.btn_back:	
				back();
				break;
				
			case R.id.register_tv_getCode:
				getCode();
				break;	
				
			case R.id.register_cb_hide:	
				showPwd();
				break;		
					
			default:
				break;
		}
	}
	
	//验证用户输入的数据完整性
	private boolean validate(){
		// Fields are checked in a fixed order, and only the first failure is toasted; flag becomes
		// true only when every check passes. Example: name "abc12" passes the character check but
		// has length 5 < 6, so login_name_illegal is shown and nothing else is checked.
		boolean flag=false;
		String name=register_et_name.getText().toString().trim();
		if(name.equals("")){
			Toast.makeText(this, R.string.login_name_require, Toast.LENGTH_SHORT).show();
		}else{
			// matches needs the whole string to fit, so "user_01" fails on the underscore; the
			// empty case was already rejected above.
			String regex="[0-9A-Za-z]*";
			if(!name.matches(regex)){
				Toast.makeText(this, R.string.login_name_illegal, Toast.LENGTH_SHORT).show();
			}else{
				if(name.length()<6){
					Toast.makeText(this, R.string.login_name_illegal, Toast.LENGTH_SHORT).show();
				}else{
					String pwd=register_et_pwd.getText().toString().trim();
					if(pwd.equals("")){
						Toast.makeText(this, R.string.login_pwd_require, Toast.LENGTH_SHORT).show();
					}else{
						String telephone=register_et_telephone.getText().toString().trim();
						if(telephone.equals("")){
							Toast.makeText(this, R.string.register_tele_require, Toast.LENGTH_SHORT).show();
						}else{
							String code=register_et_code.getText().toString().trim();
								if(code.equals("")){
									Toast.makeText(this, R.string.register_code_require, Toast.LENGTH_SHORT).show();
								}else{
									flag=true;
								}
						}
					}
				}
			}
		}
		return flag;
	}
	
	public void register(){
		if(validate()){
			// The dialog is shown before the thread starts, and every branch of RegisterThread
			// dismisses it.
			startProgressDialog();
			Thread thread=new Thread(new RegisterThread());
			thread.start();
		}
	}
	
	public void getCode(){
		// Only emptiness is checked here; the number's format is left to the server.
		String telephone=register_et_telephone.getText().toString().trim();
		if(telephone.equals("")){
			Toast.makeText(this, R.string.register_tele_require, Toast.LENGTH_SHORT).show();
		}else{
			startProgressDialog();
			Thread thread=new Thread(new SecurityCodeThread());
			thread.start();
		}
	}
	
	public void showPwd(){	
		boolean flag=register_cb_hide.isChecked();
		// Checked shows the password as plain text, unchecked masks it again.
		if(flag){
			register_et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); 
		}else{
			register_et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance()); 
		}
	}
	
	public void back(){
		finish();
	}
	
	
	class MyCount extends CountDownTimer{
		 public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		 
		 @Override
		public void onFinish() {
			register_tv_getCode.setText("获取验证码");
			register_tv_getCode.setEnabled(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates: 45 300 ms left shows "45秒"; disabling on each tick keeps
			// the label unclickable for the whole countdown.
			register_tv_getCode.setText((millisUntilFinished / 1000) +"秒");
			register_tv_getCode.setEnabled(false);
		}  
	}
	class SecurityCodeThread  implements Runnable{
		@Override
		public void run() {
			if(!stopThread){
				try{
					String telephone=register_et_telephone.getText().toString().trim();
					
					// Builds {"method":"sendCode","parameters":{"telephone":...}} as the request
					// body.
					JSONObject jObj=new JSONObject();
					jObj.put("method", "sendCode");
					
					JSONObject params=new JSONObject();
					params.put("telephone",telephone);
					jObj.put("parameters",params);
					String paramStr=jObj.toString();
					String result=HttpUtil.postRequest(paramStr);
					// A null or empty reply sends 2. Otherwise status "3" sends 7, which starts
					// the countdown, "4" sends 3, and any other value sends 1; a reply without
					// "status" throws JSONException and also ends at 3.
					if(result!=null&&!result.equals("")){
						JSONObject jsonObj=new JSONObject(result);
						String status=jsonObj.getString("status");
						if(status.equals("3")){//请求成功
							stopProgressDialog();
							mHandler.sendEmptyMessage(7);
						}else if(status.equals("4")){
							stopProgressDialog();
							mHandler.sendEmptyMessage(3);
						}else{
							stopProgressDialog();
							mHandler.sendEmptyMessage(1);
						}
					}else{
						stopProgressDialog();
						mHandler.sendEmptyMessage(2);
					}
				}catch (JSONException e1) {
					e1.printStackTrace();
					stopProgressDialog();
					mHandler.sendEmptyMessage(3);
				} catch (Exception e) {
					e.printStackTrace();
					stopProgressDialog();
					mHandler.sendEmptyMessage(3);
				}
			}
		}		
	}
	
	class RegisterThread  implements Runnable{
		@Override
		public void run() {
			if(!stopThread){
				try{
					String name=register_et_name.getText().toString().trim();
					String password=register_et_pwd.getText().toString().trim();
					String telephone=register_et_telephone.getText().toString().trim();
					String code=register_et_code.getText().toString().trim();
					
					JSONObject jObj=new JSONObject();
					jObj.put("method", "register");
					
					JSONObject params=new JSONObject();
					params.put("name",name);
					params.put("password",password);
					params.put("telephone",telephone);
					// Config.SYSTYPE is sent alongside the user's fields in every register
					// request.
					params.put("sysType",Config.SYSTYPE);
					params.put("code",code);
				
					jObj.put("parameters",params);
					String paramStr=jObj.toString();
					String result=HttpUtil.postRequest(paramStr);
					if(result!=null&&!result.equals("")){
						JSONObject jsonObj=new JSONObject(result);
						String status=jsonObj.getString("status");
						// Under status "3", validateStatus "1" sends 4, "2" sends 5 and "3" sends
						// 6; any other value sends no message, but the dialog is already
						// dismissed.
						if(status.equals("3")){
							stopProgressDialog();
							String validateStatus=jsonObj.getString("validateStatus");
							if(validateStatus.equals("1")){
								mHandler.sendEmptyMessage(4);
							}else if(validateStatus.equals("2")){
								mHandler.sendEmptyMessage(5);
							}else if(validateStatus.equals("3")){
								mHandler.sendEmptyMessage(6);
							}
						}else if(status.equals("5")){
							stopProgressDialog();
							mHandler.sendEmptyMessage(0);
						}else if(status.equals("4")){
							stopProgressDialog();
							mHandler.sendEmptyMessage(3);
						}else{
							stopProgressDialog();
							mHandler.sendEmptyMessage(1);
						}
					}else{
						stopProgressDialog();
						mHandler.sendEmptyMessage(2);
					}
				}catch (JSONException e1) {
					e1.printStackTrace();
					stopProgressDialog();
					mHandler.sendEmptyMessage(3);
				} catch (Exception e) {
					e.printStackTrace();
					stopProgressDialog();
					mHandler.sendEmptyMessage(3);
				}
			}
		}		
	}
	
	
	/**
	 * Created during activity construction on the main thread, so the no-argument Handler posts
	 * handleMessage there and the toasts and view updates below run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					Toast.makeText(mContext,R.string.register_loginname_exist, Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(mContext,R.string.common_msg_fail, Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(mContext,R.string.common_msg_connouttime, Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(mContext,R.string.common_msg_operateFail, Toast.LENGTH_SHORT).show();
					break;	
				case 4:
					Toast.makeText(mContext,R.string.register_msg_success, Toast.LENGTH_SHORT).show();
					// Message 4 replaces this screen with LoginActivity; finish triggers
					// onDestroy, which cleans up the timer and dialog.
					Intent intent = new Intent(mActivity,LoginActivity.class);
					mActivity.startActivity(intent);
					mActivity.finish();
					break;
				case 5:
					Toast.makeText(mContext,R.string.register_code_wrong, Toast.LENGTH_SHORT).show();
					// Cases 5 and 6 clear the typed code, stop any running countdown and restore
					// the label, so a new code can be requested at once.
					register_et_code.setText("");
					if (myCount != null) {
						myCount.cancel();
					}
					register_tv_getCode.setText("获取验证码");
					register_tv_getCode.setEnabled(true);
					break;	
				case 6:
					Toast.makeText(mContext,R.string.register_code_invalid, Toast.LENGTH_SHORT).show();
					register_et_code.setText("");
					if (myCount != null) {
						myCount.cancel();
					}
					register_tv_getCode.setText("获取验证码");
					register_tv_getCode.setEnabled(true);
					break;		
				case 7:
					// After onDestroy myCount is null: a late reply starts no countdown.
					if (myCount != null) {
						myCount.start();
					}
					break;		
				default:
					break;
			}
		}
	};

	
	private void startProgressDialog() {
		// An existing dialog is reused and simply shown again.
		if (progressDialog == null) {
			progressDialog = DialogCommonLoading.createDialog(this);
			progressDialog.setMessage("请稍候...");
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		// The null check makes repeated calls harmless, for example when onDestroy runs after a
		// worker has already dismissed the dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
