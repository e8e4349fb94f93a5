/*
 * Hosts the app's main screen: three tab fragments share one container and are switched by a
 * bottom radio group, and each switch sends a page-view report. On creation it checks the
 * phone-state and storage permissions. Only once both are granted does it fetch a remote switch
 * config, which saves the ad flag and ad order to SpUtil; the ad setup then reads the flag from
 * there. It also registers the WeChat API, turns the launcher entry back to the default component
 * for non-VIP users, and listens on EventBus for a "buyVip" message that jumps to the VIP tab. A
 * second back press within one second moves the task to the background.
 */
package com.syritec.secretphoto.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.syritec.secretphoto.R;
import com.syritec.filetransform.api.ApiUtils;
import com.syritec.secretphoto.base.BaseActivity;
import com.syritec.secretphoto.fragment.HomeFragment;
import com.syritec.secretphoto.fragment.MyFragment;
import com.syritec.secretphoto.fragment.VIPFragment;
import com.syritec.secretphoto.utils.CommonUtils;
import com.syritec.secretphoto.utils.Contants;
import com.syritec.secretphoto.utils.CustomApiUtils;
import com.syritec.secretphoto.utils.SpUtil;
import com.snmi.sdk.Ad;
import com.snmi.sdk_3.Hs;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseActivity {

    /**
     * WeChat API handle, created and registered near the end of initViews; nothing else in this
     * class reads it.
     */
    private IWXAPI api;
    FrameLayout frg_container;
    RadioGroup bottom_nav;
    RadioButton rb_1, rb_3, rb_4;
    HomeFragment homeFragment;
    VIPFragment vipFragment;
    MyFragment myFragment;

    /**
     * Tab fragments in index order 0 home, 1 VIP, 2 my; the showFragment positions in the radio
     * listener and in showDialog depend on this order.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Launcher entry components, with index 0 as the default entry; the order matches the SP_ICON
     * indices that ImagePretentActivity stores.
     */
    private List<ComponentName> componentNames = new ArrayList<>();

    private FragmentManager mSupportFragmentManager;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime;
    /**
     * Ad switch as SpUtil held it when initViews ran; only initAD reads it.
     */
    private boolean isOpen;

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initViews(final Bundle savedInstanceState) {
        frg_container = findViewById(R.id.mContentFrame);
        bottom_nav = findViewById(R.id.rgMainContainer);
        rb_1 = findViewById(R.id.rb_1);
        rb_3 = findViewById(R.id.rb_3);
        rb_4 = findViewById(R.id.rb_4);
        mSupportFragmentManager = getSupportFragmentManager();
        // After a restore from saved state the tabs are back in the manager and are reused.
        myFragment = savedInstanceState == null ? new MyFragment() : (MyFragment) mSupportFragmentManager.findFragmentByTag("my");
        vipFragment = savedInstanceState == null ? new VIPFragment() : (VIPFragment) mSupportFragmentManager.findFragmentByTag("vip");
        homeFragment = savedInstanceState == null ? new HomeFragment() : (HomeFragment) mSupportFragmentManager.findFragmentByTag("home");
        FragmentTransaction fragmentTransaction = mSupportFragmentManager.beginTransaction();
        // Each tab is added exactly once, keeping fragmentList at three entries.
        fragmentList.add(homeFragment);
        fragmentList.add(vipFragment);
        fragmentList.add(myFragment);
        // The isAdded checks keep a fragment restored from saved state from being added to the
        // container a second time.
        if (!homeFragment.isAdded()) {
            fragmentTransaction.add(R.id.mContentFrame,homeFragment,"home");
        }
        if (!vipFragment.isAdded()) {
            fragmentTransaction.add(R.id.mContentFrame,vipFragment,"vip");
        }
        if (!myFragment.isAdded()) {
            fragmentTransaction.add(R.id.mContentFrame,myFragment,"my");
        }
        fragmentTransaction.commit();

        // A tab click both shows the fragment, which reports a page event, and reports a separate
        // button event.
        bottom_nav.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_1:
                        showFragment(0);
                        ApiUtils.report(HomeActivity.this, Contants.report_event_button_home);
                        break;
                    case R.id.rb_3:
                        showFragment(1);
                        ApiUtils.report(HomeActivity.this, Contants.report_event_button_vip);
                        break;
                    case R.id.rb_4:
                        showFragment(2);
                        ApiUtils.report(HomeActivity.this, Contants.report_event_button_my);
                        break;
                }
            }
        });

        // Hides the VIP and my tabs so only home is visible at start, and reports a home page
        // view.
        showFragment(0);

        initPermission();
        // Read just before initAD, so initAD uses whatever SpUtil holds at this point; the config
        // requested in initHttp updates the stored value through its callback.
        isOpen = SpUtil.getInstance().getBoolean("is_open_ad");
        // Both dialog callbacks are empty, so the user's choice in the privacy dialog does not
        // change what runs next here.
        CommonUtils.startPrivacyDialog(HomeActivity.this, new CommonUtils.OnClick() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRight() {

            }
        });
        initAD();

        // 通过 WXAPIFactory 工具类创建 IWXAPI 实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // 将应用的 appid 注册到微信

        api.registerApp("YOUR_WECHAT_APP_ID");

        // Same four entries, in the same order, as in ImagePretentActivity; each name is built
        // from the package name, so each must exist as a component in this package.
        componentNames.add(new ComponentName(HomeActivity.this, getPackageName() + ".SplashActivity"));
        componentNames.add(new ComponentName(HomeActivity.this, getPackageName() + ".SplashActivityCalendar"));
        componentNames.add(new ComponentName(HomeActivity.this, getPackageName() + ".SplashActivityCal"));
        componentNames.add(new ComponentName(HomeActivity.this, getPackageName() + ".SplashActivityClock"));

        // 非VIP用户恢复默认图标
        if (!SpUtil.getInstance().getBoolean("vip") && SpUtil.getInstance().getInt("SP_ICON") != 0){
            // Resets the stored choice, then enables index 0 and disables the other three.
            // Example: a non-VIP user with SP_ICON 2 ends with SP_ICON 0 and only SplashActivity
            // enabled.
            SpUtil.getInstance().putInt("SP_ICON", 0);
            for (int i = 0; i < componentNames.size(); i++){
                if (i == 0){
                    enableComponent(componentNames.get(i));
                } else {
                    disableComponent(componentNames.get(i));
                }
            }
        }
        // Set on every initViews run, whatever the VIP state.
        SpUtil.getInstance().putBoolean("SP_IS_END_VIP_TRY",true);
    }

    @Override
    protected void initData() {
        // Registering makes showDialog receive String events; onDestroy removes the registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no event reaches showDialog on an activity that
        // is being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyDownClick = false;
        // Returning true for back consumes the key, so the default back handling, which would
        // finish the activity, does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //点击两次返回键退出程序
            doubleClickQuitBrowser();
            isKeyDownClick = true;
        } else {
            isKeyDownClick = super.onKeyDown(keyCode, event);
        }
        return isKeyDownClick;
    }

    /**
     * 按两次返回键将应用退到后台
     */
    public void doubleClickQuitBrowser() {
        // Example: a press at 5000 ms shows the toast and stores 5000. A press at 5600 gives 600 <
        // 1000 and sends the task back. A press at 6200 instead gives 1200, shows the toast again
        // and restarts the timer.
        if ((System.currentTimeMillis() - mExitTime) < 1000) {
            Log.e("mrs", "finish");
            // moveTaskToBack(true) keeps the activity alive rather than finishing it.
            this.moveTaskToBack(true);
        } else {
            Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void initAction() {

    }

    private void showFragment(int pos) {
        // Fetches the manager here in case this runs before initViews has set it.
        if (mSupportFragmentManager == null) {
            mSupportFragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction transaction = mSupportFragmentManager.beginTransaction();
        // Hides every tab first, so exactly one is visible after the commit; pos must be 0 to 2,
        // or fragmentList.get throws.
        for (int i = 0; i < fragmentList.size(); i++) {
            transaction.hide(fragmentList.get(i));
        }
        transaction.show(fragmentList.get(pos));
        transaction.commit();
        if (pos == 0){
            ApiUtils.report(this, Contants.report_event_page_home);
        } else if (pos == 1){
            ApiUtils.report(this, Contants.report_event_page_vip);
        } else if (pos == 2){
            ApiUtils.report(this, Contants.report_event_page_my);
        }
    }

    /**
     * Code checked in onRequestPermissionsResult; mPermissionList below holds the permissions
     * still missing after initPermission.
     */
    private final int mRequestCode = 100;//权限请求码
    String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    List<String> mPermissionList = new ArrayList<>();

    /**
     * Starts initHttp at once when both permissions are already granted. Otherwise it requests the
     * whole permissions array, including any already granted, and leaves initHttp to
     * onRequestPermissionsResult.
     */
    private void initPermission() {
        mPermissionList.clear();//清空没有通过的权限
        //逐个判断你要的权限是否已经通过
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);//添加还未授予的权限
            }
        }
        //申请权限
        if (mPermissionList.size() > 0) {
            //有权限没有通过，需要申请
            ActivityCompat.requestPermissions(this, permissions, mRequestCode);
        } else {
            //说明权限都已经通过，可以做你想做的事情去
            initHttp();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //此处为权限回调，判断是否是刚才申请的权限
        boolean hasPermissionDismiss = false;//有权限没有通过
        // Results for other request codes are ignored. If any permission is denied, initHttp does
        // not run, so the stored ad switch is not refreshed in this session.
        if (mRequestCode == requestCode) {
            for (int i = 0; i < grantResults.length; i++) {
                // An empty grantResults array leaves the flag false, so initHttp still runs.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                }
            }
            //权限都已允许
            if (!hasPermissionDismiss) {
                initHttp();
            }
        }

    }

    private void initHttp(){
        // Sends the push channel from PushAgent with the fixed key "news". Success saves both the
        // ad flag and the ad order; failure forces only the flag to false and keeps the previous
        // order.
        CustomApiUtils.getAppSwitchConfig(HomeActivity.this, PushAgent.getInstance(HomeActivity.this).getMessageChannel(), "news", new CustomApiUtils.OnApiResult() {
            @Override
            public void onResponse(boolean open, int adOrder) {
                SpUtil.getInstance().putBoolean("is_open_ad",open);
                SpUtil.getInstance().putInt("is_ad_order",adOrder);
            }

            @Override
            public void onFailure(String msg) {
                SpUtil.getInstance().putBoolean("is_open_ad",false);
            }
        });
    }

    private void initAD(){
        // Hs is configured only when the stored switch was on; the locker and splash ad setup
        // below runs either way.
        if (isOpen) {
            Hs.config(HomeActivity.this, "YOUR_HS_APP_ID", "YOUR_HS_APP_ID");
        }
        Ad.configAD(getApplicationContext());
        Ad.initLockerAd(this, "YOUR_AD_APP_ID", "YOUR_LOCKER_AD_ID");
        // 初始化开屏
        Ad.prepareSplashAd(this, "YOUR_AD_APP_ID", "YOUR_SPLASH_AD_ID");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showDialog(String info) {
        // Only the "buyVip" message is handled; any other string is ignored. Checking rb_3 inside
        // the RadioGroup also fires the group listener, which shows the VIP tab again and reports
        // a VIP button event.
        if (info.equals("buyVip")){
            showFragment(1);
            rb_1.setChecked(false);
            rb_3.setChecked(true);
            rb_4.setChecked(false);
        }
    }

    private void enableComponent(ComponentName componentName) {
        // DONT_KILL_APP keeps the running process alive while the enabled launcher entry changes.
        getPackageManager().setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    private void disableComponent(ComponentName componentName) {
        getPackageManager().setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

}
