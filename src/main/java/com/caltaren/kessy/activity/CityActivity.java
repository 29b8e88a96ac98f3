/*
 * Lists the cities of one province and returns the chosen city to the screen that started it. The
 * caller passes provinceId and provinceName as extras. initData gets the cities from
 * CityService.findAll(0, 100, provinceId) and puts them in a CityAdapter. Tapping a row puts that
 * city's fields and the province values into an Intent, returns it with result code 1, and
 * finishes. onCreate calls initControls before setListener and initData because both of those use
 * the views it looks up.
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
import com.caltaren.kessy.adapter.CityAdapter;
import com.caltaren.kessy.db.entity.City;
import com.caltaren.kessy.db.service.CityService;
import com.caltaren.kessy.utils.ExitApplication;

import java.util.List;

public class CityActivity extends Activity implements View.OnClickListener {

	private ListView cityList;
	
	private TextView tv_back;
	
	private CityAdapter cityAdapter;
	
	private CityService cityService;
	
	/**
	 * Stays 0 when the starting Intent carries no extras.
	 */
	private int provId=0;
	private String provName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city);
		ExitApplication.getInstance().addActivity(this);
		initControls();
		setListener();
		initData();
	}

	public void initControls() {
		tv_back = (TextView)this.findViewById(R.id.tv_back);
		cityList = (ListView) this.findViewById(R.id.list_city);
	}

	public void setListener() {
		tv_back.setOnClickListener(this);
		
	}

	public void initData() {
		cityService = new CityService(this);
		Bundle bundle=getIntent().getExtras();
		// Without extras the list gets no adapter and no item listener, so only the back button
		// does anything.
		if(bundle!=null){
			provId=bundle.getInt("provinceId");
			// Final copies so the anonymous item listener below can capture the province values.
			final int provinceId=provId;
			provName=bundle.getString("provinceName");
			final String provinceName=provName;
			 final List<City> lists=cityService.findAll(0, 100, provinceId);
				cityAdapter = new CityAdapter(this);
				cityAdapter.addList(lists);
				cityList.setAdapter(cityAdapter);
				cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// lists is the same list handed to the adapter, and the tapped position is
						// looked up in it directly.
						City city = lists.get(position);
						Intent intent = new Intent();
						intent.putExtra("city_code", city.getCode());
						intent.putExtra("city_name", city.getName());
						intent.putExtra("abbr", city.getAbbr());
						intent.putExtra("engine", city.getEngine());
						intent.putExtra("engineno", city.getEngineno());
						intent.putExtra("classa", city.getClassa());
						intent.putExtra("classno", city.getClassno());
						intent.putExtra("provinceName", provinceName);
						intent.putExtra("cityId", city.getId());
						intent.putExtra("provinceId", provinceId);
						
						// The caller receives result code 1 with these extras in its
						// onActivityResult.
						setResult(1, intent);
						finish();
					}
				});
		}
	}

	/**
	 * 当activity被杀死是被回调
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().finishActivity(this);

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
