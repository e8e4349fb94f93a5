/*
 * Supplies the rows of the app widget's list. onCreate and onDataSetChanged load the apps flagged
 * for the widget from CommLockInfoManager into a static list, getCount and getViewAt read that
 * list, and onDestroy empties it. Each row shows the app name, one of two images chosen by
 * isLocked, and the app icon. It also carries a fill-in intent with the package name, which
 * WidgetProvider's click template turns into a broadcast. onCreate must run before the other
 * callbacks, because it sets the manager and the package manager they use.
 */
package com.sm.applock.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.sm.applock.bean.CommLockInfo;
import com.sm.applock.db.CommLockInfoManager;
import com.syritec.secretphoto.utils.Contants;
import com.syritec.secretphoto.R;

import java.util.ArrayList;
import java.util.List;

public class MyRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private final Context mContext;
    private CommLockInfoManager mLockInfoManager;

    /**
     * Static, so every factory instance in the process shares it; each onCreate or
     * onDataSetChanged replaces it, and onDestroy clears it in place.
     */
    public static List<CommLockInfo> commLockInfos = new ArrayList<>();
    private PackageManager packageManager;

    public MyRemoteViewsFactory(Context mContext, Intent intent) {
        this.mContext = mContext;
    }

    @Override
    public void onCreate() {
        mLockInfoManager = new CommLockInfoManager(mContext);
        commLockInfos = mLockInfoManager.getAddWidgetAppInfo();
        packageManager = mContext.getPackageManager();
    }

    /**
     * Reloads the rows, so a later configure or a lock changed in the app lists shows.
     */
    @Override
    public void onDataSetChanged() {
        commLockInfos = mLockInfoManager.getAddWidgetAppInfo();
    }

    @Override
    public void onDestroy() {
        commLockInfos.clear();
    }

    @Override
    public int getCount() {
        return commLockInfos.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Positions out of range return null instead of throwing; with 3 rows, position 3 returns
        // null.
        if (position < 0 || position >= commLockInfos.size()) {
            return null;
        }
        String content = commLockInfos.get(position).getAppName();
        RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.notification_media_action);
        rv.setTextViewText(R.id.tv_select, content);
        Resources res = mContext.getResources();
        // The status image follows isLocked, not the add-widget flag that put the row in the list.
        if (commLockInfos.get(position).isLocked()) {
            rv.setImageViewBitmap(R.id.listMode, BitmapFactory.decodeResource(res, R.drawable.ic_new));
        } else {
            rv.setImageViewBitmap(R.id.listMode, BitmapFactory.decodeResource(res, R.drawable.ic_per_one));
        }
        try {
            // If NameNotFoundException is thrown, the row is still returned, only without the
            // line1 icon.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(commLockInfos.get(position).getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
            Drawable drawable = packageManager.getApplicationIcon(applicationInfo);
            rv.setImageViewBitmap(R.id.line1,drawable2Bitmap(drawable));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.putExtra(Contants.KEY_PACKAGE_NAME, commLockInfos.get(position).getPackageName());
        // Only the listMode image gets the fill-in intent; its package extra is merged into the
        // template that WidgetProvider sets on the list.
        rv.setOnClickFillInIntent(R.id.listMode, intent);
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }


    /**
     * Returns the drawable's own bitmap, or renders any other drawable (a nine-patch, an adaptive
     * or vector icon) into a new one.
     */
    Bitmap drawable2Bitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            bitmap = bd.getBitmap();
        } else {
            // Opaque drawables get RGB_565 at 2 bytes per pixel and the rest get ARGB_8888 at 4,
            // so a 48×48 opaque icon takes 4608 bytes instead of 9216.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }
}
