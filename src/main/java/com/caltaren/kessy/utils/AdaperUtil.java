/*
 * Scales pixel lengths designed for fixed reference sizes to the device's Constant.DISPLAY_WIDTH
 * and DISPLAY_HEIGHT, truncating toward zero.
 */
package com.caltaren.kessy.utils;

import com.caltaren.kessy.constants.Constant;

public class AdaperUtil {
    public static int width(int w) {
        // For example, with DISPLAY_WIDTH 1080, width(100) gives 150.
        return (int)(w * ((float)Constant.DISPLAY_WIDTH / 720));
    }

    public static int height(int h) {
        return (int)(h * ((float)Constant.DISPLAY_HEIGHT / 1230));
    }

    public static int scaleX(int x) {
        return (int)(x * ((float)Constant.DISPLAY_WIDTH / 640));
    }

    public static int scaleY(int y) {
        return (int)(y * ((float)Constant.DISPLAY_HEIGHT / 960));
    }
}
