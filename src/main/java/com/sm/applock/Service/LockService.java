/*
 * Runs as a foreground service that polls every 500 ms on the main looper for the app most
 * recently moved to the foreground. When that app is locked and not yet unlocked for this visit,
 * it opens GestureSelfUnlockActivity. mLastPackage skips repeated results for the same package,
 * and mLastApp remembers the last other app, so coming back from this app's own screens keeps the
 * one-time unlock. A receiver reposts screen on and off broadcasts as EventBus string events, and
 * onCreate also starts HeartBeatService.
 */
package com.sm.applock.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.sm.applock.activity.lock.GestureSelfUnlockActivity;
import com.sm.applock.db.CommLockInfoManager;
import com.syritec.secretphoto.R;
import com.syritec.secretphoto.utils.Contants;

import org.greenrobot.eventbus.EventBus;

/**
 * 应用锁前台服务：通过 UsageStatsManager 查看前台应用，已加锁的应用到前台时打开解锁界面；
 * 屏幕亮灭经 EventBus 发出，并启动保活的 HeartBeatService。
 */
public class LockService extends Service {
    private static final String CHANNEL_ID = "lock_service";
    private static final int NOTIFICATION_ID = 1001;
    /**
     * Poll period in milliseconds; each check reads a full minute of usage events, so a shorter
     * period raises the cost of every tick.
     */
    private static final long CHECK_INTERVAL = 500L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CommLockInfoManager mLockInfoManager;
    /**
     * Last package any check saw, this app's own package included; work is done only when the
     * result differs from it.
     */
    private String mLastPackage;
    // 最后在前台的别的应用：本应用的界面（解锁界面）不算离开它
    private String mLastApp;

    /**
     * Reschedules itself after every check, so polling goes on until onDestroy removes this
     * callback.
     */
    private final Runnable mCheckRunnable = new Runnable() {
        @Override
        public void run() {
            checkForegroundApp();
            mHandler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    /**
     * Posts plain strings, so subscribers must match exactly "ACTION_SCREEN_ON" or
     * "ACTION_SCREEN_OFF".
     */
    private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                EventBus.getDefault().post("ACTION_SCREEN_ON");
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                EventBus.getDefault().post("ACTION_SCREEN_OFF");
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Done first: on Android O and later, a service started with startForegroundService must
        // call startForeground promptly.
        startForeground(NOTIFICATION_ID, buildNotification());
        mLockInfoManager = new CommLockInfoManager(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenReceiver, filter);
        startService(new Intent(this, HeartBeatService.class));
        // Runs the first check at once on the main thread; mCheckRunnable then repeats itself.
        mHandler.post(mCheckRunnable);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; polling then
        // resumes from onCreate. The intent itself carries nothing this service uses.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Polling is stopped before the receiver is unregistered, so no check runs during
        // teardown.
        mHandler.removeCallbacks(mCheckRunnable);
        unregisterReceiver(mScreenReceiver);
        stopForeground(true);
        super.onDestroy();
    }

    private Notification buildNotification() {
        // Notification channels exist only from Android O; on older versions the channel id passed
        // to the builder has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "应用锁",
                    NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("应用锁正在保护您的应用")
                .build();
    }

    /**
     * 前台应用变了，且新的前台应用（不是本应用）已加锁、这一次还没解锁，就打开解锁界面。
     * 换来别的应用时它这一次的解锁作废；从本应用的界面（解锁界面）回来不算。
     */
    private void checkForegroundApp() {
        // Example: the user opens locked app A. A differs from mLastPackage and mLastApp, so its
        // unlock flag is cleared and the unlock screen opens. That screen makes this app the
        // foreground package, and the check returns early. Back in A, A again differs from
        // mLastPackage but equals mLastApp, so the flag is kept and, once set, no lock screen
        // appears.
        String packageName = getForegroundPackage();
        if (packageName == null || packageName.equals(mLastPackage)) {
            return;
        }
        mLastPackage = packageName;
        // Returns before mLastApp is touched, so showing the unlock screen does not count as
        // leaving the locked app.
        if (packageName.equals(getPackageName())) {
            return;
        }
        if (!packageName.equals(mLastApp)) {
            mLastApp = packageName;
            // Cleared for every newly entered app, locked or not; for an unlocked app the write
            // has no visible effect.
            mLockInfoManager.setIsUnLockThisApp(packageName, false);
        }
        if (mLockInfoManager.isLockedPackageName(packageName) && !mLockInfoManager.isUnLockThisApp(packageName)) {
            Intent intent = new Intent(this, GestureSelfUnlockActivity.class);
            // A service context has no task of its own, so NEW_TASK is required to start an
            // activity from it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Contants.KEY_PACKAGE_NAME, packageName);
            intent.putExtra("lock_from", "lock_from_unlock");
            startActivity(intent);
        }
    }

    private String getForegroundPackage() {
        // Below API 22 this returns null, so checkForegroundApp does nothing and no app is locked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return null;
        }
        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // Looks back one minute. If no MOVE_TO_FOREGROUND event falls in that window, null is
        // returned and the check keeps its last state.
        UsageEvents events = usageStatsManager.queryEvents(now - 60 * 1000L, now);
        // A single Event object is filled again by every getNextEvent call; after the loop,
        // packageName holds the package from the last foreground event read.
        UsageEvents.Event event = new UsageEvents.Event();
        String packageName = null;
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                packageName = event.getPackageName();
            }
        }
        return packageName;
    }
}
