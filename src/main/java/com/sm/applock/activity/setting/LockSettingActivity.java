/*
 * Shows MyFragment in fl_lock_setting under the title set in initViews.
 */
package com.sm.applock.activity.setting;

import android.os.Bundle;

import com.sm.applock.fragment.MyFragment;
import com.syritec.secretphoto.R;
import com.syritec.secretphoto.base.BaseActivity;

/**
 * 应用锁设置界面，内容是 MyFragment。
 */
public class LockSettingActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_lock_setting;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("应用锁设置");
        // After recreation the fragment manager restores the existing fragment, so adding it only
        // on a fresh start avoids two copies.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_lock_setting, new MyFragment())
                    .commit();
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initAction() {
    }
}
