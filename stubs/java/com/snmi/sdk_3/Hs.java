package com.snmi.sdk_3;

import android.content.Context;

/**
 * Stand-in for the snmi Hs ad SDK (not served, ads are not rebuilt): the call the app makes, doing nothing.
 */
public class Hs {

    public static void config(Context context, String appId, String appKey) {
    }
}
