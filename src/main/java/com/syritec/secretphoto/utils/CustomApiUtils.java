package com.syritec.secretphoto.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syritec.secretphoto.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 开关配置：向后台要某个渠道下某个开关（如广告）是否打开以及广告顺序，回调在主线程。
 */
public class CustomApiUtils {

    public interface OnApiResult {
        void onResponse(boolean open, int adOrder);

        void onFailure(String msg);
    }

    public static void getAppSwitchConfig(Context context, final String channel, final String type, final OnApiResult onApiResult) {
        final String url = context.getString(R.string.base_url) + "appswitch?pkgName=" + context.getPackageName();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url
                            + "&channel=" + URLEncoder.encode(String.valueOf(channel), "UTF-8")
                            + "&type=" + URLEncoder.encode(type, "UTF-8")).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode());
                    }
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            bytes.write(buffer, 0, n);
                        }
                    }
                    connection.disconnect();
                    JsonObject result = new Gson().fromJson(bytes.toString("UTF-8"), JsonObject.class);
                    if (result.get("Code").getAsInt() != 200) {
                        throw new IOException(result.get("Msg").getAsString());
                    }
                    JsonObject detail = result.getAsJsonObject("Detail");
                    final boolean open = detail.get("open").getAsBoolean();
                    final int adOrder = detail.get("adOrder").getAsInt();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onApiResult.onResponse(open, adOrder);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onApiResult.onFailure(String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }
}
