/*
 * Lets the user choose which of four entry components is enabled. The chosen index is kept in
 * SpUtil under SP_ICON and indexes both componentNames and linearLayouts, which must list the same
 * entries in the same order. initBg highlights the stored choice. checkImg changes it only when
 * LockUtil.isVIP returns true, enabling the picked component and disabling the rest.
 */
package com.syritec.secretphoto.activity;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syritec.secretphoto.R;
import com.syritec.filetransform.api.ApiUtils;
import com.syritec.secretphoto.base.BaseActivity;
import com.syritec.secretphoto.utils.Contants;
import com.syritec.secretphoto.utils.LockUtil;
import com.syritec.secretphoto.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;

public class ImagePretentActivity extends BaseActivity {

    private TextView tv_center, tv_info;
    private RelativeLayout rl_back;
    private LinearLayout ll_yys, ll_cal, ll_calendar, ll_clock;
    /**
     * Entries indexed 0 to 3, in the same order as linearLayouts and the SP_ICON values.
     */
    private List<ComponentName> componentNames = new ArrayList<>();
    private List<LinearLayout> linearLayouts = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_pretent_set;
    }

    @Override
    protected void initViews(final Bundle savedInstanceState) {
        tv_center = findViewById(R.id.tv_center);
        tv_center.setText("图标伪装");
        rl_back = findViewById(R.id.rl_back);
        rl_back.setVisibility(View.VISIBLE);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();//关闭当前Activity
            }
        });
        ll_yys = findViewById(R.id.ll_yys);
        ll_cal = findViewById(R.id.ll_cal);
        ll_calendar = findViewById(R.id.ll_calendar);
        ll_clock = findViewById(R.id.ll_clock);
        tv_info = findViewById(R.id.tv_info);
        tv_info.setText("点击图标即可更改" + getResources().getString(R.string.app_name) + "图标");
        ApiUtils.report(this, Contants.report_event_page_iconset);
    }

    @Override
    protected void initData() {
        componentNames.add(new ComponentName(ImagePretentActivity.this, getPackageName() + ".SplashActivity"));
        componentNames.add(new ComponentName(ImagePretentActivity.this, getPackageName() + ".SplashActivityCalendar"));
        componentNames.add(new ComponentName(ImagePretentActivity.this, getPackageName() + ".SplashActivityCal"));
        componentNames.add(new ComponentName(ImagePretentActivity.this, getPackageName() + ".SplashActivityClock"));

        // Uses the views found in initViews. The order yys, calendar, cal, clock matches
        // componentNames, so index i pairs each option view with its entry component.
        linearLayouts.add(ll_yys);
        linearLayouts.add(ll_calendar);
        linearLayouts.add(ll_cal);
        linearLayouts.add(ll_clock);

        initBg();
    }

    private void initBg() {
        // Example: with SP_ICON 2, the ll_cal option gets the white background and the other three
        // get gray.
        for (int i = 0; i < linearLayouts.size(); i++) {
            if (SpUtil.getInstance().getInt("SP_ICON") == i) {
                linearLayouts.get(i).setBackgroundResource(R.drawable.rect_bg_white);
            } else {
                linearLayouts.get(i).setBackgroundResource(R.drawable.rect_bg_gray3);
            }
        }
    }

    @Override
    protected void initAction() {
        // Each click passes the option's index to checkImg, then sends a report event whether or
        // not the change was allowed.
        ll_yys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkImg(0);
                ApiUtils.report(ImagePretentActivity.this, Contants.report_event_button_yys_img);
            }
        });
        ll_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkImg(1);
                ApiUtils.report(ImagePretentActivity.this, Contants.report_event_button_weibo_img);
            }
        });
        ll_cal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkImg(2);
                ApiUtils.report(ImagePretentActivity.this, Contants.report_event_button_qq_img);
            }
        });
        ll_clock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkImg(3);
                ApiUtils.report(ImagePretentActivity.this, Contants.report_event_button_contact_img);
            }
        });
    }

    /**
     * DONT_KILL_APP changes which entry is enabled without stopping the running process.
     */
    private void enableComponent(ComponentName componentName) {
        getPackageManager().setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    private void disableComponent(ComponentName componentName) {
        getPackageManager().setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    // 仅VIP可切换图标：启用选中的入口，禁用其余入口
    private void checkImg(final int pos) {
        // The change goes through only when LockUtil.isVIP returns true; the callback passed to it
        // finishes this screen when LockUtil calls it.
        if (LockUtil.isVIP(ImagePretentActivity.this, true, new LockUtil.OnClick() {
            @Override
            public void onClick() {
                finish();
            }
        })) {
            // Stores the new index, then updates the components and backgrounds in the same loop
            // as initBg. Example: pos 3 enables SplashActivityClock, disables the other three and
            // highlights only ll_clock.
            SpUtil.getInstance().putInt("SP_ICON", pos);
            for (int i = 0; i < componentNames.size(); i++) {
                if (pos == i) {
                    enableComponent(componentNames.get(i));
                    linearLayouts.get(i).setBackgroundResource(R.drawable.rect_bg_white);
                } else {
                    disableComponent(componentNames.get(i));
                    linearLayouts.get(i).setBackgroundResource(R.drawable.rect_bg_gray3);
                }
            }
        }
    }
}
