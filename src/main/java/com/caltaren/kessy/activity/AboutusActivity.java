/*
 * Shows a title-less about screen whose background is a bitmap decoded from a drawable resource,
 * with a back text view that closes the screen. The bitmap is kept in a field so onDestroy can
 * recycle it, and the activity is added to ExitApplication on create and handed to its
 * finishActivity on destroy.
 */
package com.caltaren.kessy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.caltaren.kessy.R;
import com.caltaren.kessy.utils.ExitApplication;

public class AboutusActivity extends Activity implements View.OnClickListener {

	private TextView aboutus_tv_back;
	private View aboutus_view;
	
	private Bitmap bmp = null;
	/**
	 * 当activity第一次被创建的时候会调用.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aboutus);
		ExitApplication.getInstance().addActivity(this);
		aboutus_tv_back = (TextView) findViewById(R.id.aboutus_tv_back);
		aboutus_tv_back.setOnClickListener(this);
		aboutus_view = findViewById(R.id.aboutus_view);
		Resources res = getResources();
		// Held in bmp, not only inside the drawable, so onDestroy can recycle it and drop the
		// reference.
		bmp = BitmapFactory.decodeResource(res, R.drawable.aboutus_bg);
		aboutus_view.setBackground(new BitmapDrawable(res, bmp));
	}
	/**
	 * 当activity被杀死是被回调
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//回收背景
		if(bmp!=null){
			bmp.recycle();
			bmp=null;
		}
		ExitApplication.getInstance().finishActivity(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aboutus_tv_back:
			finish();
			break;
		default:
			break;
		}

	}

}
