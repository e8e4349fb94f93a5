/*
 * Static helpers that read the package name, version name and ANDROID_ID from a Context, for
 * sending with backend requests.
 */
package com.syritec.secretphoto.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * 包名、版本名和设备号，随请求发给后台。
 */
public class AppUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string instead of throwing when the package lookup fails.
            return "";
        }
    }

    public static String getDevicedId(Context context) {
        // Returns whatever Settings.Secure holds for ANDROID_ID, which may be null.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
