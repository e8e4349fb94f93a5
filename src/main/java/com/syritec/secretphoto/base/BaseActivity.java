/*
 * Base activity that fixes one start-up sequence for every subclass and keeps the application's
 * list of open activities in step with each activity's lifecycle.
 */
package com.syritec.secretphoto.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.sm.applock.LockApplication;

/**
 * 基类：设置布局，依次调用 initViews、initData、initAction；LockApplication 记录每个打开的界面。
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LockApplication.getInstance().addActivity(this);
        // The layout must be set before initViews so that subclasses can look up their views
        // there.
        setContentView(getLayoutId());
        initViews(savedInstanceState);
        initData();
        initAction();
    }

    @Override
    protected void onDestroy() {
        // Removal comes before super.onDestroy and pairs with the single addActivity call in
        // onCreate.
        LockApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public abstract int getLayoutId();

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void initAction();
}
