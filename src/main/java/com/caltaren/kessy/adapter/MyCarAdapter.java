/*
 * List adapter for the user's cars. Each row shows the number, the terminal id and a marker for
 * the default car. A row tap and the row's bind button pass that row's MyCar to two optional
 * callbacks, which callers register with setDialogListener and setBindListener.
 */
package com.caltaren.kessy.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltaren.kessy.R;
import com.caltaren.kessy.db.entity.MyCar;

import java.util.List;

public class MyCarAdapter extends BaseAdapter {
	
	private LayoutInflater inflater = null;
	private List<MyCar> list;
	private onShowDialogListener dialogListener;
	private onBindListener bindListener;
	
	public MyCarAdapter(Activity context, List<MyCar> list) {
		
		this.list = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position < list.size() ? list.get(position) : null;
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

			convertView = inflater.inflate(R.layout.mycar_list, null);
			holder.tv_number = (TextView) convertView.findViewById(R.id.mycar_tv_number);
			holder.tv_terminalNo = (TextView) convertView.findViewById(R.id.mycar_tv_terminalNo);
			holder.mycar_imgv_select = (ImageView) convertView.findViewById(R.id.mycar_imgv_select);
			holder.mycar_btn_bind = (Button) convertView.findViewById(R.id.mycar_btn_bind);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Final so the click listeners below capture the car for this position. They are replaced
		// on every bind, so a recycled row never reports an old car.
		final MyCar bean = list.get(position);

		holder.tv_number.setText(bean.getNumber());
		holder.tv_terminalNo.setText("ID:"+bean.getTerminalNo());
		// Only the string "1" counts as default. Resource 0 clears the marker left on a recycled
		// row.
		if(bean.getIsDefault().equals("1")){
			holder.mycar_imgv_select.setBackgroundResource(R.drawable.mycar_select_icon);
		}else{
			holder.mycar_imgv_select.setBackgroundResource(0);
		}
		
		holder.mycar_btn_bind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a registered listener, taps do nothing.
				if(bindListener!=null){
					bindListener.bind(bean);
				}
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(dialogListener!=null){
					dialogListener.showDialog(bean);
				}
			}
		});

		return convertView;
	}
	
	/**
	 * Called with the tapped row's car when the whole row is clicked.
	 */
	public interface onShowDialogListener{
		void showDialog(MyCar car);
	}
	
	public void setDialogListener(onShowDialogListener dialogListener){
		this.dialogListener = dialogListener;
	}
	
	/**
	 * Called with the row's car when its bind button is pressed.
	 */
	public interface onBindListener{
		void bind(MyCar car);
	}
	
	public void setBindListener(onBindListener bindListener){
		this.bindListener = bindListener;
	}

	static final class ViewHolder {
		TextView tv_number;
		TextView tv_terminalNo;
		ImageView mycar_imgv_select;
		Button mycar_btn_bind;	
	}
}
