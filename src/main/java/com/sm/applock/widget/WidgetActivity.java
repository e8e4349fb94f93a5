/*
 * Configuration screen for a new app widget. It reads the widget id from the launch intent and
 * lists every app from getAllCommLockInfos through MyWidghtApdater. On the confirm tap it requires
 * at least one app flagged for the widget. It then runs WidgetProvider.onUpdate itself, asks the
 * host to reload the list so the factory fetches the rows again, and returns RESULT_OK with the
 * id. While the screen is in the foreground, the KEY_IS_WIDGETACTIVITY preference stays true.
 */
package com.sm.applock.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sm.applock.bean.CommLockInfo;
import com.sm.applock.db.CommLockInfoManager;
import com.syritec.secretphoto.utils.Contants;
import com.syritec.secretphoto.utils.SpUtil;
import com.syritec.secretphoto.utils.ToastUtil;
import com.syritec.secretphoto.R;

import java.util.List;

public class WidgetActivity extends AppCompatActivity {


    private RecyclerView rcWidght;
    private Context context;
    /**
     * Stays 0 when the launch intent has no extras, and becomes INVALID_APPWIDGET_ID when the
     * extras lack the id.
     */
    private int mAppWidgetId;
    private CommLockInfoManager mLockInfoManager;
    private List<CommLockInfo> commLockInfos;
    private ImageView iv_back;
    private TextView tv_right;
    private boolean hasWidgetItem = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.design_bottom_sheet_dialog);
        context = this;
        //启动的时候取得AppWidgetId
        initIntent();
        initView();
        initData();
    }

    private void initIntent() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            Log.e("AppWidgetId", mAppWidgetId + "");
        }

    }

    private void initView() {
        rcWidght = findViewById(R.id.save_image_matrix);
        iv_back = findViewById(R.id.iv_logo);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the default canceled result, so the host does
                // not add the widget.
                finish();
            }
        });
        tv_right = findViewById(R.id.tv_vip_2_des);
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the same CommLockInfo objects that the adapter flips on checkbox taps, so
                // selections made on this screen count.
                if (commLockInfos != null) {
                    for (int i = 0; i < commLockInfos.size(); i++) {
                        if (commLockInfos.get(i).isAddWidget()) {
                            hasWidgetItem = true;
                            break;
                        }
                    }
                }
                if (hasWidgetItem) {
                    AppWidgetManager awm = AppWidgetManager.getInstance(WidgetActivity.this);
                    // 有配置界面时系统不会自己更新新的小部件：由 WidgetProvider 装上列表并刷新行
                    new WidgetProvider().onUpdate(WidgetActivity.this, awm, new int[]{mAppWidgetId});
                    // Makes the host call the factory's onDataSetChanged, which reloads the
                    // flagged apps; the view id is the one WidgetProvider passes to
                    // setRemoteAdapter.
                    awm.notifyAppWidgetViewDataChanged(new int[]{mAppWidgetId}, com.syritec.filetransform.R.id.useLogo);
                    Intent result = new Intent();
                    result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                    // RESULT_OK with the widget id tells the host that configuration succeeded and
                    // the widget should be kept.
                    setResult(Activity.RESULT_OK, result);
                    finish();
                } else {
                    // With nothing flagged, the screen stays open and shows a toast asking the
                    // user to pick at least one app.
                    ToastUtil.showToast("至少选择一个应用！");
                }
            }
        });
    }

    private void initData() {
        mLockInfoManager = new CommLockInfoManager(this);
        // The adapter receives this same list reference.
        commLockInfos = mLockInfoManager.getAllCommLockInfos();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        MyWidghtApdater adapter = new MyWidghtApdater(WidgetActivity.this, commLockInfos, mAppWidgetId);
        rcWidght.setLayoutManager(linearLayoutManager);
        rcWidght.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True only between onResume and onPause; onStop and onDestroy write false again.
        SpUtil.getInstance().putBoolean(Contants.KEY_IS_WIDGETACTIVITY,true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SpUtil.getInstance().putBoolean(Contants.KEY_IS_WIDGETACTIVITY,false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SpUtil.getInstance().putBoolean(Contants.KEY_IS_WIDGETACTIVITY,false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SpUtil.getInstance().putBoolean(Contants.KEY_IS_WIDGETACTIVITY,false);
    }

}
