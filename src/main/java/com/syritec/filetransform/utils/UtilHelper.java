/*
 * A thin layer over LockUtil for the converter screens, plus sharing and a network check. toLock
 * adapts this class's OnClick interface to LockUtil.OnClick before each LockUtil call.
 */
package com.syritec.filetransform.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syritec.secretphoto.utils.LockUtil;

/**
 * 转换模块的通用方法，与 LockUtil 相同的部分交给 LockUtil
 */
public class UtilHelper {

    public interface OnClick {
        void onClick();
    }

    /**
     * A null callback stays null, so LockUtil receives no listener rather than a wrapper around
     * nothing.
     */
    private static LockUtil.OnClick toLock(final OnClick onClick) {
        if (onClick == null) {
            return null;
        }
        return new LockUtil.OnClick() {
            @Override
            public void onClick() {
                onClick.onClick();
            }
        };
    }

    public static boolean isVIP(Context context, boolean showDialog, OnClick onClick) {
        return LockUtil.isVIP(context, showDialog, toLock(onClick));
    }

    public static void showDeleteDialog(Context context, OnClick onClick) {
        LockUtil.showDeleteDialog(context, toLock(onClick));
    }

    /**
     * 通过选择器把文件分享出去
     */
    public static void share(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(FileUtils.getMimeType(path));
        intent.putExtra(Intent.EXTRA_STREAM, FileUtils.getUri(context, path));
        // The grant lets the chosen app read the FileProvider URI built by FileUtils.getUri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, "分享");
        // NEW_TASK is set on the chooser, which is the intent actually started, so a non-Activity
        // context can start it.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static Bitmap zoom(Bitmap source, float width, float height) {
        // The floats are truncated, not rounded: 120.9 becomes 120.
        return LockUtil.zoom(source, (int) width, (int) height);
    }

    public static Bitmap circleBitmap(Bitmap source) {
        return LockUtil.circleBitmap(source);
    }

    /**
     * 有连接上的网络才为 true
     */
    public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both give false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
