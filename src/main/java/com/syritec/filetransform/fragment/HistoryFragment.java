/*
 * Shows saved conversion records from DbManager in a list with three tabs and a file-name search
 * box. The selected tab is kept in mPos (0 all, 1 transform types starting with "p", 2 those
 * ending with "p"). selectTab, the search watcher, EventBus messages and item deletion all funnel
 * into initData, which refills the shared fileBeans list, builds a new adapter and toggles the
 * empty view. Item callbacks index fileBeans, so its order must match what the adapter shows.
 */
package com.syritec.filetransform.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syritec.filetransform.R;
import com.syritec.filetransform.adapter.FileListAdapter;
import com.syritec.filetransform.api.ApiUtils;
import com.syritec.secretphoto.base.BaseFragment;
import com.syritec.filetransform.bean.FileBean;
import com.syritec.filetransform.db.DbManager;
import com.syritec.filetransform.utils.Contants;
import com.syritec.filetransform.utils.FileUtils;
import com.syritec.filetransform.utils.UtilHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HistoryFragment extends BaseFragment implements View.OnClickListener {
    private EditText et_content;

    public static HistoryFragment newInstance(String type) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    private LinearLayout ll_no_data;

    private RecyclerView mRecyclerView;
    private DbManager dbManager;
    private FileListAdapter fileListAdapter;
    /**
     * Backing list reused across reloads; initData clears and refills it in place rather than
     * replacing it.
     */
    private List<FileBean> fileBeans = new ArrayList<>();
    private LinearLayout ll_tab_pdf_to;
    private LinearLayout ll_tab_to_pdf;
    private TextView tv_pdf_to;
    private TextView tv_to_pdf;
    private View v_pdf_to;
    private View v_to_pdf;
    private LinearLayout ll_tab_all;
    private TextView tv_all;
    private View v_all;
    /**
     * Selected tab: 0 shows every record, 1 only transform types starting with "p", 2 only those
     * ending with "p"; starts at 0 and is changed only by selectTab.
     */
    private int mPos;
    private ImageView iv_delete;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_history;
    }

    @Override
    protected void init(View v) {
        dbManager = new DbManager(getActivity());
        ll_no_data = v.findViewById(R.id.ll_no_data);
        ll_tab_pdf_to = v.findViewById(R.id.ll_tab_pdf_to);
        ll_tab_pdf_to.setOnClickListener(this);
        ll_tab_to_pdf = v.findViewById(R.id.ll_tab_to_pdf);
        ll_tab_to_pdf.setOnClickListener(this);
        ll_tab_all = v.findViewById(R.id.ll_tab_all);
        ll_tab_all.setOnClickListener(this);
        tv_pdf_to = v.findViewById(R.id.tv_pdf_to);
        tv_to_pdf = v.findViewById(R.id.tv_to_pdf);
        v_pdf_to = v.findViewById(R.id.v_pdf_to);
        v_to_pdf = v.findViewById(R.id.v_to_pdf);
        tv_all = v.findViewById(R.id.tv_all);
        v_all = v.findViewById(R.id.v_all);
        iv_delete = v.findViewById(R.id.iv_delete);
        iv_delete.setOnClickListener(this);
        et_content = v.findViewById(R.id.et_content);
        et_content.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds a filtered list on every edit by matching the typed text against the
                // last path segment of each stored file path and applying the current tab's
                // predicate here, because initData skips its own tab filter when given a non-null
                // list. An empty query matches every name, giving the whole tab. Example: query
                // "rep" keeps "report.doc" with type "wp" on tab 2 but drops it on tab 1.
                List<FileBean> list = new ArrayList<>();
                for (int i = 0; i < dbManager.getFileBeans().size(); i++) {
                    if (mPos == 0) {
                        if (new File(dbManager.getFileBeans().get(i).getFilePath()).getName().contains(s)) {
                            list.add(dbManager.getFileBeans().get(i));
                        }
                    } else if (mPos == 1) {
                        if (new File(dbManager.getFileBeans().get(i).getFilePath()).getName().contains(s) &&
                                dbManager.getFileBeans().get(i).getTransformType().startsWith("p")
                                ) {
                            list.add(dbManager.getFileBeans().get(i));
                        }
                    } else if (mPos == 2) {
                        if (new File(dbManager.getFileBeans().get(i).getFilePath()).getName().contains(s) &&
                                dbManager.getFileBeans().get(i).getTransformType().endsWith("p")
                                ) {
                            list.add(dbManager.getFileBeans().get(i));
                        }
                    }
                }
                initData(mPos, list);
            }
        });
        iv_delete = v.findViewById(R.id.iv_delete);
        mRecyclerView = v.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Registration lets getEvent receive posted String messages on the main thread.
        EventBus.getDefault().register(this);
        // Initial load shows all records, matching mPos's default of 0.
        initData(0, null);
    }


    /**
     * Refills fileBeans either from lists exactly as given or, when lists is null, from all DAO
     * rows filtered by pos with the same predicates mPos stands for; a pos other than 0, 1 or 2
     * with null lists leaves the list empty and shows the no-data view. A new adapter and click
     * handler are attached on every call.
     */
    private void initData(int pos, List<FileBean> lists) {
        List<FileBean> list = dbManager.getFileBeans();

        if (fileBeans.size() > 0) {
            fileBeans.clear();
        }
        if (lists == null) {
            if (pos == 0) {
                fileBeans.addAll(list);
            } else if (pos == 1) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getTransformType().startsWith("p")) {
                        fileBeans.add(list.get(i));
                    }
                }
            } else if (pos == 2) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getTransformType().endsWith("p")) {
                        fileBeans.add(list.get(i));
                    }
                }
            }
        } else {
            fileBeans.addAll(lists);
        }
        fileListAdapter = new FileListAdapter(getActivity(), fileBeans);
        mRecyclerView.setAdapter(fileListAdapter);
        fileListAdapter.setOnClick(new FileListAdapter.OnClick() {
            @Override
            public void onClickScan(int pos, String status) {
                // Each callback first calls setOptOff(true) and refreshes the list before acting
                // on the row at pos.
                fileListAdapter.setOptOff(true);
                fileListAdapter.notifyDataSetChanged();
                FileUtils.startDoc(getActivity(), fileBeans.get(pos).getFilePath());
                ApiUtils.report(getActivity(), Contants.report_event_button_play_file);

            }

            @Override
            public void onClickShare(int pos) {
                fileListAdapter.setOptOff(true);
                fileListAdapter.notifyDataSetChanged();
                UtilHelper.share(getActivity(), fileBeans.get(pos).getFilePath());
                ApiUtils.report(getActivity(), Contants.report_event_button_share_file);

            }

            @Override
            public void onClickDelete(int pos) {
                fileListAdapter.setOptOff(true);
                fileListAdapter.notifyDataSetChanged();
                UtilHelper.showDeleteDialog(getActivity(), new UtilHelper.OnClick() {
                    @Override
                    public void onClick() {
                        // Posting defers the delete to a later message on the calling thread's
                        // looper; fileBeans.get(pos) is read only when the runnable runs.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                dbManager.deleteFileBean(fileBeans.get(pos));
                                // Reloads with a null list, so the current tab is reapplied but
                                // the search text is not.
                                initData(mPos, null);
                                ApiUtils.report(getActivity(), Contants.report_event_button_delete_file);

                            }
                        });
                    }
                });


            }

            @Override
            public void onClick(int pos) {
                fileListAdapter.setOptOff(true);
                fileListAdapter.notifyDataSetChanged();
                ApiUtils.report(getActivity(), Contants.report_event_button_more_file);
            }
        });
        // Reversal runs after the adapter is created but before the final notifyDataSetChanged, so
        // the displayed order and the pos values passed to the callbacks both refer to the
        // reversed list; search results are reversed too. Example: DAO rows A, B, C appear as C,
        // B, A, and tapping the first row acts on C.
        if (fileBeans.size() > 0) {
            Collections.reverse(fileBeans);
            ll_no_data.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            // One of the two report events fires on every load, including each keystroke in the
            // search box.
            ApiUtils.report(getActivity(), Contants.report_event_has_photoalbum);

        } else {
            ll_no_data.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            ApiUtils.report(getActivity(), Contants.report_event_no_has_photoalbum);
        }
        fileListAdapter.notifyDataSetChanged();
    }

    /**
     * Sets mPos before reloading so later search edits filter by this tab; the chosen tab's label
     * turns gold with its underline shown, and the other two turn black with underlines hidden. A
     * value outside 0 to 2 only updates mPos.
     */
    private void selectTab(int pos) {
        mPos = pos;
        if (pos == 0) {
            tv_all.setTextColor(getResources().getColor(R.color.color_gold));
            v_all.setVisibility(View.VISIBLE);
            tv_to_pdf.setTextColor(getResources().getColor(R.color.color_text_black));
            v_to_pdf.setVisibility(View.INVISIBLE);
            tv_pdf_to.setTextColor(getResources().getColor(R.color.color_text_black));
            v_pdf_to.setVisibility(View.INVISIBLE);
            initData(0, null);
        } else if (pos == 1) {
            tv_pdf_to.setTextColor(getResources().getColor(R.color.color_gold));
            v_pdf_to.setVisibility(View.VISIBLE);
            tv_to_pdf.setTextColor(getResources().getColor(R.color.color_text_black));
            v_to_pdf.setVisibility(View.INVISIBLE);
            tv_all.setTextColor(getResources().getColor(R.color.color_text_black));
            v_all.setVisibility(View.INVISIBLE);
            initData(1, null);
        } else if (pos == 2) {
            tv_to_pdf.setTextColor(getResources().getColor(R.color.color_gold));
            v_to_pdf.setVisibility(View.VISIBLE);
            tv_pdf_to.setTextColor(getResources().getColor(R.color.color_text_black));
            v_pdf_to.setVisibility(View.INVISIBLE);
            tv_all.setTextColor(getResources().getColor(R.color.color_text_black));
            v_all.setVisibility(View.INVISIBLE);
            initData(2, null);
        }
    }

    /**
     * Any String posted to the default EventBus arrives here; only "success" reloads, and it loads
     * all records via initData(0, null) without changing mPos or the tab highlight.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(String msg) {
        if (msg.equals("success")) {
            initData(0, null);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The pdf_to tab selects index 1 and the to_pdf tab index 2.
            case R.id.ll_tab_pdf_to:
                selectTab(1);
                break;
            case R.id.ll_tab_to_pdf:
                selectTab(2);
                break;
            case R.id.ll_tab_all:
                selectTab(0);
                break;
            case R.id.iv_delete:
                // Clearing the text fires afterTextChanged, which reloads the current tab with an
                // empty query that matches every file name.
                et_content.setText("");
                break;
        }
    }
}
