/*
 * Lists the traffic-violation records for the plate number stored for the current user. initData
 * reads the user id and plate from CommonShare and queries PeccnacyService.findAll with arguments
 * 0 and 50 plus the plate. It hands the rows to the list adapter; when no plate is stored, no
 * adapter is set and the list stays empty. The back view finishes the activity.
 */
package com.caltaren.kessy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.caltaren.kessy.R;
import com.caltaren.kessy.adapter.PeccnacyRecordAdapter;
import com.caltaren.kessy.db.entity.Peccnacy;
import com.caltaren.kessy.db.service.PeccnacyService;
import com.caltaren.kessy.utils.CommonShare;
import com.caltaren.kessy.utils.ExitApplication;

import java.util.List;

public class PeccnacyRecordActivity extends Activity implements View.OnClickListener{
	
	private TextView tv_back;
	
	private ListView peccnacyRecordList;
	
	private PeccnacyRecordAdapter peccnacyRecordAdapter;
	
	private PeccnacyService peccnacyService;
	
	private	String	userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.peccnacy_record);
		ExitApplication.getInstance().addActivity(this);
		
		initControls();
		setListener();
		initData();
	}
	
	public void initControls(){
		tv_back	  		 	= (TextView) findViewById(R.id.tv_back);
		peccnacyRecordList	= (ListView) findViewById(R.id.list_peccancy_record);
	}
	
	public void setListener(){
		tv_back.setOnClickListener(this);
	}
	
	public void initData(){
		userId	= CommonShare.getUserId(this);
		//查询违章记录
		if(!CommonShare.getNumber(this,userId).equals("")){
			peccnacyService	= new PeccnacyService(this);
			// The query runs on the UI thread during onCreate.
			List<Peccnacy> lists = peccnacyService.findAll(0, 50,CommonShare.getNumber(this,userId));
			peccnacyRecordAdapter = new PeccnacyRecordAdapter(this);
			peccnacyRecordAdapter.addList(lists);
			peccnacyRecordList.setAdapter(peccnacyRecordAdapter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().finishActivity(PeccnacyRecordActivity.this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
	}
}
