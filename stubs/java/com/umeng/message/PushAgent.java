package com.umeng.message;

import android.content.Context;

import com.umeng.analytics.AnalyticsConfig;

/**
 * Stand-in for Umeng push (not served, push is not rebuilt): only the message channel the app
 * asks for, which is the manifest's UMENG_CHANNEL.
 */
public class PushAgent {

    private final Context context;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    public String getMessageChannel() {
        return AnalyticsConfig.getChannel(context);
    }
}
