/*
 * Shows a non-cancelable consent dialog unless the agreement flag in SpUtil is already true.
 * Agreeing stores the flag and calls onRight. Declining calls onLeftClick and stores nothing, so
 * the dialog appears again on the next call.
 */
package com.syritec.secretphoto.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 首次使用的隐私政策弹窗：未同意前每次启动都会弹出。
 */
public class CommonUtils {

    /**
     * Preference key; getBoolean defaults to false, so a fresh install counts as not agreed.
     */
    private static final String SP_PRIVACY_AGREED = "SP_PRIVACY_AGREED";

    public interface OnClick {
        void onLeftClick();

        void onRight();
    }

    public static void startPrivacyDialog(Context context, final OnClick onClick) {
        // Returns without calling either callback when the user has already agreed, so callers
        // must not wait for one.
        if (SpUtil.getInstance().getBoolean(SP_PRIVACY_AGREED)) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("用户协议和隐私政策")
                .setMessage("感谢您使用本应用！我们非常重视您的个人信息和隐私保护。"
                        + "为了向您提供相册加密、应用锁等服务，我们需要使用存储、电话状态等权限，"
                        + "您可以在“我的-隐私政策”中查看完整内容。请您在使用前仔细阅读并同意《隐私政策》。")
                .setCancelable(false)
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onClick.onLeftClick();
                    }
                })
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is written before onRight so the callback already sees the
                        // agreed state.
                        SpUtil.getInstance().putBoolean(SP_PRIVACY_AGREED, true);
                        onClick.onRight();
                    }
                })
                .show();
    }
}
