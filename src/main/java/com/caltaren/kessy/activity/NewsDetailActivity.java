/*
 * Shows a single news item: the title and the web page come from the "title" and "htmlPath" extras
 * of the starting intent, and the back button finishes the activity.
 */
package com.caltaren.kessy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.caltaren.kessy.R;
import com.caltaren.kessy.utils.ExitApplication;
import com.caltaren.kessy.utils.StringsUtil;

public class NewsDetailActivity extends Activity implements View.OnClickListener {
	
	private WebView mWebView;
	
	private Button	btn_back;
	
	private TextView	tv_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_detail);
		
		ExitApplication.getInstance().addActivity(this);
		
		initControls();
		setListener();
		initData();
	}
	
	public void initControls(){
		mWebView	= (WebView)findViewById(R.id.news_detail_webview);
		btn_back	= (Button) findViewById(R.id.btn_back);
		tv_title	= (TextView) findViewById(R.id.news_detail_title);
	}
	
	public void setListener(){
		btn_back.setOnClickListener(this);
	}
	
	public void initData(){
		// Extras are null when the activity is started without any; the title and page then stay
		// as the layout defines them.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			String title = bundle.getString("title");
			// A missing or empty title leaves the layout's default text.
			if(StringsUtil.isNotEmpty(title)){
				tv_title.setText(title);
			}
			
			String htmlPath = bundle.getString("htmlPath");
			if(StringsUtil.isNotEmpty(htmlPath)){
				// The path is passed to loadUrl as given, so it must be a URL the WebView can
				// load.
				mWebView.loadUrl(htmlPath);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from the ExitApplication registry.
		ExitApplication.getInstance().finishActivity(NewsDetailActivity.this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}
}
