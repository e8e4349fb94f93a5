package com.snmi.sdk;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the snmi ad SDK (not served, ads are not rebuilt): the calls the app makes, doing nothing.
 */
public class Ad {

    public static void configAD(Context context) {
    }

    public static void initLockerAd(Activity activity, String appId, String adId) {
    }

    public static void prepareSplashAd(Activity activity, String appId, String adId) {
    }
}
