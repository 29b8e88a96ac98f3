/*
 * Edits the current user's vehicle data used for traffic-violation queries: region, plate number,
 * frame number, engine number and brand. initData loads every value from CommonShare under the
 * userId key. Tapping the city field starts ProvinceActivity for a result; a resultCode of 1
 * brings back the province, the city, a plate prefix and the frame and engine requirement flags.
 * Saving first runs validate, then writes the values back, and returns the plate and brand with
 * RESULT_OK. The frame and engine labels are rebuilt from the flags both on load and on each
 * region result.
 */
package com.caltaren.kessy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.caltaren.kessy.R;
import com.caltaren.kessy.utils.CommonShare;
import com.caltaren.kessy.utils.ExitApplication;

public class PeccancyCarActivity extends Activity implements View.OnClickListener {
	
	private TextView	tv_back, tv_save;
	
	private TextView	peccancy_car_tv_classNo, peccancy_car_tv_engineNo;
	
	private EditText	peccancy_car_et_cityName, peccancy_car_et_number, peccancy_car_et_classNo, 
						peccancy_car_et_engineNo, peccancy_car_et_brand;
	
	/**
	 * The region selection plus userId; userId is the key for every CommonShare read and write.
	 */
	private String	provinceName, cityName, cityCode, userId;
	
	/**
	 * classa or engine equal to 1 makes the matching field required; reqClassno and reqEngineno
	 * give how many trailing characters are asked for, with 0 meaning the whole number.
	 */
	private int		provinceId, cityId, classa, reqClassno, engine, reqEngineno;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.peccancy_car);
		ExitApplication.getInstance().addActivity(this);
		
		initControls();
		setListener();
		initData();
	}
	
	public void initControls(){
		tv_back		 	= (TextView)findViewById(R.id.tv_back);
		tv_save		 	= (TextView)findViewById(R.id.tv_save);
		
		peccancy_car_tv_classNo		= (TextView)findViewById(R.id.peccancy_car_tv_classNo);
		peccancy_car_tv_engineNo	= (TextView)findViewById(R.id.peccancy_car_tv_engineNo);
		
		peccancy_car_et_cityName	= (EditText)findViewById(R.id.peccancy_car_et_cityName);
		peccancy_car_et_number		= (EditText)findViewById(R.id.peccancy_car_et_number);
		peccancy_car_et_classNo		= (EditText)findViewById(R.id.peccancy_car_et_classNo);
		peccancy_car_et_engineNo	= (EditText)findViewById(R.id.peccancy_car_et_engineNo);
		peccancy_car_et_brand		= (EditText)findViewById(R.id.peccancy_car_et_brand);
	}
	
	public void setListener(){
		tv_back.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		peccancy_car_et_cityName.setOnClickListener(this);
	}
	
	public void initData(){
		userId	= CommonShare.getUserId(this);
		//get cityName
		provinceName = CommonShare.getProvName(this,userId);
		provinceId	 = CommonShare.getProvId(this,userId);
		cityId	 	 = CommonShare.getCityId(this,userId);
		cityName	 = CommonShare.getCityName(this,userId);
		cityCode	 = CommonShare.getCityCode(this,userId);
		classa		 = CommonShare.getClassa(this,userId);
		reqClassno	 = CommonShare.getReqClassno(this,userId);
		engine		 = CommonShare.getEngine(this,userId);
		reqEngineno	 = CommonShare.getReqEngineno(this,userId);
		//CityText
		if(!provinceName.equals("") && !cityName.equals("")){
			if(provinceName.equals(cityName)){
				peccancy_car_et_cityName.setText(provinceName);
			}else{
				peccancy_car_et_cityName.setText(provinceName+"."+cityName);
			}
		}
		
		//classNo
		if(classa == 1){
			if(reqClassno == 0){
				peccancy_car_tv_classNo.setText("车架号(全部)");
			}else{
				peccancy_car_tv_classNo.setText("车架号(后"+reqClassno+"位)");
			}
		}else{
			peccancy_car_tv_classNo.setText("车架号(非必填)");
		}
		
		//engineNo
		if(engine == 1){
			if(reqEngineno == 0){
				peccancy_car_tv_engineNo.setText("发动机号(全部)");
			}else{
				peccancy_car_tv_engineNo.setText("发动机号(后"+reqEngineno+"位)");
			}
		}else{
			peccancy_car_tv_engineNo.setText("发动机号(非必填)");
		}
		
		//number -all
		peccancy_car_et_number.setText(CommonShare.getNumber(this,userId));
		peccancy_car_et_engineNo.setText(CommonShare.getEngineNo(this,userId));
		peccancy_car_et_classNo.setText(CommonShare.getClassNo(this,userId));
		peccancy_car_et_brand.setText(CommonShare.getCarBrand(this,userId));
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		// Code 1 is what ProvinceActivity sets when it forwards a city choice; any other result
		// code leaves the current state untouched.
		if (1 == resultCode) {
			provinceName= result.getExtras().getString("provinceName");
			provinceId	= result.getExtras().getInt("provinceId");
			cityId		= result.getExtras().getInt("cityId");
			cityName	= result.getExtras().getString("city_name");
			cityCode	= result.getExtras().getString("city_code");
			// The plate field is replaced by the region's abbreviation, so any plate typed earlier
			// is discarded.
			String abbr	= result.getExtras().getString("abbr");
			classa		= result.getExtras().getInt("classa");
			reqClassno	= result.getExtras().getInt("classno");
			engine		= result.getExtras().getInt("engine");
			reqEngineno	= result.getExtras().getInt("engineno");
			//CityText
			if(!provinceName.equals("") && !cityName.equals("")){
				if(!cityName.equals(provinceName)){
					peccancy_car_et_cityName.setText(provinceName+"."+cityName);
				}else{
					peccancy_car_et_cityName.setText(provinceName);
				}
			}
			//lpn - Number
			peccancy_car_et_number.setText(abbr);
			
			//classNo
			if(classa == 1){
				if(reqClassno == 0){
					peccancy_car_tv_classNo.setText("车架号(全部)");
				}else{
					peccancy_car_tv_classNo.setText("车架号(后"+reqClassno+"位)");
				}
			}else{
				peccancy_car_tv_classNo.setText("车架号(非必填)");
			}
			
			//engineNo
			if(engine == 1){
				if(reqEngineno == 0){
					peccancy_car_tv_engineNo.setText("发动机号(全部)");
				}else{
					peccancy_car_tv_engineNo.setText("发动机号(后"+reqEngineno+"位)");
				}
			}else{
				peccancy_car_tv_engineNo.setText("发动机号(非必填)");
			}
		}
		super.onActivityResult(requestCode, resultCode, result);
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().finishActivity(PeccancyCarActivity.this);
	}
	
	public void save(){
		//save
		CommonShare.setProvId(this, provinceId,userId);
		CommonShare.setProvName(this, provinceName,userId);
		CommonShare.setCityId(this, cityId,userId);
		CommonShare.setCityName(this, cityName,userId);
		CommonShare.setCityCode(this, cityCode,userId);
		CommonShare.setClassa(this, classa,userId);
		CommonShare.setReqClassno(this, reqClassno,userId);
		CommonShare.setClassNo(this, peccancy_car_et_classNo.getText().toString().trim(),userId);
		CommonShare.setEngine(this, engine,userId);
		CommonShare.setReqEngineno(this, reqEngineno,userId);
		CommonShare.setEngineNo(this, peccancy_car_et_engineNo.getText().toString().trim(),userId);
		String number = peccancy_car_et_number.getText().toString().trim();
		if(!number.equals("") && (number != null)){
			// The plate is written only when it differs from the stored one, and then the stored
			// refresh time is also reset to an empty string.
			if(!number.equals(CommonShare.getNumber(this, userId))){
				CommonShare.setNumber(this, number,userId);
				CommonShare.setRefreshTime(this, "",userId);
			}
			
		}
		String brand = peccancy_car_et_brand.getText().toString().trim();
		// validate has already required a non-empty brand before save runs.
		if(!brand.equals("") && (brand != null)){
			CommonShare.setCarBrand(this, brand,userId);
		}
		
		// The caller receives RESULT_OK with the trimmed plate and brand, unlike the code 1 used
		// along the province chain.
		Intent intent = new Intent();
		intent.putExtra("number", number);
		intent.putExtra("brand", brand);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	public boolean validate(){
		// The checks run in order city, frame number (only if classa is 1), engine number (only if
		// engine is 1), plate, brand; the first empty one shows its toast and returns false. Only
		// emptiness is checked here, not the required digit counts.
		boolean isOk = false;
		//validata -- CITYNAME->CLASS->ENGINE->LPN->BRAND
		String cityName = peccancy_car_et_cityName.getText().toString().trim();
		if(!cityName.equals("") && (cityName != null)){
			if(classa == 1){//CLASSNO
				String classNo = peccancy_car_et_classNo.getText().toString().trim();
				if(classNo.equals("") || (classNo == null)){
					Toast.makeText(this, R.string.peccancy_car_classno_require, Toast.LENGTH_SHORT).show();
					return isOk;
				}
			}
			if(engine == 1){//ENGINENO
				String engineNo = peccancy_car_et_engineNo.getText().toString().trim();
				if(engineNo.equals("") || (engineNo == null)){
					Toast.makeText(this, R.string.peccancy_car_engineno_require, Toast.LENGTH_SHORT).show();
					return isOk;
				}
			}
			String number = peccancy_car_et_number.getText().toString().trim();
			if(!number.equals("") && (number != null)){
				String brand = peccancy_car_et_brand.getText().toString().trim();
				if(!brand.equals("") && (brand != null)){
					isOk	= true;
				}else{
					Toast.makeText(this, R.string.peccancy_car_brand_require, Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, R.string.peccancy_car_number_require, Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, R.string.peccancy_car_city_require, Toast.LENGTH_SHORT).show();
		}
		return isOk;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_save:
			if(validate()){
				save();
			}
			break;
		// Starts the region chain with request code 1; its answer arrives in onActivityResult.
		case R.id.peccancy_car_et_cityName://跳转至省份
			Intent intent = new Intent(this,ProvinceActivity.class);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}
}
