/*
 * Vertical LinearLayout that creates its own ScrollOverListView to fill it and hands it out
 * through getListView. The enable and notify methods only store flags and counts for pull-down,
 * load-more and auto-fetch. By default pull-down and load-more are on and auto-fetch is off.
 */
package com.caltaren.kessy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 装着ScrollOverListView的容器，记录下拉刷新、加载更多的开关。
 * 没有监听者取数据时，这些开关不改变列表，列表照原样显示。
 */
public class PullDownView extends LinearLayout {

	private ScrollOverListView mListView;
	private boolean mEnablePullDown = true;
	private boolean mEnableLoadMore = true;
	private boolean mEnableAutoFetchMore;
	/** 自动加载更多前列表至少要有的条数 */
	private int mAutoFetchCount;
	/** 数据已全部加载 */
	private boolean mIsNoMore;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mListView = new ScrollOverListView(context);
		// Added in the constructor, so the list comes before any children inflated from the layout
		// XML.
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ScrollOverListView getListView() {
		return mListView;
	}

	/** 滚动到底部时是否自动加载更多 */
	public void enableAutoFetchMore(boolean enable, int count) {
		mEnableAutoFetchMore = enable;
		mAutoFetchCount = count;
	}

	public void enableLoadMore(boolean enable) {
		mEnableLoadMore = enable;
	}

	public void enablePullDown(boolean enable) {
		mEnablePullDown = enable;
	}

	/** 数据加载完成，isNoMore表示没有更多数据 */
	public void notifyDidDataLoad(boolean isNoMore) {
		mIsNoMore = isNoMore;
	}
}
