/*
 * Builds the wheel's items on demand. Index i maps to minValue + i followed by the unit suffix.
 * getItem makes a new styled TextView on every call, so the setters only affect items built
 * afterwards.
 */
package com.caltaren.kessy.widget.wheel;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 数字滚轮的适配器，显示minValue到maxValue，数字后面接单位(setTextType)
 */
public class NumericWheelAdapter {

	private Context context;
	private int minValue;
	private int maxValue;
	private int textColor = 0xFF101010;
	private int textSize = 24;
	/** 数字后面的单位，如年、月 */
	private String textType = "";

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public int getItemsCount() {
		// The range is inclusive, e.g. 1 to 12 gives 12 items; a minValue above maxValue gives
		// zero or fewer.
		return maxValue - minValue + 1;
	}

	public CharSequence getItemText(int index) {
		// e.g. minValue 1, index 2 and unit "月" give "3月".
		return (minValue + index) + textType;
	}

	/** 第index项的TextView */
	public TextView getItem(int index) {
		TextView view = new TextView(context);
		configureTextView(view);
		view.setText(getItemText(index));
		return view;
	}

	protected void configureTextView(TextView view) {
		view.setTextColor(textColor);
		// The size is in scaled pixels, TextView's default unit.
		view.setTextSize(textSize);
		view.setGravity(Gravity.CENTER);
		// 一行但不横向滚动：滚轮不把项挂到窗口上，单行(setSingleLine)的文字会画在项外面
		view.setLines(1);
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextType(String textType) {
		this.textType = textType;
	}
}
