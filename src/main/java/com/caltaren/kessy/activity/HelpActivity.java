/*
 * Shows an eight-page swipeable guide in which each page's background bitmap is decoded only when
 * the ViewPager creates that page, and is cleared when the page is removed. A row of eight dot
 * views marks the selected page, with currentItem remembering which dot to reset. The start button
 * on the last page reads the stored help state: when it is true, it clears the state and opens
 * FrameActivity; otherwise it just closes the guide. The bmp field always holds the most recently
 * decoded background, and onDestroy recycles it.
 */
package com.caltaren.kessy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.caltaren.kessy.R;
import com.caltaren.kessy.utils.CommonShare;
import com.caltaren.kessy.utils.ExitApplication;

import java.util.ArrayList;

/**
 * 
 * 引导帮助页面
 * 
 */
public class HelpActivity extends Activity implements View.OnClickListener {
	
	private ViewPager viewPager;
	/**
	 * Page views in swipe order; adapter positions 0 to 7 index directly into this list.
	 */
	private ArrayList<View> pageview;
	private int currentItem = 0; // ViewPage当前的位置
	private Button help_btn_start; // 立即体验按钮
	
	/**
	 * Indicator dots kept in the same order as pageview, so a page position is also a dot index.
	 */
	private ArrayList<View> dotViewsList;
	/**
	 * Only the last decoded background is referenced here; earlier ones stay reachable only
	 * through their page's drawable.
	 */
	private Bitmap bmp = null;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		setContentView(R.layout.help);
		ExitApplication.getInstance().addActivity(this);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// 初始化引导图片列表
		LayoutInflater layoutInflater = getLayoutInflater();
		View item1 = layoutInflater.inflate(R.layout.help_item1, null);
		View item2 = layoutInflater.inflate(R.layout.help_item2, null);
		View item3 = layoutInflater.inflate(R.layout.help_item3, null);
		View item4 = layoutInflater.inflate(R.layout.help_item4, null);
		View item5 = layoutInflater.inflate(R.layout.help_item5, null);
		View item6 = layoutInflater.inflate(R.layout.help_item6, null);
		View item7 = layoutInflater.inflate(R.layout.help_item7, null);
		View item8 = layoutInflater.inflate(R.layout.help_item8, null);
		
		// The button lives inside the inflated last page, so it is looked up on item8 rather than
		// on the activity layout.
		help_btn_start = (Button)item8.findViewById(R.id.help_btn_start);
		help_btn_start.setOnClickListener(this);
		
		// A false help state means the guide was opened again later, so the label changes and
		// onClick will only finish.
		if (!CommonShare.getHelpState(HelpActivity.this)) {
			help_btn_start.setText(R.string.common_tv_goon);
		}
		pageview = new ArrayList<View>();
		pageview.add(item1);
		pageview.add(item2);
		pageview.add(item3);
		pageview.add(item4);
		pageview.add(item5);
		pageview.add(item6);
		pageview.add(item7);
		pageview.add(item8);
		
		dotViewsList = new ArrayList<View>();
		dotViewsList.add((View) findViewById(R.id.v_dot1));
		dotViewsList.add((View) findViewById(R.id.v_dot2));
		dotViewsList.add((View) findViewById(R.id.v_dot3));
		dotViewsList.add((View) findViewById(R.id.v_dot4));
		dotViewsList.add((View) findViewById(R.id.v_dot5));
		dotViewsList.add((View) findViewById(R.id.v_dot6));
		dotViewsList.add((View) findViewById(R.id.v_dot7));
		dotViewsList.add((View) findViewById(R.id.v_dot8));
		// 填充适配器内容
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			
			@Override
			public int getCount() {
				return pageview.size();
			}
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				
				return view == object;
			}
			
			@Override
			public void destroyItem(View view, int position, Object object) {
				// Clearing the background drops the page's BitmapDrawable reference before the
				// view is detached.
				pageview.get(position).setBackgroundResource(0);
				((ViewPager) view).removeView(pageview.get(position));
			}
			
			@SuppressWarnings("deprecation")
			@Override
			public Object instantiateItem(View container, int position) {
				Resources res = getResources();
				// Position p maps to help_bg_item(p+1), so position 3 decodes help_bg_item4;
				// getCount limits positions to 0 through 7.
				if (position == 0) {
					bmp = BitmapFactory.decodeResource(res, R.drawable.help_bg_item1);
				} else if (position == 1) {
					bmp = BitmapFactory.decodeResource(res, R.drawable.help_bg_item2);
				} else if (position == 2) {
					bmp = BitmapFactory.decodeResource(res, R.drawable.help_bg_item3);
				} else if (position == 3) {
					bmp = BitmapFactory.decodeResource(res, R.drawable.help_bg_item4);
				} else if (position == 4) {
					bmp = BitmapFactory.decodeResource(res, R.drawable.help_bg_item5);
				} else if (position == 5) {
					bmp = BitmapFactory.decodeResource(res, R.drawable.help_bg_item6);
				} else if (position == 6) {
					bmp = BitmapFactory.decodeResource(res, R.drawable.help_bg_item7);
				} else if (position == 7) {
					bmp = BitmapFactory.decodeResource(res, R.drawable.help_bg_item8);
				}
				// Reuses the cached view and gives it a freshly decoded background, because
				// destroyItem cleared the old one.
				pageview.get(position).setBackground(new BitmapDrawable(res, bmp));
				((ViewPager) container).addView(pageview.get(position));
				return pageview.get(position);
			}
		};
		// 设置适配器
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the bitmap from the latest instantiateItem call is recycled here.
		if (null != bmp) {
			bmp.recycle();
			bmp = null;
		}
		ExitApplication.getInstance().finishActivity(this);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.help_btn_start:
			// Runs the same check as onCreate, so the button label and the action always agree.
			if (!CommonShare.getHelpState(HelpActivity.this)) {
				finish();
			} else {
				// Clears the stored state before leaving, so the next visit takes the finish-only
				// branch and shows the alternate label.
				CommonShare.setHelpState(HelpActivity.this, false);
				intent = new Intent(HelpActivity.this, FrameActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageSelected(int pos) {
			// Swaps the two dot backgrounds. For example, moving from page 0 to page 2 turns dot 3
			// white, turns dot 1 blue, and sets currentItem to 2.
			if (currentItem != pos) {
				dotViewsList.get((pos)).setBackgroundResource(R.drawable.dot_white);
				dotViewsList.get((currentItem)).setBackgroundResource(R.drawable.dot_blue);
				currentItem = pos;
			}
		}
	}
}
