/*
 * Shows the news screen, which has a three-image ViewPager carousel with a row of dot indicators
 * above four fragments that share one container. The fragments are switched by showing one and
 * hiding the other three. onCreate first starts a background thread that asks NewsService for the
 * news list, then builds the pager, the fragments, the page listener and the dots. initControls
 * must run before createPointView, because getPicturList (called from initControls) is what fills
 * picList, and the dot count comes from picList. Pressing back twice within 2000 ms exits the
 * application through ExitApplication.
 */
package com.caltaren.kessy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.caltaren.kessy.R;
import com.caltaren.kessy.adapter.PictureAdapter;
import com.caltaren.kessy.constants.Constant;
import com.caltaren.kessy.db.entity.Picture;
import com.caltaren.kessy.db.service.NewsService;
import com.caltaren.kessy.fragment.FragmentNewsInfo;
import com.caltaren.kessy.fragment.FragmentNewsMaintenance;
import com.caltaren.kessy.fragment.FragmentNewsPreferential;
import com.caltaren.kessy.fragment.FragmentPeccancy;
import com.caltaren.kessy.utils.ExitApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 资讯
 */
@SuppressLint("NewApi")
public class NewsActivity extends Activity {
	/**
	 * Application context captured in onCreate; the download thread passes it to NewsService.
	 */
	private Context	mContext;
	
	private ViewPager mViewPager;
	
	private PictureAdapter pictureAdapter;
	
	/**
	 * Filled by getPicturList; its size sets how many dots createPointView creates.
	 */
	private List<Picture> picList;
	
	// 创建图片点视图
	private LinearLayout	layout_dot;
	
	// 再按一次退出程序
	private long	exitTime	= 0;
	
	// Fragment逻辑集合
	private Fragment[] fragments = new Fragment[4];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news);
		
		// Registers with ExitApplication so that its exit call can finish this activity; onDestroy
		// removes it again.
		ExitApplication.getInstance().addActivity(this);
		
		mContext	= getApplicationContext();
		
		// The download starts first and runs alongside the view setup below.
		initData();
		// 初始化View
		initControls();
		// 初始化Picture
		initPicture();
		// 生成图片Point
		createPointView();
	}
	
	
	private void setHeight(){
		// Pager height is 29.21% of Constant.DISPLAY_HEIGHT, and the +0.5 rounds to the nearest
		// pixel before the int cast; e.g. 1920 gives 560.832 + 0.5 = 561.332, so 561.
		int pxHeight = (int) (Constant.DISPLAY_HEIGHT * 0.2921f + 0.5f);
		// FrameLayout params are used here, which fits only if the pager's parent is a
		// FrameLayout.
		FrameLayout.LayoutParams frame_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,pxHeight);
		mViewPager.setLayoutParams(frame_params);
	}
	
	private void initControls() {
		mViewPager	= (ViewPager)findViewById(R.id.news_viewpager_img);
		
		// Besides returning the list, getPicturList assigns picList, which createPointView reads
		// later.
		pictureAdapter	= new PictureAdapter(getApplicationContext(),getPicturList());
		mViewPager.setAdapter(pictureAdapter);
		// Needs mViewPager assigned above.
		setHeight();
		
		layout_dot	= (LinearLayout)findViewById(R.id.news_layout_dot);
		
		// 底部菜单
		initMenu();
	}

	// 初始化菜单
	private void initMenu() {
		fragments[0]	= new FragmentPeccancy();
		fragments[1]	= new FragmentNewsInfo();
		fragments[2]	= new FragmentNewsMaintenance();
		fragments[3]	= new FragmentNewsPreferential();
		// All four fragments are added once to the same container, and after that only their
		// visibility changes; each click handler hides three and shows one.
		getFragmentManager().beginTransaction()
		.add(R.id.news_fragment,fragments[1])
		.add(R.id.news_fragment,fragments[2])
		.add(R.id.news_fragment,fragments[3])
		.add(R.id.news_fragment,fragments[0])
		.commit();
		// Starts with fragment index 0 visible; the view argument is unused, so null is passed.
		clickPeccancy(null);
	}
	
	/**
	 * 违章查询
	 * @param view
	 */
	public void clickPeccancy(View view){
		// Each of the four click handlers hides the other three indexes and shows its own, so
		// adding a fragment means editing every handler.
		getFragmentManager().beginTransaction()
		.hide(fragments[1])
		.hide(fragments[2])
		.hide(fragments[3])
		.show(fragments[0])
		.commit();
	}
	
	/**
	 * 汽车资讯
	 * @param view
	 */
	public void clickNewsInfo(View view){
		getFragmentManager().beginTransaction()
		.hide(fragments[0])
		.hide(fragments[2])
		.hide(fragments[3])
		.show(fragments[1])
		.commit();
	}
	
	/**
	 * 汽车保养
	 * @param view
	 */
	public void clickNewsMaint(View view){
		getFragmentManager().beginTransaction()
		.hide(fragments[0])
		.hide(fragments[1])
		.hide(fragments[3])
		.show(fragments[2])
		.commit();
	}
	
	/**
	 * 优惠特价
	 * @param view
	 */
	public void clickNewsPrefer(View view){
		getFragmentManager().beginTransaction()
		.hide(fragments[1])
		.hide(fragments[0])
		.hide(fragments[2])
		.show(fragments[3])
		.commit();
	}
	
	// 下载资讯列表
	class DownloadNewThread implements Runnable{

		@Override
		public void run() {
			NewsService newsService = new NewsService(mContext);
			 try {
				// Runs off the UI thread; on JSON or IO failure the trace is printed and the
				// thread simply ends, with no retry or UI feedback.
				newsService.getNewsList(mContext);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	
	private void initData(){
		// A new thread starts on every onCreate and is not stopped when the activity is destroyed.
		Thread thread = new Thread(new DownloadNewThread());
		thread.start();
	}
	
	private List<Picture> getPicturList(){
		picList = new ArrayList<Picture>();
		// The order of these three drawables is the page order and the dot order.
		picList.add(new Picture(R.drawable.new_pic1,"图片1"));
		picList.add(new Picture(R.drawable.new_pic2,"图片2"));
		picList.add(new Picture(R.drawable.new_pic3,"图片3"));
		return picList;
	}
	
	private void initPicture(){
		
		// Only onPageSelected matters here: it moves the active dot to the newly selected page.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				setPoint(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
	}
	
	private void createPointView(){
		// Clears old dots so that a repeated call does not duplicate them.
		layout_dot.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are 5 px on each side.
		params.setMargins(5,5,5,5);// 第一个参数为左边界

		// One dot per picture, so dot i stands for page i.
		for(int i=0; i<picList.size(); i++) {
			ImageView dot = new ImageView(this);
			dot.setImageResource(R.drawable.news_dot_def);
			layout_dot.addView(dot, params);

		}
		// Marks the first dot active to match the pager's initial page 0.
		setPoint(0);
	}
	
	private void setPoint(int position)
	{
		// E.g. position 2 with three dots leaves dots 0 and 1 default and makes dot 2 active; a
		// position outside the range leaves all dots default.
		for(int i=0; i<layout_dot.getChildCount(); i++) {
			ImageView child = (ImageView)layout_dot.getChildAt(i);
			if(i==position){
				child.setImageResource(R.drawable.news_dot_active);
			} else {
				child.setImageResource(R.drawable.news_dot_def);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A first press, or one more than 2000 ms after the last, shows the toast and records
			// the time; a second press within 2000 ms exits.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, R.string.common_onkey_exit, Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				ExitApplication.getInstance().exit(this);
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		ExitApplication.getInstance().finishActivity(NewsActivity.this);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// Forwards the result to whichever fragment the manager returns for the shared container.
		Fragment f = getFragmentManager().findFragmentById(R.id.news_fragment);
		f.onActivityResult(requestCode, resultCode, result);
	}
	
}
