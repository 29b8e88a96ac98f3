/*
 * Lets the user pick an engine run time from six steps (five to thirty minutes) on a custom
 * slider, and save it per user. initData reads the saved step into currentIndex, sizes the track,
 * fill image and knob from 720-wide design units, and attaches a touch listener. The touch
 * listener moves currentIndex one step at a time, and setSeekBtnPosition and setFillIVWidth redraw
 * from it. The bottom button writes the chosen step back under the same per-user key. A long press
 * on the install button opens a confirm dialog that leads to InstallSettingActivity.
 */
package com.caltaren.kessy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltaren.kessy.R;
import com.caltaren.kessy.constants.Constant;
import com.caltaren.kessy.utils.AdaperUtil;
import com.caltaren.kessy.utils.CommonShare;
import com.caltaren.kessy.utils.ExitApplication;
import com.caltaren.kessy.utils.Utility;

public class StartSettingActivity extends Activity implements View.OnClickListener,View.OnLongClickListener{

	private RelativeLayout seekLayout;
	private ImageView seekFillIV;
	private ImageView seekBtnIV;
	/**
	 * Slider step from 0 to 5. It is read by the drawing helpers and by onClick, and the touch
	 * handler keeps it inside this range.
	 */
	private int currentIndex = 0;
	/**
	 * Width of one step in pixels: 104 design units scaled to the screen, so six steps span about
	 * the 623-unit track.
	 */
	private int areaLength;
	private String userId;
	private TextView start_setting_tv_back;
	private Button bottomBtn;
	private ImageButton installSettingBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.start_setting);
		ExitApplication.getInstance().addActivity(this);
		
		seekLayout = (RelativeLayout) findViewById(R.id.preheat_seek_layout);
		seekFillIV = (ImageView) findViewById(R.id.preheat_seek_fill_iv);
		seekBtnIV = (ImageView) findViewById(R.id.preheat_seek_btn);
		
		start_setting_tv_back = (TextView)findViewById(R.id.start_setting_tv_back);
		
		bottomBtn = (Button)findViewById(R.id.startsetting_btn);
		
		start_setting_tv_back.setOnClickListener(this);
		bottomBtn.setOnClickListener(this);
		
		
		installSettingBtn = (ImageButton)findViewById(R.id.installsetting_btn);
		installSettingBtn.setOnLongClickListener(this);
		
		
		initData();
	}
	
	protected void initData() {
		
		userId = CommonShare.getUserId(this);

		
		// All three views are sized before the first setSeekBtnPosition call, because that call
		// positions the knob by areaLength.
		Utility.autoLayoutParamsBy720(this, seekLayout, 623, 96);
		Utility.autoLayoutParamsBy720(this, seekFillIV, 623, 96);
		Utility.autoLayoutParamsBy720(this, seekBtnIV, 104, 96);
		
		areaLength = Utility.autoLengthBy720(this, 104);
		
		// The key joins the engine-time constant with the user id, so each user keeps a separate
		// setting. A missing value defaults to five minutes, and an unknown stored value leaves
		// currentIndex at 0.
		String engineTime = Utility.getStringFromMainSP(this, Constant.SP_MAIN_ENGINE_TIME+"_"+userId, Constant.FIVE_MINS);
		if(engineTime.equals(Constant.FIVE_MINS)){
			currentIndex = 0;
		}else if(engineTime.equals(Constant.TEN_MINS)){
			currentIndex = 1;
		}else if(engineTime.equals(Constant.FIFTEEN_MINS)){
			currentIndex = 2;
		}else if(engineTime.equals(Constant.TWENTY_MINS)){
			currentIndex = 3;
		}else if(engineTime.equals(Constant.TWENTY_FIVE_MINS)){
			currentIndex = 4;
		}else if(engineTime.equals(Constant.THIRTY_MINS)){
			currentIndex = 5;
		}
		
		setSeekBtnPosition();
		// The highlighted track bitmap is scaled to the full track size. setFillIVWidth then
		// narrows its view, so only the part up to the knob shows.
		Bitmap temp = ((BitmapDrawable)getResources().getDrawable(R.drawable.seek_bar_bg_sel)).getBitmap();
		temp = Utility.changeBitmapSize(temp, Utility.autoLengthBy720(this, 623), Utility.autoLengthBy720(this, 96));
		seekFillIV.setImageBitmap(temp);
		setFillIVWidth();
		
		seekLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = true;
				float X = event.getX();
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						// A press counts only when it lands on the knob's own step. At step 2 with
						// areaLength 104, that is x from 208 to 312. Returning false otherwise
						// drops the rest of the gesture.
						if(X>=currentIndex*areaLength&&X<=(currentIndex+1)*areaLength){
							seekBtnIV.setSelected(true);
						}else{
							result = false;
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						seekBtnIV.setSelected(false);
						break;
					case MotionEvent.ACTION_MOVE:
						// Each move event changes at most one step, so a fast drag catches up over
						// several events. The checks at 0 and 5 stop the index leaving the range.
						if(X<currentIndex*areaLength){
							if(currentIndex>0){
								currentIndex--;
								setSeekBtnPosition();
								setFillIVWidth();	
							}	
						}else if(X>(currentIndex+1)*areaLength){
							
							if(currentIndex<5){
								currentIndex++;
								setSeekBtnPosition();
								setFillIVWidth();
							}
						}
						break;	
				}
				return result;
			}
		});
		
	}
	
	/** 显示确认对话框 */
	public void showConfirm(final Activity mActivity) {
		// The dialog is shown before the layout and content view are set, so the custom layout
		// replaces the window's default content.
		final AlertDialog myDialog = new AlertDialog.Builder(mActivity).create();
		myDialog.show(); 	
		
		myDialog.getWindow().setLayout(AdaperUtil.width(600), AdaperUtil.height(300)); 
		myDialog.getWindow().setContentView(R.layout.dialog_common_confirm);
	      
	    ((TextView) myDialog.getWindow().findViewById(R.id.dialog_tv_title)).setText(R.string.common_tip);
	    ((TextView) myDialog.getWindow().findViewById(R.id.dialog_tv_msg)).setText(R.string.common_msg_tip_installsetting);

	    //确定按钮
	    Button confirm_btn=(Button) myDialog.getWindow().findViewById(R.id.alert_btn_cancel);
	    confirm_btn.setText(R.string.common_confirm);
	    // The dialog is dismissed before the next screen starts.
	    confirm_btn.findViewById(R.id.alert_btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				Intent intent = new Intent(StartSettingActivity.this, InstallSettingActivity.class);
				startActivity(intent);
			}
		}); 
		
	    //取消按钮
	    Button concel_btn=(Button) myDialog.getWindow().findViewById(R.id.alert_btn_sure);
	    concel_btn.setText(R.string.common_concel);
	    concel_btn.findViewById(R.id.alert_btn_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		}); 
	}	
		
	@Override
	public boolean onLongClick(View v) {
		switch(v.getId()){
		case R.id.installsetting_btn:
			showConfirm(this);
			break;
		}
		// The long press is reported as not consumed. The install button has no click listener
		// here, so nothing else runs.
		return false;
	}


	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.start_setting_tv_back:
			finish();
			break;
		case R.id.startsetting_btn:
			// Maps the step back to the same constants that initData reads, so a save followed by
			// a reload lands on the same step. The toast shows after any save.
			switch(currentIndex){
			case 0:
				Utility.saveStringToMainSP(StartSettingActivity.this, Constant.SP_MAIN_ENGINE_TIME+"_"+userId, Constant.FIVE_MINS);
				break;
			case 1:
				Utility.saveStringToMainSP(StartSettingActivity.this, Constant.SP_MAIN_ENGINE_TIME+"_"+userId, Constant.TEN_MINS);
				break;
			case 2:
				Utility.saveStringToMainSP(StartSettingActivity.this, Constant.SP_MAIN_ENGINE_TIME+"_"+userId, Constant.FIFTEEN_MINS);
				break;
			case 3:
				Utility.saveStringToMainSP(StartSettingActivity.this, Constant.SP_MAIN_ENGINE_TIME+"_"+userId, Constant.TWENTY_MINS);
				break;
			case 4:
				Utility.saveStringToMainSP(StartSettingActivity.this, Constant.SP_MAIN_ENGINE_TIME+"_"+userId, Constant.TWENTY_FIVE_MINS);
				break;
			case 5:
				Utility.saveStringToMainSP(StartSettingActivity.this, Constant.SP_MAIN_ENGINE_TIME+"_"+userId, Constant.THIRTY_MINS);
				break;
			}
			Toast.makeText(StartSettingActivity.this, R.string.common_msg_settingSuccess, Toast.LENGTH_SHORT).show();
			break;
		}
		
	}
	
	private void setFillIVWidth(){
		ViewGroup.LayoutParams lp = seekFillIV.getLayoutParams();
		// The fill reaches the middle of the knob: at step 2 with areaLength 104, that is 2.5 ×
		// 104 = 260 px. At step 5 it would be 572, so the full 623-unit width is used to fill the
		// track.
		if(currentIndex<5){
			lp.width = (int)((currentIndex+0.5)*areaLength);
		}else{
			lp.width = Utility.autoLengthBy720(this, 623);
		}
		seekFillIV.setLayoutParams(lp);
	}
	
	private void setSeekBtnPosition(){
		RelativeLayout.LayoutParams lp =((RelativeLayout.LayoutParams)seekBtnIV.getLayoutParams());
		// The knob's left edge sits at step × areaLength: step 3 gives 312 px.
		lp.leftMargin = currentIndex*areaLength;
		seekBtnIV.setLayoutParams(lp);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this screen from the shared ExitApplication registry that onCreate added it to.
		ExitApplication.getInstance().finishActivity(this);
	}


	
}
