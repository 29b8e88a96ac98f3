/*
 * Vertical picker drawn from a NumericWheelAdapter. Each draw builds TextViews for the current
 * item and its neighbours and stacks them one item height apart around the centre, shifted by the
 * drag offset. Drags add up in dragOffset, and each full item height becomes one step through
 * setCurrentItem, which clamps the index and notifies listeners. The item height is measured once
 * from item 0 and cached.
 */
package com.caltaren.kessy.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：显示当前项和上下各两项，上下拖动一项高度换一项
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private NumericWheelAdapter viewAdapter;
	private int currentItem = 0;
	private int itemHeight = 0;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	/** 上次触摸的Y坐标 */
	private float lastTouchY;
	/** 还没换项的拖动距离 */
	private float dragOffset;
	private Paint linePaint = new Paint();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(0xFF888888);
	}

	public void setViewAdapter(NumericWheelAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// Cleared so that the next getItemHeight measures the new adapter's items; currentItem
		// keeps its old value.
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** 超出范围的取最近的一项；不做滚动动画 */
	public void setCurrentItem(int index, boolean animated) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// e.g. with 12 items, 15 becomes 11 and -3 becomes 0; listeners then run in the order they
		// were added.
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemHeight() {
		// Stays 0 with no adapter or no items, which onDraw and onTouchEvent treat as nothing to
		// show or handle.
		if (itemHeight == 0 && viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			TextView item = viewAdapter.getItem(0);
			item.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			itemHeight = item.getMeasuredHeight();
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			// The last item is taken as the widest, e.g. "12月" rather than "1月" in a 1 to 12
			// range.
			TextView item = viewAdapter.getItem(viewAdapter.getItemsCount() - 1);
			item.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			width = item.getMeasuredWidth();
		}
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = getItemHeight();
		if (h == 0) {
			return;
		}
		int width = getWidth();
		// Centres the current item, e.g. a height of 200 with items of 40 gives top 80.
		int top = (getHeight() - h) / 2;
		// Goes one item past each visible end, seven items in all, so a neighbour is already drawn
		// as it slides in during a drag.
		for (int i = currentItem - VISIBLE_ITEMS / 2 - 1; i <= currentItem + VISIBLE_ITEMS / 2 + 1; i++) {
			if (i < 0 || i >= viewAdapter.getItemsCount()) {
				continue;
			}
			TextView item = viewAdapter.getItem(i);
			// The exact measure and layout are needed because these items are never attached to a
			// window.
			item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			item.layout(0, 0, width, h);
			canvas.save();
			canvas.translate(0, top + (i - currentItem) * h + dragOffset);
			item.draw(canvas);
			canvas.restore();
		}
		// 当前项上下的分隔线
		canvas.drawLine(0, top, width, top, linePaint);
		canvas.drawLine(0, top + h, width, top + h, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int h = getItemHeight();
		if (h == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			dragOffset = 0;
			if (getParent() != null) {
				// Stops parents such as scroll views or SlidingMenu from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			dragOffset += event.getY() - lastTouchY;
			lastTouchY = event.getY();
			// 向上拖是后面的项，每满一项高度换一项
			int steps = (int) (-dragOffset / h);
			// The cast truncates toward zero: an offset of -95 with height 40 gives 2 steps, and
			// adding 80 back leaves -15.
			if (steps != 0) {
				setCurrentItem(currentItem + steps);
				dragOffset += steps * h;
			}
			// 到头了不再跟手
			if ((currentItem == 0 && dragOffset > 0)
					|| (currentItem == viewAdapter.getItemsCount() - 1 && dragOffset < 0)) {
				dragOffset = 0;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 剩下超过半项的拖动再换一项
			if (Math.abs(dragOffset) > h / 2) {
				// h / 2 is integer division, so with height 40 more than 20 px of leftover drag
				// moves one more item in the drag's direction.
				setCurrentItem(currentItem + (dragOffset < 0 ? 1 : -1));
			}
			dragOffset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
