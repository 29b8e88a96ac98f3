/*
 * Builds slide animations and places a CustomKeyboard under a given view. showKeyboard pins the
 * keyboard just below the view and, when that would run past the screen height, lifts the content
 * layout by the overflow. hideKeyboard slides the keyboard away and restores the content margin
 * through initContentLayoutMargin.
 */
package com.caltaren.kessy.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lornera.elementlib.common.ElementUtil;
import com.caltaren.kessy.widget.CustomKeyboard;

public class Utility extends ElementUtil {

    /**
     * 返回动画布局进入的动画设置
     */
    public static Animation getShowAnimation() {

        // Both no-argument variants use a 400 ms duration.
        return getShowAnimation(400);

    }

    /**
     * 返回动画布局隐藏的动画设置
     */
    public static Animation getHideAnimation() {

        return getHideAnimation(400);
    }

    public static Animation getShowAnimation(long duration) {

        Animation mShowAction;
        // Starts two parent heights below its final place and moves up to it, so the view slides
        // in from below.
        mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 2f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        mShowAction.setDuration(duration);

        return mShowAction;

    }

    public static Animation getHideAnimation(long duration) {

        Animation mHideAction;
        // The reverse of the show animation: it ends two parent heights below where it started.
        mHideAction = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 2f);
        mHideAction.setDuration(duration);

        return mHideAction;
    }

    /**
     * 显示键盘
     */
    public static void showKeyboard(Context context, CustomKeyboard keyboard, LinearLayout contentLayout, View view) {
        int[] array = getViewLocation(view);
        int keyboardHeight = autoLengthBy720(context, 502);
        int changeMargin = 0;
        int marginTop = 0;
        // Example with screen 1280, status bar 50, keyboard 500, view top 900 and view height 100:
        // 900+100+500 exceeds 1280, so marginTop is 730 and changeMargin is 730-100-850 = -220,
        // which lifts the content by 220 pixels.
        if (array[1] + view.getHeight() + keyboardHeight > getScreenHeight(context)) {
            marginTop = getScreenHeight(context) - keyboardHeight - getStatusBarHeight(context);
            changeMargin = marginTop - view.getHeight() - (array[1] - getStatusBarHeight(context));
        } else {
            marginTop = array[1] + view.getHeight() - getStatusBarHeight(context);
        }
        // The cast requires the keyboard to sit inside a RelativeLayout; LayoutParams from any
        // other parent type throw ClassCastException.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) keyboard.getLayoutParams();
        lp.topMargin = marginTop;
        keyboard.setLayoutParams(lp);

        // A keyboard that is already visible is only repositioned, not animated again.
        if (keyboard.getVisibility() != View.VISIBLE) {
            keyboard.setAnimation(Utility.getShowAnimation());
            keyboard.setVisibility(View.VISIBLE);
        }
        if (changeMargin != 0) {
            RelativeLayout.LayoutParams contentLP = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            // The shift is added to the current margin, so repeated calls accumulate;
            // initContentLayoutMargin resets it to an absolute value.
            contentLP.topMargin += changeMargin;
            contentLayout.setLayoutParams(contentLP);
        }
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(Context context, CustomKeyboard keyboard, LinearLayout contentLayout) {
        keyboard.setAnimation(Utility.getHideAnimation());
        keyboard.setVisibility(View.GONE);
        initContentLayoutMargin(context, contentLayout);
    }

    /**
     * 初始化内容区域的margin
     */
    public static void initContentLayoutMargin(Context context, LinearLayout contentLayout) {
        RelativeLayout.LayoutParams contentLP = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        contentLP.topMargin = autoLengthBy720(context, 118) + Utility.dip2px(context, 10);
        contentLayout.setLayoutParams(contentLP);
    }
}
