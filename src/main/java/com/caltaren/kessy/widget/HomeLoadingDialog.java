/*
 * Centered loading dialog showing a message, built like the common loading dialog but from
 * dialog_home_loading and with no animation. createDialog stores each new dialog in a static
 * field. setTitile and setMessage act on and return that most recently created dialog, so
 * createDialog must run before them.
 */
package com.caltaren.kessy.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.caltaren.kessy.R;

public class HomeLoadingDialog extends Dialog
{
	private static HomeLoadingDialog homeLoadingDialog = null;

	public HomeLoadingDialog(Context context)
	{
		super(context);
	}

	public HomeLoadingDialog(Context context, int theme)
	{
		super(context, theme);
	}
	
	public static HomeLoadingDialog createDialog(Context context)
	{
		homeLoadingDialog = new HomeLoadingDialog(context,
				R.style.CustomProgressDialog);
		homeLoadingDialog.setContentView(R.layout.dialog_home_loading);
		homeLoadingDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return homeLoadingDialog;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if (homeLoadingDialog == null)
		{
			return;
		}

	}

	/**
	 * [Summary]
	 *       setTitile 标题
	 */
	public HomeLoadingDialog setTitile(String strTitle)
	{
		return homeLoadingDialog;
	}

	/**
	 * [Summary]
	 *       setMessage 提示内容
	 */
	public HomeLoadingDialog setMessage(String strMessage)
	{
		// A layout without dialog_home_tv_loadingmsg makes this null, and the text is skipped.
		TextView tvMsg = (TextView) homeLoadingDialog
				.findViewById(R.id.dialog_home_tv_loadingmsg);

		if (tvMsg != null)
		{
			tvMsg.setText(strMessage);
		}
		return homeLoadingDialog;
	}
}
