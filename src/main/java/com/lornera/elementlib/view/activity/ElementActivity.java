/*
 * Base for title-less activities that show a paged list with a "load more" footer, a progress
 * dialog, toasts and an optional double-back exit. Subclasses assign list, adapter, listView and
 * the footer views. refresh or getMore set requestPage and show the footer spinner. setPageData
 * keeps a reply only when its page equals requestPage, and returnNormal then shows or hides the
 * footer from currentPage and pageCount. The subclass's showProgressDialog sets progressDialog,
 * and closeProgressDialog or onDestroy dismisses it.
 */
package com.lornera.elementlib.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lornera.elementlib.common.LogTool;
import com.lornera.elementlib.model.ServerDataManager;

import java.util.List;

/**
 * 元素Activity<br>
 * 
 * 提供一些常用方法的实现<br>
 */
public abstract class ElementActivity extends Activity {

	protected final String TAG = ElementActivity.class.getSimpleName();

	protected ServerDataManager serverDataManager;
	protected Dialog progressDialog;

	protected View footerView;
	protected TextView footerTV;
	protected ProgressBar footerPB;
	protected View footerBtn;

	protected ListView listView;
	protected BaseAdapter adapter;

	/**
	 * currentPage is the last page accepted into list, requestPage the page being fetched, and
	 * pageCount the total passed to setPageData, 0 until then.
	 */
	protected int currentPage = 1;
	protected int requestPage = 1;
	protected int pageCount = 0;
	protected List list;

	protected PopupWindow popupWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	protected abstract void showProgressDialog(String msg);

	/**
	 * 关闭等待提示
	 */
	protected void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 显示短时间提示
	 * 
	 * @param text
	 */
	protected void showToastShort(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示长时间提示
	 * 
	 * @param text
	 */
	protected void showToastLong(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * 刷新数据
	 */
	protected void refresh() {
		// Exceptions such as null footer views are only logged; requestPage is reset first, so it
		// still takes effect.
		try {
			requestPage = 1;
			// Removing the click listener stops repeat taps while a load runs; returnNormal
			// attaches it again.
			if (footerBtn != null) {
				footerBtn.setOnClickListener(null);
			}
			footerPB.setVisibility(View.VISIBLE);
			footerTV.setText("正在加载");
		} catch (Exception e) {
			LogTool.e(TAG, e);
		}
	}

	/**
	 * 获取下一页
	 */
	protected void getMore() {
		try {
			// Example: with currentPage 2 the next request is page 3.
			requestPage = currentPage + 1;
			if (footerBtn != null) {
				footerBtn.setOnClickListener(null);
			}
			footerPB.setVisibility(View.VISIBLE);
			footerTV.setText("正在加载");
		} catch (Exception e) {
			LogTool.e(TAG, e);
		}
	}

	/**
	 * 修改底部数据
	 */
	protected void returnNormal() {
		try {
			// Example: pageCount 5 and currentPage 3 show the footer; currentPage 5, or pageCount
			// 0, hides it.
			if (pageCount > 0 && currentPage < pageCount) {
				footerView.setVisibility(View.VISIBLE);
				if (footerBtn != null) {
					footerBtn.setVisibility(View.VISIBLE);
					footerBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							getMore();
						}
					});
				}
				footerPB.setVisibility(View.GONE);
				footerTV.setText("点击加载更多");
			} else {
				// Clamps currentPage to pageCount, which sets it to 0 when pageCount is 0.
				currentPage = pageCount;
				footerView.setVisibility(View.GONE);
				if (footerBtn != null) {
					footerBtn.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			LogTool.e(TAG, e);
		}
	}

	/**
	 * 设置页面数据
	 * 
	 * @param page
	 *            当前页
	 * @param pageCount
	 *            总页数
	 * @param newList
	 *            列表数据
	 */
	protected void setPageData(int page, int pageCount, List newList) {
		this.pageCount = pageCount;
		// A reply for any page other than the last requested one is dropped, so a late page-1
		// reply after getMore cannot reset the list; pageCount above is updated regardless.
		if (requestPage == page) {
			currentPage = requestPage;
			if (currentPage == 1) {
				list.clear();
			}
			if (newList != null && newList.size() > 0) {
				list.addAll(newList);
			}
			if (currentPage == 1) {
				// A first page invalidates the adapter and scrolls to the top, while later pages
				// only notify a change, so the scroll position is kept.
				adapter.notifyDataSetInvalidated();
				if (list.size() > 0) {
					listView.setSelection(0);
				}
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * When true, back must be pressed twice within 2000 ms to finish; otherwise one press
	 * finishes.
	 */
	protected boolean doExit = false;
	private long exitTime = 0;

	protected void back() {
		if (doExit) {
			// Example: with exitTime 0 the first press shows the toast and records the time, and a
			// second press 1500 ms later finishes.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				showToastShort("再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				Log.i(TAG, TAG + "===> exit from main...");
			}
		} else {
			finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("onKeyDown", "keyCode:" + keyCode);
		// Back is consumed here so it goes through back() instead of the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog window does not outlive the activity.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}
}
