/*
 * Shows short toasts through a static application context that init stores, so init must run
 * before any showToast call.
 */
package com.syritec.secretphoto.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示，LockApplication 启动时 init。
 */
public class ToastUtil {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
