/*
 * List adapter for cities. It shows each city's name and marks the row whose id equals the city
 * saved for the current user. The list comes in through addList, and each row reads the saved city
 * through CommonShare.
 */
package com.caltaren.kessy.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltaren.kessy.R;
import com.caltaren.kessy.db.entity.City;
import com.caltaren.kessy.utils.CommonShare;

import java.util.List;

public class CityAdapter extends BaseAdapter {
	
	/**
	 * Static, so it is shared by every instance and holds the activity from the most recent
	 * construction.
	 */
	public static Activity mActivity;
	private static LayoutInflater inflater = null;
	private List<City> data;
	
	public CityAdapter(Activity context) {
		
		mActivity = context;
		inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// data starts null, so addList must run before the list view asks for the count.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position < data.size() ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.city_list, null);
			holder.tv_cityName = (TextView) convertView.findViewById(R.id.city_list_tv_name);
			holder.tv_selected = (TextView) convertView.findViewById(R.id.city_list_tv_selected);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		City bean = new City();
		bean = data.get(position);

		holder.tv_cityName.setText(bean.getName());
		int cityId = bean.getId();
		// The saved city id is read for every bound row, and a match shows the "selected" label.
		if(cityId==CommonShare.getCityId(mActivity, CommonShare.getUserId(mActivity))){
			holder.tv_selected.setText(R.string.province_tv_selected);
		}else{
			// Clears the label so a recycled row does not keep the mark from another city.
			holder.tv_selected.setText("");
		}
	 
				
		return convertView;
	}
	
	/**
	 * Only swaps the reference. The adapter does not notify its list view itself.
	 */
	public void addList(List<City> listCity){
		data = listCity;
	}

	static final class ViewHolder {
		TextView tv_cityName;
		TextView tv_selected;
		
	}
}
