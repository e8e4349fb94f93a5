/*
 * Shows a pattern lock screen that guards this app and, after a correct pattern, sends the user on
 * according to the "lock_from" extra. initData starts LockService when app lock is on. It sends a
 * first-time user through the usage-access permission dialog to CreatePwdActivity, reads the
 * package and origin from the intent, and sets up the pattern view. A correct pattern either
 * refreshes the widget's lock state, when the screen was opened from the widget, or opens
 * HomeActivity, LockSettingActivity or CreatePwdActivity, or unlocks the package. A wrong pattern
 * may open SnapActivity or a tip dialog for VIP users, counts attempts of four or more cells, and
 * clears the drawing after 500 ms.
 */
package com.sm.applock.activity.lock;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sm.applock.LockApplication;
import com.sm.applock.Service.LockService;
import com.syritec.secretphoto.activity.HomeActivity;
import com.sm.applock.activity.SnapActivity;
import com.sm.applock.activity.pwd.CreatePwdActivity;
import com.sm.applock.activity.setting.LockSettingActivity;
import com.syritec.filetransform.api.ApiUtils;
import com.syritec.secretphoto.base.BaseActivity;
import com.sm.applock.db.CommLockInfoManager;
import com.syritec.secretphoto.utils.Contants;
import com.sm.applock.utils.LockPatternUtils;
import com.syritec.secretphoto.utils.LockUtil;
import com.syritec.secretphoto.utils.SpUtil;
import com.sm.applock.utils.SystemBarHelper;
import com.syritec.secretphoto.utils.ToastUtil;
import com.sm.applock.view.DialogPermission;
import com.sm.applock.view.LockPatternView;
import com.sm.applock.view.LockPatternViewPattern;
import com.sm.applock.widget.MyRemoteViewsFactory;
import com.sm.applock.widget.WidgetProvider;
import com.syritec.secretphoto.R;

import java.util.List;

/**
 * 自我解锁 锁界面
 */
public class GestureSelfUnlockActivity extends BaseActivity implements View.OnClickListener {
    private LockPatternUtils mLockPatternUtils;
    private LockPatternView mLockPatternView;
    private TextView lock_tip;
    private Context mContext;

    /**
     * Request code for the usage-access settings screen, matched again in onActivityResult.
     */
    private int RESULT_ACTION_USAGE_ACCESS_SETTINGS = 1;

    private LockPatternViewPattern mPatternViewPattern;
    private CommLockInfoManager mManager;
    private ImageView iv_forget_pwd;
    private TextView tv_forget_pwd;
    private String pkgName;
    private String actionFrom;
    private RelativeLayout mTopLayout;
    private TextureView mTextureView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_gesture_self_unlock;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mContext = this;
        lock_tip = findViewById(R.id.notification_background);
        tv_forget_pwd = findViewById(R.id.tv_privacy_content);
        mLockPatternView = findViewById(R.id.wrap);
        mTopLayout = findViewById(R.id.tt_comment_backup);
        mTextureView = findViewById(R.id.tt_ad_logo);
        // Top padding equal to the status bar height keeps the header content below the status
        // bar.
        mTopLayout.setPadding(0, SystemBarHelper.getStatusBarHeight(this), 0, 0);
        iv_forget_pwd = findViewById(R.id.largeLabel);
        tv_forget_pwd = findViewById(R.id.tv_privacy_content);
        LockUtil.isVIP(this, false, null);

    }

    @Override
    protected void initData() {
        Log.i("applocklog", "GestureSelfUnlockActivity");
        if (SpUtil.getInstance().getBoolean("app_lock_state", false)){
            // From Android O on, a service started from the background must use
            // startForegroundService, and it then has to call startForeground soon after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                startForegroundService(new Intent(this, LockService.class));
            }else{
                startService(new Intent(this, LockService.class));
            }
        }
        // A missing "is_lock" value counts as true, so showDialog runs.
        boolean isFirstLock = SpUtil.getInstance().getBoolean("is_lock", true);
        if (isFirstLock) {
            showDialog();
        }
        // 自我解锁
        mManager = new CommLockInfoManager(this);
        // Callers pass the package and where they come from; the launcher and its aliases pass
        // neither and get this app and HomeActivity.
        pkgName = getIntent().hasExtra(Contants.KEY_PACKAGE_NAME) ? getIntent().getStringExtra(Contants.KEY_PACKAGE_NAME) : "com.sm.applock";
        // A value that matches none of the branches in onPatternDetected only switches the view to
        // Correct mode after a correct pattern, and the activity stays open.
        actionFrom = getIntent().hasExtra("lock_from") ? getIntent().getStringExtra("lock_from") : "lock_from_lock_main_activity";

        initLockPatternView();


    }

    private void showDialog() {
        // The dialog appears only when usage access is missing and LockUtil.isNoOption is true.
        // Otherwise the user goes straight to password creation, and this activity finishes.
        if (!LockUtil.isStatAccessPermissionSet(GestureSelfUnlockActivity.this) && LockUtil.isNoOption(this)) {

            DialogPermission dialog = new DialogPermission(this);
            dialog.show();

            dialog.setOnClickListener(new DialogPermission.onClickListener() {
                @Override
                public void onClick() {
                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    // The settings screen's result code does not say whether access was granted,
                    // so onActivityResult checks the permission again.
                    startActivityForResult(intent, RESULT_ACTION_USAGE_ACCESS_SETTINGS);
                }
            });
        } else {
            gotoCreatePwdActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches end this activity, because gotoCreatePwdActivity also calls finish.
        if (requestCode == RESULT_ACTION_USAGE_ACCESS_SETTINGS) {
            if (LockUtil.isStatAccessPermissionSet(this)) {
                gotoCreatePwdActivity();
            } else {
                ToastUtil.showToast("没有权限");
                finish();
            }

        }
    }

    private void gotoCreatePwdActivity() {
        Intent intent = new Intent(this, CreatePwdActivity.class);
        startActivity(intent);
        finish();
        // Called right after startActivity and finish, so the fade applies to this switch.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    private void initLockPatternView() {
        mLockPatternUtils = new LockPatternUtils(this);
        mPatternViewPattern = new LockPatternViewPattern(mLockPatternView);

        mPatternViewPattern.setPatternListener(new LockPatternViewPattern.onPatternListener() {

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                if (mLockPatternUtils.checkPattern(pattern)) {
                    ApiUtils.report(GestureSelfUnlockActivity.this, Contants.report_event_unlock_success_act_self);

                    // Widget path: it updates the stored lock status of the package from the
                    // intent, reads it back with isLockedPackageName, copies the result into the
                    // shared MyRemoteViewsFactory.commLockInfos list and tells the widget to
                    // reload.
                    if(getIntent().getBooleanExtra(Contants.KEY_FROM_WIDGET,false)){
                        CommLockInfoManager mLockInfoManager = new CommLockInfoManager(mContext);
                        // 更新锁定状态
                        mLockInfoManager.updateLockStatus(getIntent().getStringExtra(Contants.KEY_PACKAGE_NAME));
                        boolean isLock=  mLockInfoManager.isLockedPackageName(getIntent().getStringExtra(Contants.KEY_PACKAGE_NAME));
                        AppWidgetManager mgr = AppWidgetManager.getInstance(mContext);
                        ComponentName cn = new ComponentName(mContext, WidgetProvider.class);
                        // Every entry is checked, so all entries with a matching package name get
                        // both flags set to the same value.
                        for (int i = 0; i < MyRemoteViewsFactory.commLockInfos.size(); i++) {
                            if (MyRemoteViewsFactory.commLockInfos.get(i).getPackageName().equals(getIntent().getStringExtra(Contants.KEY_PACKAGE_NAME))) {
                                MyRemoteViewsFactory.commLockInfos.get(i).setSetUnLock(isLock);
                                MyRemoteViewsFactory.commLockInfos.get(i).setLocked(isLock);
                            }
                        }
                        // Notifying all WidgetProvider ids makes their collection views fetch data
                        // again from the remote views factory.
                        mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), com.syritec.filetransform.R.id.useLogo);
                        LockApplication.getInstance().clearAllActivity();
                        finish();
                    }else {
                        // 当前选择正确
                        mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                        //  从哪里过来的 ，出去的时候 启动哪个界面
                        if (actionFrom.equals("lock_from_lock_main_activity")) {
                            Intent intent = new Intent(GestureSelfUnlockActivity.this, HomeActivity.class);
                            startActivity(intent);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            finish();

                        } else if (actionFrom.equals("lock_from_finish")) {
                            // 结束app 使用
                            mManager.unlockCommApplication(pkgName);
                            finish();
                        } else if (actionFrom.equals("lock_from_setting")) {
                            startActivity(new Intent(GestureSelfUnlockActivity.this, LockSettingActivity.class));
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            finish();
                        } else if (actionFrom.equals("lock_from_unlock")) {
                            // 被锁定的应用  将 单个解锁标志设置为true
                            mManager.setIsUnLockThisApp(pkgName, true);
                            // The per-app unlock flag is set before the package is unlocked and
                            // before the finish broadcast goes out.
                            mManager.unlockCommApplication(pkgName);
                            sendBroadcast(new Intent("finish_unlock_this_app"));
                            finish();
                        } else if (actionFrom.equals("myfragment")) {
                            // 修改密码：画对旧图案后设置新图案
                            gotoCreatePwdActivity();
                        }
                    }
                } else {
                    // These VIP checks run on every wrong attempt, including short ones. The tip
                    // dialog's click handler finishes this activity.
                    if (SpUtil.getInstance().getBoolean("vip")) {
                        if (SpUtil.getInstance().getBoolean("snap")) {
                            startActivity(new Intent(GestureSelfUnlockActivity.this, SnapActivity.class));
                        }

                        if (SpUtil.getInstance().getBoolean("tip")) {
                            LockUtil.showTipDialog(GestureSelfUnlockActivity.this, new LockUtil.OnClick() {
                                @Override
                                public void onClick() {
                                    finish();
                                }
                            });
                        }
                    }
                    // 当前选择错误

                    mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    // Only patterns of four or more cells count as failed attempts and show the
                    // tip with its animation. Shorter ones just show Wrong mode and are cleared.
                    if (pattern.size() >= 4) {
                        mFailedPatternAttemptsSinceLastTimeout++;
                        lock_tip.setText("图案不匹配,请重试");

                        Animation shake = AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.pickerview_slide_in_bottom);
                        lock_tip.startAnimation(shake);
                    }

                    // After three counted failures with AutoRecordPic on, only a log line is
                    // written.
                    if (mFailedPatternAttemptsSinceLastTimeout >= 3
                            && SpUtil.getInstance().getBoolean("AutoRecordPic", false)) {
                        Log.d("mrs", "---------------失败次数大于3次-----------------");
                    }

                    // The 500 ms delay keeps the Wrong display visible before clearPattern resets
                    // the view.
                    mLockPatternView.postDelayed(mClearPatternRunnable, 500L);
                }
            }


        });

        mLockPatternView.setOnPatternListener(mPatternViewPattern);

        // 设置允许触摸时候的振动反馈
        mLockPatternView.setTactileFeedbackEnabled(true);

    }

    /**
     * Counts failed attempts of four or more cells for the life of this activity. The pattern
     * listener above updates it.
     */
    private int mFailedPatternAttemptsSinceLastTimeout = 0;
    private Runnable mClearPatternRunnable = new Runnable() {
        public void run() {
            mLockPatternView.clearPattern();
        }
    };

    @Override
    protected void initAction() {
        tv_forget_pwd.setOnClickListener(this);
        iv_forget_pwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both views open the forget-password screen. They differ only in the reported event and
        // in whether the report comes before or after navigation.
        switch (view.getId()) {
            case R.id.largeLabel:
                LockUtil.goForgetPwdAct(GestureSelfUnlockActivity.this);
                ApiUtils.report(this, Contants.report_event_forget_pwd_self_unlock);
                break;

            case R.id.tv_privacy_content:
                ApiUtils.report(this, Contants.report_event_forget_pwd_self_unlock_bottom);
                LockUtil.goForgetPwdAct(GestureSelfUnlockActivity.this);
                break;
            default:
                break;

        }
    }

}
