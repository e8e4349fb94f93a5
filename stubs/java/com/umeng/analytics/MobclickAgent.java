package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng analytics (not served, analytics are not rebuilt): the calls the app makes, doing nothing.
 */
public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
