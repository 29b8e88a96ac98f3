/*
 * List adapter for operation log entries. Each row shows the description and creation time, plus
 * an icon picked from the entry's numeric type. The list is fixed at construction, and rows are
 * recycled through a ViewHolder kept in the view tag.
 */
package com.caltaren.kessy.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltaren.kessy.R;
import com.caltaren.kessy.db.entity.OperateLog;

import java.util.List;

public class OperateLogAdapter extends BaseAdapter {
	
	/**
	 * Static, so it is shared across instances and holds the activity from the most recent
	 * construction.
	 */
	public static Activity mActivity;
	private static LayoutInflater inflater = null;
	private List<OperateLog> lists;

	public OperateLogAdapter(Activity context, List<OperateLog> lists) {
		mActivity = context;
		this.lists = lists;
		inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return position < lists.size() ? lists.get(position) : null;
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

			convertView = inflater.inflate(R.layout.operatelog_list, null);
			holder.tv_description = (TextView) convertView.findViewById(R.id.operatelog_tv_description);
			holder.tv_createtime = (TextView) convertView.findViewById(R.id.operatelog_tv_createtime);
			holder.log_icon = (ImageView) convertView.findViewById(R.id.operatelog_imgv_icon);
			

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OperateLog bean = lists.get(position);
	
		holder.tv_createtime.setText(bean.getCreateTime());
		holder.tv_description.setText(bean.getDescription());
		// Types 1, 2, 3 and 5 have their own icons. Any other value, including 4, gets the generic
		// icon. Every branch sets an image, so recycled rows never keep a stale icon.
		int type = bean.getType();
		if(type==1){
			holder.log_icon.setImageResource(R.drawable.log_icon_start);
		}else if(type==2){
			holder.log_icon.setImageResource(R.drawable.log_icon_lock);
		}else if(type==3){
			holder.log_icon.setImageResource(R.drawable.log_icon_unlock);
		}else if(type==5){
			holder.log_icon.setImageResource(R.drawable.log_icon_warn);
		}else{
			holder.log_icon.setImageResource(R.drawable.log_icon_others);
		}

		return convertView;
	}


	static final class ViewHolder {
		TextView tv_description;
		TextView tv_createtime;
		ImageView log_icon;
	}
}
