/*
 * Looks up the platform's status bar height dimension by resource name and converts it to pixels.
 */
package com.sm.applock.utils;

import android.content.Context;

/**
 * 状态栏相关。
 */
public class SystemBarHelper {

    /**
     * 系统状态栏高度（像素），取不到时为 0。
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
