/*
 * Hosts two fragments in one container and switches tabs by showing one fragment and hiding the
 * other. initData reuses fragments found by tag or adds both at once. It then selects the first
 * tab, asks for storage permissions if writing is not granted, and opens the login screen when the
 * stored login flag is false. The selected state of the tab TextViews mirrors which fragment is
 * visible.
 */
package com.syritec.filetransform.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.syritec.filetransform.R;
import com.syritec.filetransform.fragment.HistoryFragment;
import com.syritec.filetransform.fragment.HomeFragment;
import com.syritec.secretphoto.base.BaseActivity;
import com.syritec.secretphoto.utils.SpUtil;

/**
 * 转换入口：首页和已转换两个标签
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_tab_home;
    private TextView tv_tab_history;
    private Fragment homeFragment;
    private Fragment historyFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        tv_tab_home = findViewById(R.id.tv_tab_home);
        tv_tab_history = findViewById(R.id.tv_tab_history);
    }

    @Override
    protected void initData() {
        FragmentManager fm = getSupportFragmentManager();
        // Looking fragments up by tag reuses those restored after recreation instead of stacking
        // duplicates on top of them.
        homeFragment = fm.findFragmentByTag("home");
        historyFragment = fm.findFragmentByTag("history");
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            historyFragment = HistoryFragment.newInstance("all");
            // Both fragments are added in one transaction, and commitNow makes them present before
            // select hides one of them.
            fm.beginTransaction()
                    .add(R.id.fl_content, homeFragment, "home")
                    .add(R.id.fl_content, historyFragment, "history")
                    .commitNow();
        }
        select(0);
        // 选文件要读存储，下载转换结果要写存储
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Read and write are requested together whenever write is missing, with request code
            // 100.
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
        // 未登录时先到登录页，跳过或登录后回到这里
        if (!SpUtil.getInstance().getBoolean("SP_IS_LOGIN")) {
            // The login screen opens on top of this one.
            startActivity(new Intent(this, UserLoginActivity.class));
        }
    }

    @Override
    protected void initAction() {
        tv_tab_home.setOnClickListener(this);
        tv_tab_history.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab_home:
                select(0);
                break;
            case R.id.tv_tab_history:
                select(1);
                break;
        }
    }

    /**
     * pos 0 shows home and hides history; any other value shows history, though only 1 also marks
     * the history tab as selected.
     */
    private void select(int pos) {
        getSupportFragmentManager().beginTransaction()
                .show(pos == 0 ? homeFragment : historyFragment)
                .hide(pos == 0 ? historyFragment : homeFragment)
                .commitNow();
        tv_tab_home.setSelected(pos == 0);
        tv_tab_history.setSelected(pos == 1);
    }
}
