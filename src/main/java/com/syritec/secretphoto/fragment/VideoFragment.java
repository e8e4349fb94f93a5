/*
 * Shows the stored albums of one type as a vertical list, and lets the user open, rename or delete
 * an album or create a new one. newInstance puts the type into the "type" argument. init reads
 * that argument once, builds the adapter over the shared mPhotoAlbumBeans list and registers for
 * EventBus messages. initData is the single refresh path: it runs on each onResume and after every
 * insert, rename or delete, reloading rows from DbManager, switching the empty view and reporting
 * an event. A new album is started only by an EventBus string that names this fragment's type.
 */
package com.syritec.secretphoto.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.syritec.secretphoto.R;
import com.syritec.secretphoto.activity.PhotoListActivity;
import com.syritec.secretphoto.adapter.PhotoAlbumListAdapter;
import com.syritec.filetransform.api.ApiUtils;
import com.syritec.secretphoto.base.BaseFragment;
import com.syritec.secretphoto.bean.PhotoAlbumBean;
import com.syritec.secretphoto.db.DbManager;
import com.syritec.secretphoto.utils.Contants;
import com.syritec.secretphoto.utils.LockUtil;
import com.syritec.secretphoto.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoFragment extends BaseFragment {

    private LinearLayout ll_no_data;
    private RecyclerView mRecyclerView;
    /**
     * The adapter is given this same list object, so refreshes must clear and refill it in place;
     * assigning a new list here would leave the adapter drawing stale rows.
     */
    private List<PhotoAlbumBean> mPhotoAlbumBeans = new ArrayList<>();
    private String mType;
    private PhotoAlbumListAdapter photoAlbumListAdapter;
    private DbManager dbManager;

    /**
     * @param type 页面类型
     */
    public static VideoFragment newInstance(String type) {
        VideoFragment videoFragment = new VideoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        videoFragment.setArguments(bundle);
        return videoFragment;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_photo;
    }

    @Override
    protected void init(View rootView) {
        // getArguments() is null for an instance not built through newInstance or given arguments
        // some other way, and this line would then throw a NullPointerException.
        mType = getArguments().getString("type");
        dbManager = new DbManager(getActivity());
        ll_no_data = rootView.findViewById(R.id.ll_no_data);
        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        photoAlbumListAdapter = new PhotoAlbumListAdapter(getActivity(), mPhotoAlbumBeans);
        mRecyclerView.setAdapter(photoAlbumListAdapter);
        // Each callback receives pos, an index into mPhotoAlbumBeans, so the list must still match
        // the rows on screen when the callback runs.
        photoAlbumListAdapter.setOnClick(new PhotoAlbumListAdapter.OnClick() {
            @Override
            public void onClick(int pos) {
                Intent intent = new Intent(getActivity(), PhotoListActivity.class);
                intent.putExtra("mid", mPhotoAlbumBeans.get(pos).getmId());
                intent.putExtra("name", mPhotoAlbumBeans.get(pos).getName());
                intent.putExtra("type", mType);
                startActivity(intent);
                ApiUtils.report(getActivity(), Contants.report_event_button_into_videoalbum);
            }

            @Override
            public void onClickMore(int pos) {

            }

            @Override
            public void onClickDelete(final int pos) {
                // Sets the adapter's opt-off flag and redraws every row before the dialog opens;
                // onClickEdit starts with the same two steps.
                photoAlbumListAdapter.setOptOff(true);
                photoAlbumListAdapter.notifyDataSetChanged();
                LockUtil.showDeleteDialog(getActivity(), new LockUtil.OnClick() {
                    @Override
                    public void onClick() {
                        // pos was captured at tap time and is resolved only when the user
                        // confirms; initData then reloads so positions line up with the database
                        // again.
                        dbManager.deletePhotoAlbumBeans(mPhotoAlbumBeans.get(pos).getmId());
                        initData();
                        ApiUtils.report(getActivity(), Contants.report_event_button_delete_videoalbum);
                    }
                });
            }

            @Override
            public void onClickEdit(final int pos) {
                photoAlbumListAdapter.setOptOff(true);
                photoAlbumListAdapter.notifyDataSetChanged();
                LockUtil.showAddPhotoAlbumDialog(getActivity(), new LockUtil.OnClickWithMsg() {
                    @Override
                    public void onClick(String msg) {
                        if (!TextUtils.isEmpty(msg)) {
                            // The stored record is fetched by id and only its name is replaced, so
                            // the update writes its other stored fields back as they were.
                            PhotoAlbumBean photoAlbumBean = dbManager.getPhotoAlbumBeanById(mPhotoAlbumBeans.get(pos).getmId());
                            photoAlbumBean.setName(msg);
                            dbManager.updatePhotoAlbumBean(photoAlbumBean);
                            initData();
                            ApiUtils.report(getActivity(), Contants.report_event_button_edit_videoalbum);
                        }
                    }
                });
            }
        });
        EventBus.getDefault().register(this);
    }

    private void initData() {
        if (mPhotoAlbumBeans.size() > 0) {
            mPhotoAlbumBeans.clear();
        }
        List<PhotoAlbumBean> photoAlbumBeans = dbManager.getPhotoAlbumBeans(mType);
        mPhotoAlbumBeans.addAll(photoAlbumBeans);
        photoAlbumListAdapter.notifyDataSetChanged();

        // With no rows, for example right after the last album is deleted, ll_no_data is shown,
        // the list is hidden and the no-album event is reported; one or more rows do the reverse.
        if (photoAlbumBeans.size() > 0) {
            ll_no_data.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            ApiUtils.report(getActivity(), Contants.report_event_has_videoalbum);
        } else {
            ll_no_data.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            ApiUtils.report(getActivity(), Contants.report_event_no_has_videoalbum);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();

    }

    /**
     * MAIN thread mode runs this on the UI thread, so it may touch views and open dialogs; events
     * arrive only after the register call at the end of init.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(String msg) {
        // Only the exact text "type" followed by mType is handled: with mType "1", the message
        // "type1" starts the flow and any other string is ignored.
        if (msg.equals("type" + mType)) {
            // With an empty list the && skips isVIP and the dialog opens directly; once an album
            // exists, a false result from isVIP leads only to the toast.
            if (mPhotoAlbumBeans.size() >= 1 && !LockUtil.isVIP(getActivity(), true, new LockUtil.OnClick() {
                @Override
                public void onClick() {

                }
            })) {
                ToastUtil.showToast("普通用户只能新建一个相册！");
            } else {
                LockUtil.showAddPhotoAlbumDialog(getActivity(), new LockUtil.OnClickWithMsg() {
                    @Override
                    public void onClick(String msg) {
                        if (!TextUtils.isEmpty(msg)) {
                            PhotoAlbumBean photoAlbumBean = new PhotoAlbumBean();
                            photoAlbumBean.setName(msg);
                            photoAlbumBean.setType(mType);
                            photoAlbumBean.setmId(System.currentTimeMillis() + "");//以当前时间作为唯一标识
                            dbManager.insertPhotoAlbumBean(photoAlbumBean);
                            initData();
                            ApiUtils.report(getActivity(), Contants.report_event_button_new_file1_success);

                        }
                    }
                });
            }
        }
    }
}
