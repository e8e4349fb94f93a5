/*
 * Has the user draw an unlock pattern twice. The first valid drawing (at least 4 cells) is kept in
 * mChosenPattern; the second must equal it cell for cell, and a mismatch drops the first so the
 * user starts again. On a match the pattern is saved through LockPatternUtils, the "is_lock"
 * preference is set to false, and HomeActivity opens. If no numeric password is stored,
 * ForgetPwdActivity then opens on top in set mode before this screen finishes.
 */
package com.sm.applock.activity.pwd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.sm.applock.utils.LockPatternUtils;
import com.sm.applock.view.LockPatternView;
import com.sm.applock.view.LockPatternViewPattern;
import com.syritec.secretphoto.R;
import com.syritec.secretphoto.activity.HomeActivity;
import com.syritec.secretphoto.base.BaseActivity;
import com.syritec.secretphoto.utils.Contants;
import com.syritec.secretphoto.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置解锁图案：画两次且相同（至少 4 个点）才保存；保存后进入首页，还没有数字密码时接着设置数字密码。
 */
public class CreatePwdActivity extends BaseActivity {

    private TextView mLockTip;
    private LockPatternView mLockPatternView;
    private LockPatternUtils mLockPatternUtils;
    private LockPatternViewPattern mPatternViewPattern;
    // 第一次画的图案，第二次画完后与它比较
    private List<LockPatternView.Cell> mChosenPattern;

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_pwd;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mLockTip = findViewById(R.id.tv_create_pwd_tip);
        mLockPatternView = findViewById(R.id.lock_pattern_create);
    }

    @Override
    protected void initData() {
        mLockPatternUtils = new LockPatternUtils(this);
        mPatternViewPattern = new LockPatternViewPattern(mLockPatternView);
    }

    @Override
    protected void initAction() {
        mPatternViewPattern.setPatternListener(new LockPatternViewPattern.onPatternListener() {
            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                // Short drawings are rejected in either round without touching mChosenPattern, so
                // a too-short second drawing keeps the first.
                if (pattern.size() < 4) {
                    showError("至少连接4个点，请重新绘制");
                } else if (mChosenPattern == null) {
                    // Copied so the stored first attempt does not depend on the list the listener
                    // passes in.
                    mChosenPattern = new ArrayList<>(pattern);
                    mLockTip.setText("请再次绘制解锁图案");
                    mLockPatternView.clearPattern();
                } else if (mChosenPattern.equals(pattern)) {
                    mLockPatternUtils.saveLockPattern(pattern);
                    SpUtil.getInstance().putBoolean("is_lock", false);
                    // HomeActivity is started first, so a ForgetPwdActivity started next lies on
                    // top of it.
                    startActivity(new Intent(CreatePwdActivity.this, HomeActivity.class));
                    if (TextUtils.isEmpty(SpUtil.getInstance().getString(Contants.KEY_PWD))) {
                        Intent intent = new Intent(CreatePwdActivity.this, ForgetPwdActivity.class);
                        intent.putExtra(Contants.KEY_PAGE, Contants.KEY_SET);
                        startActivity(intent);
                    }
                    finish();
                } else {
                    // Back to the first round; the next valid drawing becomes the new first
                    // attempt.
                    mChosenPattern = null;
                    showError("两次绘制的图案不一致，请重新绘制");
                }
            }
        });
        // mPatternViewPattern must already exist here; it is created in initData.
        mLockPatternView.setOnPatternListener(mPatternViewPattern);
        mLockPatternView.setTactileFeedbackEnabled(true);
    }

    private void showError(String msg) {
        mLockTip.setText(msg);
        mLockTip.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pickerview_slide_in_bottom));
        mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        // The Wrong display shows for 500 ms before the pattern is cleared for a new try.
        mLockPatternView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLockPatternView.clearPattern();
            }
        }, 500L);
    }
}
