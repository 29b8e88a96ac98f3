/*
 * Shows provinces in a list, with a marker on the one saved for the current user. addList must run
 * before the list asks for rows, since getCount reads the stored list directly; rows reuse
 * recycled views through ViewHolder. The inflater and activity are static, so the last adapter
 * built replaces them for all instances.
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
import com.caltaren.kessy.db.entity.Province;
import com.caltaren.kessy.utils.CommonShare;

import java.util.List;

/**
 * 省份适配器
 *
 */
public class ProvinceAdapter extends BaseAdapter {
	/**
	 * Set by every constructor call; getView uses whichever inflater was stored last.
	 */
	private static LayoutInflater inflater = null;
	private List<Province> data;
	public static Activity mActivity;

	public ProvinceAdapter(Activity activity) {
		mActivity = activity;
		inflater = (LayoutInflater)activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or beyond the list size give null instead of throwing.
		return position < data.size() ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so it moves when the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Inflate and look up both text views only when no recycled row is offered; the holder
		// stored as tag saves repeat lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.province_list,
					null);
			viewHolder.tv_provName = (TextView) convertView
					.findViewById(R.id.province_list_tv_province);
			viewHolder.tv_selected = (TextView) convertView
					.findViewById(R.id.province_list_tv_selected);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Province province = new Province();
		province = data.get(position);
		// 省份
		viewHolder.tv_provName.setText(province.getName());
		// 是否选中
		int prov = province.getId();
		// Reads the saved province id for the current user on every bind, so a changed selection
		// shows on the next redraw.
		if (prov == CommonShare.getProvId(mActivity,
				CommonShare.getUserId(mActivity))) {
			viewHolder.tv_selected.setText(R.string.province_tv_selected);
		} else {
			viewHolder.tv_selected.setText("");
		}
		return convertView;
	}
	
	/**
	 * Keeps the caller's list itself and does not refresh the view; callers must notify the list
	 * after changing it.
	 */
	public void addList(List<Province> listProv) { 
		data = listProv;
	}

	static final class ViewHolder {
		TextView tv_provName;
		TextView tv_selected;
	}
}
