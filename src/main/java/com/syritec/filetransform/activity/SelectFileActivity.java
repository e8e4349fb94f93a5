/*
 * Lets the user pick a document on external storage to convert. The "type" extra decides which
 * extensions are scanned and which output type is offered; for example "wp" scans doc and docx and
 * yields pdf. Scans run on background threads through initFiles, which posts messages 0, 1 and 2
 * to the main-thread handler; that handler refills fileBeans and rebinds the list through setData.
 * The overflow menu rescans the getWeiXinPath or getQQPath folders or the whole storage root, and
 * the search box filters the current results. A choice either opens TansformActivity or is posted
 * on EventBus, depending on the "page" extra.
 */
package com.syritec.filetransform.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syritec.filetransform.R;
import com.syritec.filetransform.adapter.SelectFileListAdapter;
import com.syritec.filetransform.api.ApiUtils;
import com.syritec.secretphoto.base.BaseActivity;
import com.syritec.filetransform.bean.FileBean;
import com.syritec.filetransform.utils.Contants;
import com.syritec.filetransform.utils.FileUtils;
import com.syritec.secretphoto.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SelectFileActivity extends BaseActivity {

    private RelativeLayout rl_back;
    private TextView tv_right;
    private LinearLayout ll_no_data;
    private RecyclerView mRecyclerView;
    private RelativeLayout rl_recycler_view;
    /**
     * Conversion code from the intent. It is read both by initFiles, to choose the extensions, and
     * by setData, to choose the output type.
     */
    private String mType;
    /**
     * Expected to be "home" or "tansform". Any other value still finishes the screen on a valid
     * pick, but the file is neither opened nor posted.
     */
    private String mPage;
    private LinearLayout ll_more;
    private TextView tv_wx_file;
    private TextView tv_qq_file;
    private TextView tv_all_file;
    private EditText et_content;
    private ImageView iv_delete;
    /**
     * Reassigned by each scan from the type code and passed to FileUtils.getFiles.
     */
    private String[] mTypes;
    /**
     * Refilled by the handler from each scan's results and read by the search filter, both on the
     * main thread.
     */
    private List<FileBean> fileBeans = new ArrayList<>();//文件列表


    /**
     * Replaced by a new adapter on every setData call, including each search keystroke.
     */
    private SelectFileListAdapter selectFileListAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_file;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        rl_recycler_view = findViewById(R.id.rl_recycler_view);
        rl_back = findViewById(R.id.rl_back);
        rl_back.setVisibility(View.VISIBLE);
        tv_right = findViewById(R.id.tv_right);

        ll_no_data = findViewById(R.id.ll_no_data);
        ll_more = findViewById(R.id.ll_more);
        tv_wx_file = findViewById(R.id.tv_wx_file);
        tv_qq_file = findViewById(R.id.tv_qq_file);
        tv_all_file = findViewById(R.id.tv_all_file);
        et_content = findViewById(R.id.et_content);
        iv_delete = findViewById(R.id.iv_delete);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Shown by handler message 0 and dismissed by message 2. Because it is cancelable, back
        // can close it while a scan is still running.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加载中...");
        progressDialog.setCancelable(true);

    }

    private ProgressDialog progressDialog;

    @Override
    protected void initData() {
        if (getIntent() != null) {
            mType = getIntent().getStringExtra("type");
            mPage = getIntent().getStringExtra("page");
        }

        // Binds an adapter to this same list before the scan starts, so the empty state shows
        // until handler case 1 brings the results.
        setData(fileBeans);
        // The first scan covers the whole external storage root, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initFiles(Environment.getExternalStorageDirectory().getAbsolutePath(), mType);

            }
        }).start();
    }

    /**
     * Builds a fresh adapter over the given list, which is either the full results or a search
     * subset. The pos passed to onSelect indexes that same list, so a pick always refers to the
     * row shown.
     */
    private void setData(final List<FileBean> fileBeanList) {
        selectFileListAdapter = new SelectFileListAdapter(this, fileBeanList);
        mRecyclerView.setAdapter(selectFileListAdapter);
        selectFileListAdapter.setOnSelect(new SelectFileListAdapter.OnSelect() {
            @Override
            public void onSelect(int pos) {
                // Codes wp, ep, tp and ip all give "pdf"; pw, pe, pt and pi give doc, xls, ppt and
                // jpg; any other code leaves null.
                String afterFileType = null;

                if (mType.equals("wp")) {
                    afterFileType = "pdf";
                } else if (mType.equals("ep")) {
                    afterFileType = "pdf";
                } else if (mType.equals("tp")) {
                    afterFileType = "pdf";
                } else if (mType.equals("ip")) {
                    afterFileType = "pdf";
                } else if (mType.equals("pw")) {
                    afterFileType = "doc";
                } else if (mType.equals("pe")) {
                    afterFileType = "xls";
                } else if (mType.equals("pt")) {
                    afterFileType = "ppt";
                } else if (mType.equals("pi")) {
                    afterFileType = "jpg";
                }

                File file = new File(fileBeanList.get(pos).getFilePath());

                // The size is read from disk when the row is tapped. Anything above 4 in
                // FileUtils' MB unit is refused with a toast, and the screen stays open.
                double size = FileUtils.FormetFileSize(file.length(), FileUtils.SIZETYPE_MB);
                if (size > 4) {
                    ToastUtil.showToast("文件不能大于4M!");
                } else {

                    // From "home" a new TansformActivity receives the path, source type, target
                    // type and code. From "tansform" the FileBean itself goes to EventBus
                    // subscribers.
                    if (mPage.equals("home")) {
                        Intent intent = new Intent(SelectFileActivity.this, TansformActivity.class);
                        intent.putExtra("path", fileBeanList.get(pos).getFilePath());
                        intent.putExtra("beforeFileType", fileBeanList.get(pos).getBeforeFileType());
                        intent.putExtra("afterFileType", afterFileType);
                        intent.putExtra("type", mType);
                        startActivity(intent);
                    } else if (mPage.equals("tansform")) {
                        EventBus.getDefault().post(fileBeanList.get(pos));
                    }
                    // Finishing and reporting happen for every accepted file, whichever page value
                    // was given.
                    finish();
                    ApiUtils.report(SelectFileActivity.this, Contants.report_event_select_file);
                }
            }
        });
        // An empty list, including a search with no matches, hides the list and shows the no-data
        // layout instead.
        if (fileBeanList.size() > 0) {
            ll_no_data.setVisibility(View.GONE);
            rl_recycler_view.setVisibility(View.VISIBLE);
            selectFileListAdapter.notifyDataSetChanged();
        } else {
            ll_no_data.setVisibility(View.VISIBLE);
            rl_recycler_view.setVisibility(View.GONE);
        }
    }


    /**
     * Runs on a worker thread and reaches the UI only through messages. They are queued in order:
     * 0 shows progress, 1 hands over the sorted results, 2 dismisses progress. Scans run one at a
     * time, as they share FileUtils' results.
     */
    private synchronized void initFiles(String path, String type) {

        // The dialog must be shown from the main thread, so the scan only queues a message.
        Message showProgress = Message.obtain();
        showProgress.what = 0;
        handler.sendMessage(showProgress);

        // Resets what FileUtils collected in an earlier scan, so results from a previous folder
        // are not carried over.
        FileUtils.clearFiles();

        // Source extensions are the reverse of setData's targets: the four codes ending in p scan
        // office or image formats, and the codes starting with p scan pdf.
        if (type.equals("pw") || type.equals("pe") || type.equals("pt") || type.equals("pi")) {
            mTypes = new String[]{"pdf"};
        } else if (type.equals("wp")) {
            mTypes = new String[]{"doc", "docx"};
        } else if (type.equals("ep")) {
            mTypes = new String[]{"xls", "xlsx"};
        } else if (type.equals("tp")) {
            mTypes = new String[]{"ppt", "pptx"};
        } else if (type.equals("ip")) {
            mTypes = new String[]{"png", "jpg", "jpeg"};
        }
        File appDir = new File(path);
        // Walks the tree under the given path and returns the matching files as FileBeans.
        List<FileBean> found = FileUtils.getFiles(appDir.getAbsolutePath(), mTypes);


        // Sorted on this worker thread, because Order touches the disk once per comparison.
        Collections.sort(found, new Order());

        Log.i("transform", "files=" + found.toString());
        Message showResults = Message.obtain();
        showResults.what = 1;
        // The list goes to the main thread intact; case 1 copies it into fileBeans rather than
        // keeping this reference.
        showResults.obj = found;
        handler.sendMessage(showResults);

        // The handler takes messages in the order they are sent, so the dialog closes only after
        // the results are bound.
        Message dismissProgress = Message.obtain();
        dismissProgress.what = 2;
        handler.sendMessage(dismissProgress);

    }

    /**
     * Sorts largest first by file length as it is on disk at comparison time. A file that no
     * longer exists reports length 0 from File.length and so sorts last.
     */
    public class Order implements Comparator<FileBean> {

        @Override
        public int compare(FileBean o1, FileBean o2) {
            // Compares o2's length with o1's, so for 1000 and 3000 bytes the 3000-byte file sorts
            // ahead.
            return Long.compare(new File(o2.getFilePath()).length(), new File(o1.getFilePath()).length());
        }
    }

    /**
     * Created during construction on the main thread, so it handles messages on the main looper,
     * where views and fileBeans may be touched.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    progressDialog.show();
                    break;
                case 1:
                    // Each source replaces the previous results, and they show even where a search
                    // showed a filtered copy.
                    fileBeans.clear();
                    // Case 1 only ever receives the List<FileBean> from initFiles, so the
                    // unchecked cast holds.
                    fileBeans.addAll((List<FileBean>) msg.obj);
                    setData(fileBeans);
                    break;
                case 2:
                    progressDialog.dismiss();
                    break;
            }
        }
    };

    @Override
    protected void initAction() {
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the source menu; each of its three entries hides it again before
                // scanning.
                if (ll_more.getVisibility() == View.VISIBLE) {
                    ll_more.setVisibility(View.GONE);
                } else {
                    ll_more.setVisibility(View.VISIBLE);
                }
                ApiUtils.report(SelectFileActivity.this, Contants.report_event_select_more);
            }
        });
        tv_wx_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_more.setVisibility(View.GONE);
                // If a scan is already running, this thread waits on the activity lock, and its
                // results then replace the earlier ones.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        initFiles(FileUtils.getWeiXinPath(), mType);

                    }
                }).start();
                ApiUtils.report(SelectFileActivity.this, Contants.report_event_select_wx);
            }
        });

        tv_qq_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_more.setVisibility(View.GONE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        initFiles(FileUtils.getQQPath(), mType);

                    }
                }).start();
                ApiUtils.report(SelectFileActivity.this, Contants.report_event_select_qq);
            }
        });


        tv_all_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_more.setVisibility(View.GONE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        initFiles(Environment.getExternalStorageDirectory().getAbsolutePath(), mType);

                    }
                }).start();


                ApiUtils.report(SelectFileActivity.this, Contants.report_event_select_all);
            }
        });

        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty query, which matches
                // every name and brings back the full list.
                et_content.setText("");
            }
        });

        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Case-sensitive substring match on the file name only, not the folder. For
                // example "Rep" keeps "Report.pdf" but drops "report.pdf". The original fileBeans
                // list is never changed, so shortening the query widens the results again.
                List<FileBean> list = new ArrayList<>();
                for (int i = 0; i < fileBeans.size(); i++) {
                    File file = new File(fileBeans.get(i).getFilePath());
                    if (file.getName().contains(s)) {
                        list.add(fileBeans.get(i));
                    }
                }
                setData(list);

            }
        });
    }
}
