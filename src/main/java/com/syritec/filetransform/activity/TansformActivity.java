/*
 * Collects files to convert and shows them in a list. On confirm, it uploads each file, asks the
 * server to convert it, queues a download of the result, stores a record and, once every file in
 * the batch has succeeded, opens SuccessActivity. The first entry comes from the launching
 * intent's extras, and further entries arrive as FileBean events posted on EventBus after the user
 * picks files in SelectFileActivity. A per-type counter in SpUtil, keyed "type" + mType, records
 * finished batches and decides, together with a parsed cutoff time, whether a conversion needs the
 * UtilHelper.isVIP check.
 */
package com.syritec.filetransform.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.arialyy.aria.core.Aria;
import com.syritec.filetransform.R;
import com.syritec.filetransform.adapter.TransformListAdapter;
import com.syritec.filetransform.api.ApiUtils;
import com.syritec.secretphoto.base.BaseActivity;
import com.syritec.filetransform.bean.ConvertPDFResult;
import com.syritec.filetransform.bean.FileBean;
import com.syritec.filetransform.db.DbManager;
import com.syritec.filetransform.utils.Contants;
import com.syritec.filetransform.utils.DateUtils;
import com.syritec.filetransform.utils.FileUtils;
import com.syritec.secretphoto.utils.SpUtil;
import com.syritec.secretphoto.utils.ToastUtil;
import com.syritec.filetransform.utils.UtilHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TansformActivity extends BaseActivity {
    private Button bt_ok;
    private String mPath;
    private RelativeLayout rl_add;
    private RelativeLayout rl_back;
    /**
     * The conversion kind; also the suffix of the SpUtil counter key and the value passed to
     * SelectFileActivity and the adapter.
     */
    private String mType;
    private LinearLayout ll_no_data;
    private RecyclerView mRecyclerView;
    private TransformListAdapter transformListAdapter;
    /**
     * The conversion callbacks hold their own entries, so the list may change while a batch runs.
     */
    private List<FileBean> fileBeanList = new ArrayList<>();
    private DbManager dbManager;
    private RelativeLayout rl_recycler_view;
    /**
     * Extension given to the file name sent to convertPDF, and copied onto every entry added
     * through onEvent.
     */
    private String mBeforeFiletype;
    /**
     * Extension of the downloaded output file, also passed to SuccessActivity as "type".
     */
    private String mAfterFileType;
    private ProgressDialog progressDialog;
    /**
     * Files of the current batch whose conversion callback succeeded; reaching fileBeanList.size()
     * marks the batch as done.
     */
    private int count = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_transform;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        bt_ok = findViewById(R.id.bt_ok);
        rl_recycler_view = findViewById(R.id.rl_recycler_view);
        rl_add = findViewById(R.id.rl_add);
        rl_back = findViewById(R.id.rl_back);
        rl_back.setVisibility(View.VISIBLE);


        ll_no_data = findViewById(R.id.ll_no_data);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(TansformActivity.this));
        // Registration lets onEvent receive picked files; it is undone in onDestroy.
        EventBus.getDefault().register(this);
        dbManager = new DbManager(TansformActivity.this);
        // getStringExtra returns null for an absent extra, so the first entry is added even when
        // the launch carried no path.
        if (getIntent() != null) {
            mPath = getIntent().getStringExtra("path");
            mType = getIntent().getStringExtra("type");
            mBeforeFiletype = getIntent().getStringExtra("beforeFileType");
            mAfterFileType = getIntent().getStringExtra("afterFileType");
            fileBeanList.add(new FileBean(mPath, mType, mAfterFileType, mBeforeFiletype, DateUtils.formatDate(TansformActivity.this, System.currentTimeMillis())));
        }
        progressDialog = new ProgressDialog(TansformActivity.this);
        progressDialog.setMessage("正在转换...");
        progressDialog.setCancelable(true);
    }


    @Override
    protected void initData() {
        // The list is empty only after the user removed every entry; initData runs on each
        // onResume, so the no-data view appears on the next resume.
        if (fileBeanList.size() == 0) {
            ll_no_data.setVisibility(View.VISIBLE);
            rl_recycler_view.setVisibility(View.GONE);
            ApiUtils.report(TansformActivity.this, Contants.report_event_button_no_video);
        } else {
            // A new adapter is built on each resume over the same list object, so entries added by
            // onEvent are kept.
            transformListAdapter = new TransformListAdapter(TansformActivity.this, fileBeanList, mType);
            mRecyclerView.setAdapter(transformListAdapter);
            transformListAdapter.setOnClick(new TransformListAdapter.OnClick() {
                @Override
                public void onClick(int pos) {
                    // pos is the adapter position, which matches the list index because the
                    // adapter is given this same list.
                    fileBeanList.remove(pos);
                    transformListAdapter.notifyDataSetChanged();
                    ApiUtils.report(TansformActivity.this, Contants.report_event_button_click_photo);
                }
            });
            ll_no_data.setVisibility(View.GONE);
            rl_recycler_view.setVisibility(View.VISIBLE);
            ApiUtils.report(TansformActivity.this, Contants.report_event_button_has_img);
        }
        // The trial counter is read here only for logging.
        int type = SpUtil.getInstance().getInt("type" + mType);
        Log.i("alextest", "tansform3=" + mType + "    " + type);
    }


    @Override
    protected void initAction() {
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TansformActivity.this.finish();
            }
        });
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiUtils.report(TansformActivity.this, Contants.report_event_button_start);
                // Offline taps stop here, so no upload starts without an active network.
                if (!isConnected(TansformActivity.this)) {
                    ToastUtil.showToast("无网络连接！");
                } else {
                    long nowTime = System.currentTimeMillis();
                    long endTime = 0;
                    try {
                        // If parsing fails, endTime stays 0, so nowTime <= endTime is false and
                        // the VIP-only branch is taken.
                        endTime = DateUtils.stringToLong("2020/06/12 23:59", "yyyy/MM/dd hh:mm");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (java.text.ParseException e) {
                        e.printStackTrace();
                    }
                    // Before the cutoff, the stored counter decides. For example, 0 or 1 finished
                    // batches go straight to transform(), while 2 shows the toast and then needs
                    // isVIP to return true.
                    if (nowTime <= endTime) {
                        int type = SpUtil.getInstance().getInt("type" + mType);
                        Log.i("alextest", "tansform2=" + mType + "    " + type);

                        if (type > 1) {
                            ToastUtil.showToast("试用次数已用完！");
                            // The conversion starts only when isVIP returns true; the callback
                            // passed in closes this screen when UtilHelper invokes it.
                            if (UtilHelper.isVIP(TansformActivity.this, true, new UtilHelper.OnClick() {
                                @Override
                                public void onClick() {
                                    finish();
                                }
                            })) {
                                transform();
                            }
                        } else {
                            transform();
                        }
                    } else {
                        // After the cutoff, every batch needs isVIP regardless of the counter.
                        if (UtilHelper.isVIP(TansformActivity.this, true, new UtilHelper.OnClick() {
                            @Override
                            public void onClick() {
                                finish();
                            }
                        })) {
                            transform();
                        }
                    }
                }
            }
        });
        rl_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picked files come back as FileBean events to onEvent, not as an activity result.
                Intent intent = new Intent(TansformActivity.this, SelectFileActivity.class);
                intent.putExtra("type", mType);
                intent.putExtra("page", "tansform");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-running initData refreshes visibility and the adapter after returning from
        // SelectFileActivity.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileBean fileBean) {
        if (fileBean != null) {
            fileBean.setTime(DateUtils.formatDate(TansformActivity.this, System.currentTimeMillis()));
            fileBean.setAfterFileType(mAfterFileType);
            fileBean.setBeforeFileType(mBeforeFiletype);
            fileBean.setTransformType(mType);
            fileBeanList.add(fileBean);
            transformListAdapter.notifyDataSetChanged();
        }
    }


    /**
     * True only when an active network exists and reports itself available.
     */
    public static boolean isConnected(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isAvailable();

    }

    /**
     * Starts the upload for every entry in one pass, so the callbacks may finish in any order.
     * Each chain runs uploadFile, then convertPDF with the returned URL, then an Aria download of
     * the result. It then updates the entry and stores it, counting successes toward the batch
     * total.
     */
    private void transform() {
        if (fileBeanList.size() > 0) {
            progressDialog.show();
            // A batch that failed leaves its count behind; each batch counts from zero.
            count = 0;
            for (int i = 0; i < fileBeanList.size(); i++) {
                // The index and the entry are copied into final locals because each callback runs
                // later and must find its own entry.
                final int finalI = i;
                final FileBean fileBean = fileBeanList.get(i);
                Log.i("alextest", "开始转换" + finalI);
                try {
                    ApiUtils.uploadFile(fileBeanList.get(finalI).getFilePath(), new ApiUtils.OnApiResult() {
                        @Override
                        public void onSuccess(Object object) {
                            Log.i("alextest", "开始上传" + finalI);
                            String url = (String) object;
                            try {
                                // The server gets a name made of the current milliseconds plus the
                                // source extension, such as 12345.doc.
                                ApiUtils.convertPDF(url, System.currentTimeMillis() + "." + mBeforeFiletype, new ApiUtils.OnApiResult() {
                                    @Override
                                    public void onSuccess(Object object) {
                                        Log.i("alextest", "转换成功" + finalI);
                                        ConvertPDFResult convertPDFResult = (ConvertPDFResult) object;
                                        // The local output path is FileUtils.getFilePath() plus
                                        // milliseconds plus the target extension.
                                        String filePath = FileUtils.getFilePath() + System.currentTimeMillis() + "." + mAfterFileType;
                                        Aria.download(TansformActivity.this)
                                                .load(convertPDFResult.getData().getPdfUrl())     //读取下载地址
                                                .setFilePath(filePath) //设置文件保存的完整路径
                                                .create();
                                        // The entry now points at the output file, so the database
                                        // row and the list sent to SuccessActivity carry it; the
                                        // download may still be running.
                                        fileBean.setFilePath(filePath);
                                        dbManager.insertFileBean(fileBean);
                                        count++;
                                        // With 3 files, the third success makes count 3 and ends
                                        // the batch. The counter is then raised by one,
                                        // SuccessActivity opens, "success" is posted and this
                                        // screen closes.
                                        if (count == fileBeanList.size()) {
                                            Intent intent = new Intent(TansformActivity.this, SuccessActivity.class);
                                            intent.putExtra("type", mAfterFileType);
                                            intent.putExtra("list", (Serializable) fileBeanList);
                                            int type = SpUtil.getInstance().getInt("type" + mType);
                                            SpUtil.getInstance().putInt("type" + mType, type + 1);
                                            Log.i("alextest", "tansform=" + mType + "    " + (type + 1));

                                            count = 0;
                                            startActivity(intent);
                                            EventBus.getDefault().post("success");
                                            finish();
                                            progressDialog.dismiss();
                                        }
                                        // Reported once per converted file, not once per batch.
                                        ApiUtils.report(TansformActivity.this, Contants.report_event_button_tansform_success);

                                    }

                                    @Override
                                    public void onFailure(String msg) {
                                        ToastUtil.showToast("转换失败！");
                                        progressDialog.dismiss();
                                        ApiUtils.report(TansformActivity.this, Contants.report_event_button_tansform_fail);

                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                progressDialog.dismiss();

                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            ToastUtil.showToast("上传文件失败！");
                            ApiUtils.report(TansformActivity.this, Contants.report_event_button_tansform_fail);
                            finish();
                            progressDialog.dismiss();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();

                }

            }
        } else {
            ToastUtil.showToast("至少选择一个文件！");
        }
    }
}
