/*
 * EditText with only the attribute-set constructor, so layout inflation can build it but new
 * ClearEditText(context) cannot.
 */
package com.caltaren.kessy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 表单的输入框，布局中使用
 */
public class ClearEditText extends EditText {

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
