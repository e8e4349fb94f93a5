/*
 * Builds a query path for the switch endpoint, posts an empty JSON body through ApiUtils, and
 * turns the reply into open and adOrder values. Parsing is split in two. The Parser checks Code
 * and extracts Detail, turning any code other than 200 into an IOException that carries Msg. The
 * success callback then reads the two fields from Detail.
 */
package com.syritec.secretphoto.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syritec.filetransform.api.ApiUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 开关配置：向后台要某个渠道下某个开关（如广告）是否打开以及广告顺序，回调在主线程。
 */
public class CustomApiUtils {

    public interface OnApiResult {
        void onResponse(boolean open, int adOrder);

        void onFailure(String msg);
    }

    public static void getAppSwitchConfig(Context context, String channel, String type, final OnApiResult onApiResult) {
        String path;
        try {
            // String.valueOf turns a null channel into the text null instead of throwing. type is
            // encoded directly and must not be null, and the package name is not encoded.
            path = "appswitch?pkgName=" + context.getPackageName()
                    + "&channel=" + URLEncoder.encode(String.valueOf(channel), "UTF-8")
                    + "&type=" + URLEncoder.encode(type, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available on the platform, so this branch is not reached in
            // practice.
            throw new IllegalStateException(e);
        }
        ApiUtils.post(path, "{}", new ApiUtils.Parser() {
            @Override
            public Object parse(String body) throws IOException {
                JsonObject result = new Gson().fromJson(body, JsonObject.class);
                if (result.get("Code").getAsInt() != 200) {
                    throw new IOException(result.get("Msg").getAsString());
                }
                return result.getAsJsonObject("Detail");
            }
        }, new ApiUtils.OnApiResult() {
            @Override
            public void onSuccess(Object object) {
                JsonObject detail = (JsonObject) object;
                // Both fields must be present in Detail, and the cast relies on parse having
                // returned a JsonObject.
                onApiResult.onResponse(detail.get("open").getAsBoolean(), detail.get("adOrder").getAsInt());
            }

            @Override
            public void onFailure(String msg) {
                onApiResult.onFailure(msg);
            }
        });
    }
}
