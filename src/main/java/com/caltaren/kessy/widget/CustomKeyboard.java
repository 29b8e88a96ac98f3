/*
 * Twelve-key numeric pad (digits 0 to 9, OK and delete) that inflates its keys from
 * custom_keyboard only when setData runs, sizes the table, key cells and icons through
 * Utility.autoLayoutParamsBy720, and forwards taps to an OnKeyboardClickedListener. setData stores
 * the type and listener and then builds the views, so the keyboard stays empty until it is called,
 * and each call adds another inflated table. The type chooses the table size and, for the login
 * style, extra backgrounds and visible children on the top row. onClick turns a tapped cell's id
 * into a digit, OK or delete callback.
 */
package com.caltaren.kessy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.caltaren.kessy.R;
import com.caltaren.kessy.constants.Constant;
import com.caltaren.kessy.utils.Utility;

public class CustomKeyboard extends LinearLayout
		implements View.OnClickListener
{
	/**
	 * A Constant.KEYBOARD_TYPE_* value; only NORMAL and LOGIN get a table size, and only LOGIN
	 * gets the extra styling.
	 */
	private int type;
	/**
	 * Receiver of key presses; while it is null, onClick ignores every tap.
	 */
	private OnKeyboardClickedListener listener;

	/**
	 * Two-argument constructor used when the view is inflated from XML; it builds no keys, which
	 * waits for setData.
	 */
	public CustomKeyboard(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		type = Constant.KEYBOARD_TYPE_NORMAL;
	}

	private void initKeyboard()
	{
		TableLayout keyboardTL = (TableLayout) View.inflate(getContext(),
				R.layout.custom_keyboard, null);
		if(type==Constant.KEYBOARD_TYPE_LOGIN)
			keyboardTL.setBackgroundResource(R.drawable.keyboard_login_bg);
		// The table must be attached before the findViewById calls below, since they search this
		// view's children.
		addView(keyboardTL);

		// Key cells are the click targets; onClick matches on these ids, not on the icon ids.
		RelativeLayout num0Layout = (RelativeLayout) findViewById(R.id.custom_keyboard_num_0_layout);
		RelativeLayout num1Layout = (RelativeLayout) findViewById(R.id.custom_keyboard_num_1_layout);
		RelativeLayout num2Layout = (RelativeLayout) findViewById(R.id.custom_keyboard_num_2_layout);
		RelativeLayout num3Layout = (RelativeLayout) findViewById(R.id.custom_keyboard_num_3_layout);
		RelativeLayout num4Layout = (RelativeLayout) findViewById(R.id.custom_keyboard_num_4_layout);
		RelativeLayout num5Layout = (RelativeLayout) findViewById(R.id.custom_keyboard_num_5_layout);
		RelativeLayout num6Layout = (RelativeLayout) findViewById(R.id.custom_keyboard_num_6_layout);
		RelativeLayout num7Layout = (RelativeLayout) findViewById(R.id.custom_keyboard_num_7_layout);
		RelativeLayout num8Layout = (RelativeLayout) findViewById(R.id.custom_keyboard_num_8_layout);
		RelativeLayout num9Layout = (RelativeLayout) findViewById(R.id.custom_keyboard_num_9_layout);
		RelativeLayout numOKLayout = (RelativeLayout) findViewById(R.id.custom_keyboard_num_ok_layout);
		RelativeLayout numDelLayout = (RelativeLayout) findViewById(R.id.custom_keyboard_num_del_layout);

		ImageView num0IV = (ImageView) findViewById(R.id.custom_keyboard_num_0);
		ImageView num1IV = (ImageView) findViewById(R.id.custom_keyboard_num_1);
		ImageView num2IV = (ImageView) findViewById(R.id.custom_keyboard_num_2);
		ImageView num3IV = (ImageView) findViewById(R.id.custom_keyboard_num_3);
		ImageView num4IV = (ImageView) findViewById(R.id.custom_keyboard_num_4);
		ImageView num5IV = (ImageView) findViewById(R.id.custom_keyboard_num_5);
		ImageView num6IV = (ImageView) findViewById(R.id.custom_keyboard_num_6);
		ImageView num7IV = (ImageView) findViewById(R.id.custom_keyboard_num_7);
		ImageView num8IV = (ImageView) findViewById(R.id.custom_keyboard_num_8);
		ImageView num9IV = (ImageView) findViewById(R.id.custom_keyboard_num_9);
		ImageView numOKIV = (ImageView) findViewById(R.id.custom_keyboard_num_ok);
		ImageView numDelIV = (ImageView) findViewById(R.id.custom_keyboard_num_del);

		// A type other than NORMAL or LOGIN matches no case, so the table gets no
		// autoLayoutParamsBy720 call.
		switch (type)
		{
			case Constant.KEYBOARD_TYPE_NORMAL:
				Utility.autoLayoutParamsBy720(getContext(), keyboardTL, 659, 502);
				break;
			case Constant.KEYBOARD_TYPE_LOGIN:
				// The login table uses 492 instead of 502 as its second size, on top of the login
				// background set above.
				Utility.autoLayoutParamsBy720(getContext(), keyboardTL, 659, 492);
				// set key bg
				num1Layout.setBackgroundResource(R.drawable.keyboard_mid_item_bg_selector);
				num3Layout.setBackgroundResource(R.drawable.keyboard_mid_item_bg_selector);
				// The first child of the cells for 1, 2 and 3 is made visible only in the login
				// style; other types leave it as the layout defines it.
				num1Layout.getChildAt(0).setVisibility(VISIBLE);
				num2Layout.getChildAt(0).setVisibility(VISIBLE);
				num3Layout.getChildAt(0).setVisibility(VISIBLE);
				break;
		}
		// Every key cell gets the same pair 213, 120 and every icon 101, 57, whatever the type.
		Utility.autoLayoutParamsBy720(getContext(), num0Layout, 213, 120);
		Utility.autoLayoutParamsBy720(getContext(), num1Layout, 213, 120);
		Utility.autoLayoutParamsBy720(getContext(), num2Layout, 213, 120);
		Utility.autoLayoutParamsBy720(getContext(), num3Layout, 213, 120);
		Utility.autoLayoutParamsBy720(getContext(), num4Layout, 213, 120);
		Utility.autoLayoutParamsBy720(getContext(), num5Layout, 213, 120);
		Utility.autoLayoutParamsBy720(getContext(), num6Layout, 213, 120);
		Utility.autoLayoutParamsBy720(getContext(), num7Layout, 213, 120);
		Utility.autoLayoutParamsBy720(getContext(), num8Layout, 213, 120);
		Utility.autoLayoutParamsBy720(getContext(), num9Layout, 213, 120);
		Utility.autoLayoutParamsBy720(getContext(), numOKLayout, 213, 120);
		Utility.autoLayoutParamsBy720(getContext(), numDelLayout, 213, 120);

		Utility.autoLayoutParamsBy720(getContext(), num0IV, 101, 57);
		Utility.autoLayoutParamsBy720(getContext(), num1IV, 101, 57);
		Utility.autoLayoutParamsBy720(getContext(), num2IV, 101, 57);
		Utility.autoLayoutParamsBy720(getContext(), num3IV, 101, 57);
		Utility.autoLayoutParamsBy720(getContext(), num4IV, 101, 57);
		Utility.autoLayoutParamsBy720(getContext(), num5IV, 101, 57);
		Utility.autoLayoutParamsBy720(getContext(), num6IV, 101, 57);
		Utility.autoLayoutParamsBy720(getContext(), num7IV, 101, 57);
		Utility.autoLayoutParamsBy720(getContext(), num8IV, 101, 57);
		Utility.autoLayoutParamsBy720(getContext(), num9IV, 101, 57);
		Utility.autoLayoutParamsBy720(getContext(), numOKIV, 101, 57);
		Utility.autoLayoutParamsBy720(getContext(), numDelIV, 101, 57);

		// This view is the click listener for all twelve cells, and onClick tells them apart by
		// id.
		num0Layout.setOnClickListener(this);
		num1Layout.setOnClickListener(this);
		num2Layout.setOnClickListener(this);
		num3Layout.setOnClickListener(this);
		num4Layout.setOnClickListener(this);
		num5Layout.setOnClickListener(this);
		num6Layout.setOnClickListener(this);
		num7Layout.setOnClickListener(this);
		num8Layout.setOnClickListener(this);
		num9Layout.setOnClickListener(this);
		numOKLayout.setOnClickListener(this);
		numDelLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Without a listener, taps are dropped, not queued.
		if (null != listener)
		{
			// Ids map straight to digits, e.g. a tap on custom_keyboard_num_7_layout calls
			// onNumClicked(7); the OK and delete cells call their own methods, and any other id
			// does nothing.
			switch (v.getId())
			{
				case R.id.custom_keyboard_num_1_layout:
					listener.onNumClicked(1);
					break;
				case R.id.custom_keyboard_num_2_layout:
					listener.onNumClicked(2);
					break;
				case R.id.custom_keyboard_num_3_layout:
					listener.onNumClicked(3);
					break;
				case R.id.custom_keyboard_num_4_layout:
					listener.onNumClicked(4);
					break;
				case R.id.custom_keyboard_num_5_layout:
					listener.onNumClicked(5);
					break;
				case R.id.custom_keyboard_num_6_layout:
					listener.onNumClicked(6);
					break;
				case R.id.custom_keyboard_num_7_layout:
					listener.onNumClicked(7);
					break;
				case R.id.custom_keyboard_num_8_layout:
					listener.onNumClicked(8);
					break;
				case R.id.custom_keyboard_num_9_layout:
					listener.onNumClicked(9);
					break;
				case R.id.custom_keyboard_num_ok_layout:
					listener.onOKClicked();
					break;
				case R.id.custom_keyboard_num_0_layout:
					listener.onNumClicked(0);
					break;
				case R.id.custom_keyboard_num_del_layout:
					listener.onDelClicked();
					break;
			}
		}
	}

	/**
	 * Both fields are set before initKeyboard, which reads type; calling again swaps the listener
	 * used by onClick but also inflates another table.
	 */
	public void setData(int type, OnKeyboardClickedListener listener)
	{
		this.type = type;
		this.listener = listener;
		initKeyboard();
	}
}
