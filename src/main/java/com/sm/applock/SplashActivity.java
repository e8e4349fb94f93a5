/*
 * Forwards every extra from its own launch intent unchanged to GestureSelfUnlockActivity, then
 * finishes so it does not stay in the back stack.
 */
package com.sm.applock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.sm.applock.activity.lock.GestureSelfUnlockActivity;

/**
 * 启动页：把收到的参数（小部件的包名等）交给手势解锁界面，然后关闭。
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, GestureSelfUnlockActivity.class);
        // getExtras is null when the activity was launched without extras; the unlock screen then
        // gets none.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}
