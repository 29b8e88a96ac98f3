/*
 * Hosts one child activity per tab inside contentLayout and finishes only on a second back press
 * within two seconds. onCreate drops the title, records the instance, and then calls initView and
 * initData, so initView must set contentLayout before any showTab. showTab(tabId, Class) ignores
 * the tab already shown. For a new tab it unfocuses the old tab's UI and focuses the new one,
 * starts the child through the local activity manager, and puts its decor view into contentLayout.
 */
package com.lornera.elementlib.view.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lornera.elementlib.common.LogTool;

/**
 * 元素TabActivity<br>
 * 
 * 提供一些常用方法的实现<br>
 */
public abstract class ElementTabActivity extends ActivityGroup implements
		View.OnClickListener {

	protected static final String TAG = ElementTabActivity.class
			.getSimpleName();

	/**
	 * Holds the most recently created instance. It is set in onCreate and cleared when that
	 * instance is destroyed.
	 */
	private static ElementTabActivity instance;

	public static ElementTabActivity getInstance() {
		return instance;
	}

	protected RelativeLayout contentLayout;

	/**
	 * -1 means no tab is shown yet, so the first showTab has no previous tab to unfocus.
	 */
	protected int currentTabId = -1;

	protected abstract void initView();

	protected abstract void initData();

	protected abstract void changeTabUI(int tabId, boolean isFocused);

	public abstract void showTab(int tabId);

	public void showTab(int tabId, Class c) {
		try {
			if (tabId != currentTabId) {
				if (currentTabId >= 0) {
					changeTabUI(currentTabId, false);
				}
				currentTabId = tabId;
				changeTabUI(currentTabId, true);
				// The id is the fixed package prefix plus the class's simple name, so a given
				// class always maps to the same id in the local activity manager.
				showView(getLocalActivityManager()
						.startActivity(
								"com.lornera.elementlib.view.activity."
										+ c.getSimpleName(),
								new Intent(this, c)
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView());
			}
		} catch (Exception e) {
			LogTool.e(TAG, e);
		}
	}

	public void showView(View view) {
		// Only one child view is shown at a time, so the previous tab's view is removed first.
		contentLayout.removeAllViews();
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		contentLayout.addView(view, lp);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		instance = this;
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it still points at this instance, so a newer instance created earlier is
		// kept.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private long exitTime = 0;

	private void back() {
		// The first press, or one more than 2000 ms after the last, shows a toast; a press within
		// 2000 ms finishes the group.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
			Log.i(TAG, TAG + "===> exit from main...");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("onKeyDown", "keyCode:" + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
