/*
 * Centered loading dialog with a frame-animated image and a message line. createDialog builds it
 * with the CustomProgressDialog style and keeps it in a static field. The instance methods act on
 * that stored dialog, the most recently created one, and return it for chaining.
 */
package com.caltaren.kessy.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltaren.kessy.R;

public class DialogCommonLoading extends Dialog
{
	private static DialogCommonLoading customProgressDialog = null;

	public DialogCommonLoading(Context context)
	{
		super(context);
	}

	public DialogCommonLoading(Context context, int theme)
	{
		super(context, theme);
	}

	public static DialogCommonLoading createDialog(Context context)
	{
		customProgressDialog = new DialogCommonLoading(context,
				R.style.CustomProgressDialog);
		customProgressDialog.setContentView(R.layout.dialog_common_progress);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return customProgressDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// While createDialog has never run this is null, and no animation starts.
		if (customProgressDialog == null)
		{
			return;
		}

		ImageView imageView = (ImageView) customProgressDialog
				.findViewById(R.id.loading_img_icon);
		// The image's background must be an AnimationDrawable, or this cast fails; start runs on
		// every focus change, gained or lost.
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView
				.getBackground();
		animationDrawable.start();
	}

	/**
	 * [Summary]
	 *       setTitile 标题
	 */
	public DialogCommonLoading setTitile(String strTitle)
	{
		return customProgressDialog;
	}

	/**
	 * [Summary]
	 *       setMessage 提示内容
	 */
	public DialogCommonLoading setMessage(String strMessage)
	{
		TextView tvMsg = (TextView) customProgressDialog
				.findViewById(R.id.loading_tv_msg);

		if (tvMsg != null)
		{
			tvMsg.setText(strMessage);
		}
		return customProgressDialog;
	}
}
