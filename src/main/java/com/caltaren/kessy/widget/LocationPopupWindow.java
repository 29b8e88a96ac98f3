/*
 * Popup window that closes itself when any view it listens to is clicked.
 */
package com.caltaren.kessy.widget;

import android.view.View;
import android.widget.PopupWindow;

public class LocationPopupWindow extends PopupWindow implements View.OnClickListener
{
	public LocationPopupWindow(View parent)
	{
		
	}
	
	@Override
	public void onClick(View v)
	{
		dismiss();
	}
}
