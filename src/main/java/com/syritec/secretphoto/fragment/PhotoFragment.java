/*
 * Shows the albums of one type, read through DbManager, in a vertical list, and lets the user
 * open, rename, delete or create them. init wires the adapter callbacks and registers with
 * EventBus. onResume reloads from the database each time the fragment becomes active. Create
 * requests arrive as a String event. Each change writes to the database and then calls initData,
 * which rebuilds the list the adapter was given.
 */
package com.syritec.secretphoto.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

public class PhotoFragment extends BaseFragment {

    private LinearLayout ll_no_data;
    private RecyclerView mRecyclerView;
    private PhotoAlbumListAdapter photoAlbumListAdapter;
    /**
     * Refilled in place by initData rather than reassigned; the adapter was constructed with this
     * same list object, and click positions index into it.
     */
    private List<PhotoAlbumBean> mPhotoAlbumBeans = new ArrayList<>();
    private DbManager dbManager;
    /**
     * Album type taken from the arguments; it filters the query, tags new albums and forms the
     * event key checked in getEvent.
     */
    private String mType;

    /**
     * Stores the type in the fragment arguments, which Android keeps when it recreates the
     * fragment.
     */
    public static PhotoFragment newInstance(String type) {
        PhotoFragment photoFragment = new PhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        photoFragment.setArguments(bundle);
        return photoFragment;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_photo;
    }

    @Override
    protected void init(View rootView) {
        // getArguments returns null unless the fragment was built through newInstance, so this
        // line needs that factory.
        mType = getArguments().getString("type");
        dbManager = new DbManager(getActivity());
        ll_no_data = rootView.findViewById(R.id.ll_no_data);
        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        photoAlbumListAdapter = new PhotoAlbumListAdapter(getActivity(), mPhotoAlbumBeans);
        mRecyclerView.setAdapter(photoAlbumListAdapter);
        photoAlbumListAdapter.setOnClick(new PhotoAlbumListAdapter.OnClick() {
            @Override
            public void onClick(int pos) {
                Intent intent = new Intent(getActivity(), PhotoListActivity.class);
                // The album id, name and type let PhotoListActivity open the chosen album.
                intent.putExtra("mid", mPhotoAlbumBeans.get(pos).getmId());
                intent.putExtra("name", mPhotoAlbumBeans.get(pos).getName());
                intent.putExtra("type", mType);
                startActivity(intent);
                ApiUtils.report(getActivity(), Contants.report_event_button_into_photoalbum);
            }

            @Override
            public void onClickMore(int pos) {

            }

            @Override
            public void onClickDelete(final int pos) {
                photoAlbumListAdapter.setOptOff(true);
                photoAlbumListAdapter.notifyDataSetChanged();
                LockUtil.showDeleteDialog(getActivity(), new LockUtil.OnClick() {
                    @Override
                    public void onClick() {
                        // Posting defers the delete and reload to a later pass of the main looper,
                        // after the dialog's click handling has returned.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                dbManager.deletePhotoAlbumBeans(mPhotoAlbumBeans.get(pos).getmId());
                                initData();
                                ApiUtils.report(getActivity(), Contants.report_event_button_delete_photoalbum);
                            }
                        });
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
                        // TextUtils.isEmpty treats null and "" alike, so a cancelled or blank
                        // entry changes nothing.
                        if (!TextUtils.isEmpty(msg)) {
                            // The stored bean is re-read by id so that only its name changes
                            // before it is written back.
                            PhotoAlbumBean photoAlbumBean = dbManager.getPhotoAlbumBeanById(mPhotoAlbumBeans.get(pos).getmId());
                            photoAlbumBean.setName(msg);
                            dbManager.updatePhotoAlbumBean(photoAlbumBean);
                            initData();
                            ApiUtils.report(getActivity(), Contants.report_event_button_edit_photoalbum);
                        }
                    }
                });
            }
        });
        // Registration lets getEvent receive strings posted on the default bus.
        EventBus.getDefault().register(this);
    }

    private void initData() {
        // Clears and refills the list so rows removed from the database vanish; the size check
        // only skips clearing an already empty list.
        if (mPhotoAlbumBeans.size() > 0) {
            mPhotoAlbumBeans.clear();
        }
        List<PhotoAlbumBean> photoAlbumBeans = dbManager.getPhotoAlbumBeans(mType);
        mPhotoAlbumBeans.addAll(photoAlbumBeans);
        photoAlbumListAdapter.notifyDataSetChanged();
        // Chooses between the empty-state layout and the list, reporting which case occurred on
        // every reload.
        if (photoAlbumBeans.size() > 0) {
            ll_no_data.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            ApiUtils.report(getActivity(), Contants.report_event_has_photoalbum);
        } else {
            ll_no_data.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            ApiUtils.report(getActivity(), Contants.report_event_no_has_photoalbum);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // init never loads data, so this call also fills the list on first display, and it picks
        // up albums changed in other screens.
        initData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(String msg) {
        // Only events for this fragment's type pass: with mType "1", only the string "type1" opens
        // the create dialog, so fragments of other types ignore it.
        if (msg.equals("type" + mType)) {
            // The && short-circuits, so isVIP is consulted only once one album of this type
            // exists; with none, anyone may create the first.
            if (mPhotoAlbumBeans.size() >= 1 && !LockUtil.isVIP(getActivity(), true, new LockUtil.OnClick() {
                @Override
                public void onClick() {

                }
            })) {
                // The toast tells the user that ordinary users can create only one album.
                ToastUtil.showToast("普通用户只能新建一个相册！");
                return;
            }
            LockUtil.showAddPhotoAlbumDialog(getActivity(), new LockUtil.OnClickWithMsg() {
                @Override
                public void onClick(String msg) {
                    if (!TextUtils.isEmpty(msg)) {
                        PhotoAlbumBean photoAlbumBean = new PhotoAlbumBean();
                        photoAlbumBean.setName(msg);
                        photoAlbumBean.setType(mType);
                        // The new album's id is the current time in milliseconds as a string;
                        // PhotoListActivity later receives it as "mid".
                        photoAlbumBean.setmId("" + System.currentTimeMillis());
                        dbManager.insertPhotoAlbumBean(photoAlbumBean);
                        initData();
                        ApiUtils.report(getActivity(), Contants.report_event_button_new_file0_success);
                    }
                }
            });
        }
    }
}
