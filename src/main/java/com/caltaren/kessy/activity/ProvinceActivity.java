/*
 * First step of picking a region: lists the provinces returned by ProvinceService.findAll(0, 50).
 * A tap starts CityActivity with that province's id and name under request code 1. When
 * CityActivity returns resultCode 1, the ten extras are copied into a new intent, this activity
 * sets result 1 and finishes, so the activity that opened it receives the city choice directly.
 */
package com.caltaren.kessy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltaren.kessy.R;
import com.caltaren.kessy.adapter.ProvinceAdapter;
import com.caltaren.kessy.db.entity.Province;
import com.caltaren.kessy.db.service.ProvinceService;
import com.caltaren.kessy.utils.ExitApplication;

import java.util.List;

public class ProvinceActivity extends Activity implements View.OnClickListener {
	
	private TextView		tv_back;
	
	private ListView		provList;
	
	private ProvinceAdapter	provinceAdapter;
	
	private ProvinceService	provinceService;
	
	/**
	 * Static reference set in onCreate; the item listener and onActivityResult use it to start
	 * CityActivity and to return the result.
	 */
	private static Activity mActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.province);
		
		ExitApplication.getInstance().addActivity(this);
		
		mActivity	= this;
		
		initControls();
		setListener();
		initData();
	}
	
	public void initControls(){
		tv_back		 	= (TextView) findViewById(R.id.tv_back);
		provList		= (ListView) findViewById(R.id.list_province);
	}
	
	public void setListener(){
		tv_back.setOnClickListener(this);
	}
	
	public void initData(){
		//查询省份信息
		provinceService = new ProvinceService(this);
		// Final so the anonymous listener can read it; the clicked position indexes directly into
		// this list.
		final List<Province> listProv = provinceService.findAll(0, 50);
		provinceAdapter = new ProvinceAdapter(this);
		provinceAdapter.addList(listProv);
		provList.setAdapter(provinceAdapter);
		provList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Province prov = listProv.get(position);
				Intent intent = new Intent(mActivity, CityActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("provinceId", prov.getId());
				bundle.putString("provinceName", prov.getName());
				intent.putExtras(bundle);
				mActivity.startActivityForResult(intent,1);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		if (1 == resultCode) {
			Intent intent = new Intent();
			// Keys are copied one to one under the same names PeccancyCarActivity reads, so a new
			// key must be added here as well.
			intent.putExtra("city_code", result.getExtras().getString("city_code"));
			intent.putExtra("city_name", result.getExtras().getString("city_name"));
			intent.putExtra("abbr", result.getExtras().getString("abbr"));
			intent.putExtra("engine", result.getExtras().getInt("engine"));
			intent.putExtra("engineno", result.getExtras().getInt("engineno"));
			intent.putExtra("classa", result.getExtras().getInt("classa"));
			intent.putExtra("classno", result.getExtras().getInt("classno"));
			intent.putExtra("provinceName", result.getExtras().getString("provinceName"));
			intent.putExtra("cityId", result.getExtras().getInt("cityId"));
			intent.putExtra("provinceId", result.getExtras().getInt("provinceId"));
			// Result code 1, not RESULT_OK, is what PeccancyCarActivity checks for.
			mActivity.setResult(1, intent);
			mActivity.finish();
		}
		super.onActivityResult(requestCode, resultCode, result);
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().finishActivity(ProvinceActivity.this);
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
