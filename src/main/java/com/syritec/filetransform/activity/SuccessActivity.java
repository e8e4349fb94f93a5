/*
 * Shown after a conversion. It records "successOneTime" in SpUtil and reads the result files from
 * the "list" extra. The check and share buttons act directly on the file when there is exactly
 * one. Otherwise they open a bottom popup listing the files, where a tap opens it (type 0) or
 * shares it (type 1) and closes the popup. Both buttons report an analytics event and do nothing
 * at all when no list was passed.
 */
package com.syritec.filetransform.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syritec.filetransform.R;
import com.syritec.filetransform.adapter.PopAdapter;
import com.syritec.filetransform.api.ApiUtils;
import com.syritec.secretphoto.base.BaseActivity;
import com.syritec.filetransform.bean.FileBean;
import com.syritec.filetransform.utils.Contants;
import com.syritec.filetransform.utils.FileUtils;
import com.syritec.secretphoto.utils.SpUtil;
import com.syritec.filetransform.utils.UtilHelper;

import java.util.List;

public class SuccessActivity extends BaseActivity {
    private RelativeLayout rl_back;
    private TextView tv_wx;
    private TextView tv_qq;
    private Button bt_check;
    private TextView tv_share;
    /**
     * Null when the intent has no "list" extra, and then both buttons ignore taps.
     */
    private List<FileBean> fileBeans;

    @Override
    public int getLayoutId() {
        return R.layout.activity_success;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        rl_back = findViewById(R.id.rl_back);
        rl_back.setVisibility(View.VISIBLE);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_wx = findViewById(R.id.tv_wx);
        tv_qq = findViewById(R.id.tv_qq);
        bt_check = findViewById(R.id.bt_check);
        tv_share = findViewById(R.id.tv_share);

    }

    @Override
    protected void initData() {
        // Set on every entry to this screen, before and regardless of whether a file list arrived.
        SpUtil.getInstance().putBoolean("successOneTime", true);
        if (getIntent() != null) {
            fileBeans = (List<FileBean>) getIntent().getSerializableExtra("list");
        }
    }

    @Override
    protected void initAction() {
        bt_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fileBeans != null) {
                    // Any count other than exactly one, including zero, goes through the popup.
                    if (fileBeans.size() == 1) {
                        FileUtils.startDoc(SuccessActivity.this, fileBeans.get(0).getFilePath());
                    } else {
                        popWindow(0);
                    }
                    // The event is reported only when a list exists, whichever path was taken.
                    ApiUtils.report(SuccessActivity.this,Contants.report_event_scan);
                }
            }
        });

        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fileBeans != null) {
                    if (fileBeans.size() == 1) {
                        UtilHelper.share(SuccessActivity.this, fileBeans.get(0).getFilePath());
                    } else {
                        popWindow(1);
                    }
                    ApiUtils.report(SuccessActivity.this,Contants.report_event_share);
                }
            }
        });
    }

    private View popupView;

    /**
     * A new view, window and animation are built on each call. The type passed here decides what a
     * row tap does.
     */
    private void popWindow(final int type) {
        popupView = View.inflate(this, R.layout.layout_pop, null);


        // Full screen width, with height wrapping the list.
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(SuccessActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        PopAdapter popAdapter = new PopAdapter(fileBeans);
        recyclerView.setAdapter(popAdapter);
        popAdapter.setOnClick(new PopAdapter.OnClick() {
            @Override
            public void onClick(int pos) {

                if (type == 0) {
                    // pos indexes fileBeans directly because PopAdapter was given this same list.
                    FileUtils.startDoc(SuccessActivity.this, fileBeans.get(pos).getFilePath());
                } else if (type == 1) {
                    UtilHelper.share(SuccessActivity.this, fileBeans.get(pos).getFilePath());
                }
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // A background together with focus and outside touch lets a tap outside or the back key
        // dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // 动画效果
        animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f);
        // Slides the content from one parent height below to its final place over 200 ms, speeding
        // up as it goes.
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(200);

        popupView.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

            }
        });

        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // 在底部显示
        popupWindow.showAtLocation((View) findViewById(R.id.ll_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Started after showAtLocation, so the view is attached to the window when it animates.
        popupView.startAnimation(animation);
    }

    /**
     * Overwritten by each popWindow call; only the most recent popup's animation is kept.
     */
    private TranslateAnimation animation;
}
