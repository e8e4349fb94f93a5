/*
 * Loads and filters the CommLockInfo list on plain background threads and posts each result back
 * through a main-looper Handler. loadAppInfo first syncs the table with the launcher activities
 * from PackageManager and then reads every row; searchAppInfo only reads rows. onDestroy clears
 * the view and the pending posts, so results that arrive later are dropped.
 */
package com.sm.applock.mvp.p;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.sm.applock.LockApplication;
import com.sm.applock.bean.CommLockInfo;
import com.sm.applock.db.CommLockInfoManager;
import com.sm.applock.mvp.contract.LockMainContract;

import java.util.ArrayList;
import java.util.List;

/**
 * 在后台线程读取已安装应用并存入数据库，结果回到主线程交给界面；按名称搜索应用。
 */
public class LockMainPresenter implements LockMainContract.Presenter {

    public interface ISearchResultListener {
        void onSearchResult(List<CommLockInfo> commLockInfos);
    }

    private LockMainContract.View mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public LockMainPresenter(LockMainContract.View view) {
        mView = view;
    }

    @Override
    public void loadAppInfo(Context context) {
        // The application context keeps the worker thread from holding the calling activity.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                PackageManager packageManager = appContext.getPackageManager();
                // ACTION_MAIN with CATEGORY_LAUNCHER limits the list to apps that have a launcher
                // entry.
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Returns one ResolveInfo per launcher activity; the manager removes duplicate
                // packages.
                List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
                CommLockInfoManager manager = new CommLockInfoManager(appContext);
                manager.instanceCommLockInfoTable(resolveInfos);
                final List<CommLockInfo> commLockInfos = manager.getAllCommLockInfos();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // onDestroy may have cleared the view between the post and this run.
                        if (mView != null) {
                            mView.loadAppInfoSuccess(commLockInfos);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void searchAppInfo(final String name, final ISearchResultListener listener) {
        // Uses the Application singleton rather than a caller context; it is null before
        // LockApplication.onCreate.
        final Context appContext = LockApplication.getInstance();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<CommLockInfo> result = new ArrayList<>();
                // Example: " Cam " becomes "cam", which matches "Camera". A null or blank name
                // gives "", which every non-null app name contains, so all named apps are
                // returned.
                String key = name == null ? "" : name.trim().toLowerCase();
                for (CommLockInfo info : new CommLockInfoManager(appContext).getAllCommLockInfos()) {
                    if (info.getAppName() != null && info.getAppName().toLowerCase().contains(key)) {
                        result.add(info);
                    }
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checks mView but calls the listener, so listeners are skipped once
                        // onDestroy has run.
                        if (mView != null) {
                            listener.onSearchResult(result);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        mView = null;
        // Removes pending posts; threads still working may post later, and the mView checks then
        // drop those results.
        mHandler.removeCallbacksAndMessages(null);
    }
}
