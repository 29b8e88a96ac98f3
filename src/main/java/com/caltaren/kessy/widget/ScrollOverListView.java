/*
 * ListView with a code constructor, which PullDownView uses, and an attribute-set constructor for
 * layout inflation.
 */
package com.caltaren.kessy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * PullDownView中的列表
 */
public class ScrollOverListView extends ListView {

	public ScrollOverListView(Context context) {
		super(context);
	}

	public ScrollOverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
