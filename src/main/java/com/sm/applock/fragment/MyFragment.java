/*
 * Binds each switch on the lock settings page to a boolean preference: the stored value is applied
 * first and the listener attached after, so restoring the state does not fire the listener. The
 * floating-menu switch also shows the floating logo at start when it is on, and passes later
 * changes to FloatSwitchListener. The app-lock switch also starts or stops LockService, and the
 * last three switches only store their keys.
 */
package com.sm.applock.fragment;

import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.lzf.easyfloat.EasyFloat;
import com.sm.applock.Service.LockService;
import com.syritec.secretphoto.R;
import com.syritec.secretphoto.base.BaseFragment;
import com.syritec.secretphoto.utils.Contants;
import com.syritec.secretphoto.utils.SpUtil;

/**
 * 应用锁设置：悬浮菜单、应用锁、后台保活声音、入侵者拍照、密码错误提示，每个开关显示已存的状态。
 */
public class MyFragment extends BaseFragment {

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_lock_setting;
    }

    @Override
    protected void init(View rootView) {
        SwitchCompat sw_float = findViewById(R.id.sw_float);
        sw_float.setChecked(SpUtil.getInstance().getBoolean(Contants.KEY_IS_OPEN_FLOAT));
        // Shows the floating logo at once when the stored setting is on, without waiting for a
        // toggle.
        if (sw_float.isChecked()) {
            showFloat();
        }
        // Attached after setChecked, so restoring the stored state above does not reach this
        // listener.
        sw_float.setOnCheckedChangeListener(new FloatSwitchListener(this));

        SwitchCompat sw_app_lock = findViewById(R.id.sw_app_lock);
        sw_app_lock.setChecked(SpUtil.getInstance().getBoolean("app_lock_state"));
        sw_app_lock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SpUtil.getInstance().putBoolean("app_lock_state", isChecked);
                Intent intent = new Intent(getActivity(), LockService.class);
                // Turning the switch off stops the service even if it is not running, which does
                // nothing.
                if (!isChecked) {
                    getActivity().stopService(intent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On Android O and later the service must become foreground; LockService calls
                    // startForeground in its onCreate.
                    getActivity().startForegroundService(intent);
                } else {
                    getActivity().startService(intent);
                }
            }
        });

        bindSwitch(findViewById(R.id.sw_open_music), "is_open_music");
        bindSwitch(findViewById(R.id.sw_snap), "snap");
        bindSwitch(findViewById(R.id.sw_tip), "tip");
    }

    /**
     * The shared pattern for switches that only store a value: apply the stored state, then attach
     * a listener that writes the key on each change.
     */
    private void bindSwitch(SwitchCompat switchCompat, final String key) {
        switchCompat.setChecked(SpUtil.getInstance().getBoolean(key));
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SpUtil.getInstance().putBoolean(key, isChecked);
            }
        });
    }

    /**
     * 在当前界面上显示悬浮的应用标志，点它回到应用
     */
    void showFloat() {
        // Attached to the fragment's current activity, so getActivity must not be null when this
        // runs.
        EasyFloat.with(getActivity())
                .setLayout(R.layout.layout_float_logo, new FloatViewInvoker(this))
                .show();
    }
}
