/*
 * Subclass callbacks run on the main thread, because every beat is posted to a Handler on the main
 * Looper.
 */
package com.syritec.heartbeatservice;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * 心跳服务：创建时 onStartService，getDelayExecutedMillis 之后每隔 getHeartBeatMillis 调用一次
 * onHeartBeat，停止时 onStopService。
 */
public abstract class AbsHeartBeatService extends Service {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mHeartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            onHeartBeat();
            // Rescheduling after onHeartBeat returns means each interval is counted from the end
            // of the previous beat, not from its start.
            mHandler.postDelayed(this, getHeartBeatMillis());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        onStartService();
        mHandler.postDelayed(mHeartBeatRunnable, getDelayExecutedMillis());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, which runs
        // onCreate and restarts the beats.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Removed before onStopService so no beat can run after the subclass has stopped.
        mHandler.removeCallbacks(mHeartBeatRunnable);
        onStopService();
        super.onDestroy();
    }

    public abstract void onStartService();

    public abstract void onStopService();

    public abstract long getDelayExecutedMillis();

    public abstract long getHeartBeatMillis();

    public abstract void onHeartBeat();
}
