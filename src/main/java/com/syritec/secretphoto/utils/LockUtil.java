/*
 * Static helpers shared by the lock and album screens. They cover a membership check read from
 * SpUtil, checks for the usage-access permission and its settings screen, several dialogs that
 * report the positive button through small callback interfaces, and two bitmap helpers. None of
 * them keep state, and each dialog needs a Context that can host a window.
 */
package com.syritec.secretphoto.utils;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Process;
import android.provider.Settings;
import android.widget.EditText;

import com.sm.applock.activity.pwd.ForgetPwdActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 会员判断、使用情况访问权限和通用对话框。
 */
public class LockUtil {

    /**
     * Callback for a dialog button that carries no data.
     */
    public interface OnClick {
        void onClick();
    }

    /**
     * Callback that receives the text typed into a dialog.
     */
    public interface OnClickWithMsg {
        void onClick(String msg);
    }

    /**
     * 会员且未过期才为 true；否则 showDialog 时提示开通，按钮发出 buyVip 并回调 onClick。
     */
    public static boolean isVIP(Context context, boolean showDialog, final OnClick onClick) {
        // Needs both the vip flag and an end time that has not yet passed, compared in epoch
        // milliseconds. A missing end time reads as 0, which is always in the past, so an end time
        // 1000 ms behind now gives false.
        if (SpUtil.getInstance().getBoolean("vip")
                && SpUtil.getInstance().getLong("SP_VIP_END_TIME") >= System.currentTimeMillis()) {
            return true;
        }
        if (showDialog) {
            new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setMessage("开通VIP才能使用本功能！")
                    .setPositiveButton("开通VIP", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The event is posted before onClick, so subscribers see buyVip first;
                            // a null onClick is allowed.
                            EventBus.getDefault().post("buyVip");
                            if (onClick != null) {
                                onClick.onClick();
                            }
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
        // The dialog stays open after this returns; false comes back at once, before the user
        // chooses.
        return false;
    }

    public static boolean isDebugVersion(Context context) {
        // True when the app's ApplicationInfo carries the debuggable flag.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * 是否已授予使用情况访问权限。
     */
    public static boolean isStatAccessPermissionSet(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing, and only MODE_ALLOWED counts as
        // granted, so MODE_DEFAULT reads as not granted.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean isHasAccessPermissionSet(Context context) {
        // Same check as isStatAccessPermissionSet.
        return isStatAccessPermissionSet(context);
    }

    /**
     * 系统有使用情况访问设置界面时为 true。
     */
    public static boolean isNoOption(Context context) {
        // An empty query result means no activity handles the usage-access settings action, and
        // the method returns false.
        return !context.getPackageManager()
                .queryIntentActivities(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 0).isEmpty();
    }

    public static void showTipDialog(Context context, final OnClick onClick) {
        // Back and outside taps do not dismiss it, so the button is the only way out; onClick must
        // not be null.
        new AlertDialog.Builder(context)
                .setMessage("图案错误次数过多，请稍后再试")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onClick.onClick();
                    }
                })
                .show();
    }

    public static void goForgetPwdAct(Context context) {
        Intent intent = new Intent(context, ForgetPwdActivity.class);
        intent.putExtra(Contants.KEY_PAGE, Contants.KEY_CHECK);
        context.startActivity(intent);
    }

    public static void share(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        // Offers the text through the system chooser.
        context.startActivity(Intent.createChooser(intent, "分享"));
    }

    public static void showAddPhotoAlbumDialog(Context context, final OnClickWithMsg onClick) {
        final EditText editText = new EditText(context);
        editText.setHint("请输入相册名称");
        new AlertDialog.Builder(context)
                .setTitle("相册名称")
                .setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Input is trimmed before the callback, so an all-space entry arrives as
                        // an empty string; this method does no empty check.
                        onClick.onClick(editText.getText().toString().trim());
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public static void showDeleteDialog(Context context, final OnClick onClick) {
        new AlertDialog.Builder(context)
                .setMessage("确定删除吗？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onClick.onClick();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public static Bitmap zoom(Bitmap source, int width, int height) {
        // Scales to the exact size, ignoring aspect ratio, with filtering on.
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    public static Bitmap circleBitmap(Bitmap source) {
        // Uses the shorter side, so a 200x100 source yields a 100x100 bitmap.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader maps source pixels from the top-left corner, so a 200x100 source is cropped
        // to its left 100x100 square rather than centered.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Pixels outside the circle stay transparent because the new ARGB_8888 bitmap starts fully
        // transparent.
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}
