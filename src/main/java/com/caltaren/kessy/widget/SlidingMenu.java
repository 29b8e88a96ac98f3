/*
 * Horizontal scroller that slides a menu aside to show content. onMeasure fixes the two panes to
 * the menu width and the screen width. onLayout sets the scroll to 0 when open or to the menu
 * width when closed. Releasing a touch snaps to whichever of the two is nearer. Constant.SLIDE ==
 * 0 makes a closed menu ignore touches.
 */
package com.caltaren.kessy.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.caltaren.kessy.R;
import com.caltaren.kessy.constants.Constant;

/**
 * 侧滑菜单：HorizontalScrollView里放一个LinearLayout，第一个子view是菜单，第二个是内容。
 * 菜单宽度 = 屏幕宽度 - rightPadding，初始为关闭状态。
 */
public class SlidingMenu extends HorizontalScrollView {

	private int mScreenWidth;
	/** 菜单打开时内容露出的宽度 */
	private int mMenuRightPadding;
	private int mMenuWidth;
	private boolean isOpen;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Read once, so the pane widths stay based on the screen width at construction.
		mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingMenu);
		mMenuRightPadding = a.getDimensionPixelSize(R.styleable.SlidingMenu_rightPadding,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
						context.getResources().getDisplayMetrics()));
		a.recycle();
		// e.g. a 1080 px screen at density 3 with the default 50 dp padding gives 1080 - 150 = 930
		// px of menu.
		mMenuWidth = mScreenWidth - mMenuRightPadding;
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Requires one LinearLayout child that holds at least two children. Widths are set before
		// super.onMeasure, so the scroll range is exactly the menu width.
		LinearLayout wrapper = (LinearLayout) getChildAt(0);
		wrapper.getChildAt(0).getLayoutParams().width = mMenuWidth;
		wrapper.getChildAt(1).getLayoutParams().width = mScreenWidth;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			scrollTo(isOpen ? 0 : mMenuWidth, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 当前页自己要横向滑动(地图、图片)时，菜单关闭状态下不拦截
		if (Constant.SLIDE == 0 && !isOpen) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (Constant.SLIDE == 0 && !isOpen) {
			return false;
		}
		// With a 930 px menu, releasing at scrollX 400 opens and releasing at 500 closes.
		// Returning true skips the scroller's own handling of the release, so no fling competes
		// with the snap.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// 拉出超过菜单一半就打开，否则收回
			if (getScrollX() < mMenuWidth / 2) {
				openMenu();
			} else {
				closeMenu();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public void openMenu() {
		smoothScrollTo(0, 0);
		isOpen = true;
	}

	public void closeMenu() {
		smoothScrollTo(mMenuWidth, 0);
		isOpen = false;
	}

	public void toggle() {
		if (isOpen) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	public boolean isOpen() {
		return isOpen;
	}
}
