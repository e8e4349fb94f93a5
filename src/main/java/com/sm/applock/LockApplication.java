/*
 * Keeps a static reference to the Application and, in onCreate, sets up preferences, toasts,
 * LitePal, two database repositories, Aria and Bugly in that order, so other code can use them
 * once the process has started. It also holds a list of activities that callers register and
 * unregister, so clearAllActivity can finish them all at once.
 */
package com.sm.applock;

import android.app.Activity;
import android.app.Application;

import com.arialyy.aria.core.Aria;
import com.syritec.secretphoto.utils.SpUtil;
import com.syritec.secretphoto.utils.ToastUtil;
import com.tencent.bugly.Bugly;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：初始化存储、提示、数据库、下载和升级检查，并记录打开的界面。
 */
public class LockApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null until the Application has been created.
     */
    private static LockApplication application;
    private final List<Activity> activities = new ArrayList<>();

    public static LockApplication getInstance() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        SpUtil.getInstance().init(this);
        ToastUtil.init(this);
        LitePal.initialize(this);
        com.syritec.secretphoto.db.DBRepository.initDatabase(this);
        com.syritec.filetransform.db.DBRepository.initDatabase(this);
        Aria.init(this);
        Bugly.init(this, "YOUR_BUGLY_APP_ID", false);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void clearAllActivity() {
        // Loops over a copy, so the loop is unaffected if the list changes while activities are
        // being finished.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // Emptied after finishing, so later removeActivity calls for these activities find nothing
        // to remove.
        activities.clear();
    }
}
