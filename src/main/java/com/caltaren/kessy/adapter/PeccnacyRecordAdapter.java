/*
 * List adapter for traffic violation records. Each row shows area, date, act, fine, points and
 * handled state. The list is supplied through addList, and rows are recycled through a ViewHolder
 * kept in the view tag.
 */
package com.caltaren.kessy.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltaren.kessy.R;
import com.caltaren.kessy.db.entity.Peccnacy;

import java.util.List;

public class PeccnacyRecordAdapter extends BaseAdapter {
	
	/**
	 * Static, so it is shared across instances and holds the activity from the most recent
	 * construction.
	 */
	public static Activity mActivity;
	private static LayoutInflater inflater = null;
	private List<Peccnacy> data;
	
	public PeccnacyRecordAdapter(Activity context) {
		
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

			convertView = inflater.inflate(R.layout.peccnacy_record_list, null);
			holder.peccnacy_record_tv_area = (TextView) convertView.findViewById(R.id.peccnacy_record_tv_area);
			holder.peccnacy_record_tv_date = (TextView) convertView.findViewById(R.id.peccnacy_record_tv_date);
			holder.peccnacy_record_tv_act = (TextView) convertView.findViewById(R.id.peccnacy_record_tv_act);
			holder.peccnacy_record_money = (TextView) convertView.findViewById(R.id.peccnacy_record_money);
			holder.peccnacy_record_fen = (TextView) convertView.findViewById(R.id.peccnacy_record_fen);
			holder.peccnacy_record_handled = (TextView) convertView.findViewById(R.id.peccnacy_record_handled);
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Peccnacy bean = new Peccnacy();
		bean = data.get(position);

		holder.peccnacy_record_tv_area.setText(bean.getArea());
		holder.peccnacy_record_tv_date.setText(bean.getDate());
		holder.peccnacy_record_tv_act.setText(bean.getAct());
		// Missing points or fine show "0": a null fen shows "0", and a fen of 3 shows "3".
		if(bean.getFen()!=null){
			holder.peccnacy_record_fen.setText(String.valueOf(bean.getFen()));
		}else{
			holder.peccnacy_record_fen.setText("0");
		}
		
		if(bean.getMoney()!=null){
			holder.peccnacy_record_money.setText(String.valueOf(bean.getMoney()));
		}else{
			holder.peccnacy_record_money.setText("0");
		}
		
		// 0 shows the unhandled text in red and 1 shows the handled text in the row's green, so a
		// recycled row loses the red. Other values set neither text nor color.
		if(bean.getHandled()==0){
			holder.peccnacy_record_handled.setText(R.string.peccancy_record_tv_unhandled);
			holder.peccnacy_record_handled.setTextColor(Color.parseColor("#d15b3f"));
		}else if(bean.getHandled()==1){
			holder.peccnacy_record_handled.setText(R.string.peccancy_record_tv_handled);
			holder.peccnacy_record_handled.setTextColor(Color.parseColor("#2eaa5c"));
		}
		
		
		return convertView;
	}
	
	/**
	 * Only replaces the reference. The adapter does not notify its list view itself.
	 */
	public void addList(List<Peccnacy> lists){
		data = lists;
	}

	static final class ViewHolder {
		TextView peccnacy_record_tv_area;
		TextView peccnacy_record_tv_date;
		TextView peccnacy_record_tv_act;
		TextView peccnacy_record_money;
		TextView peccnacy_record_fen;
		TextView peccnacy_record_handled;
		
	}
}
