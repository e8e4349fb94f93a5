/*
 * Shows one album's stored items in a three-column grid and lets the user add, open, multi-select,
 * delete or restore them. The album is loaded from DbManager using the "mid" extra, and the "type"
 * extra ("0" for photos, otherwise videos) picks the wording and report events. initData rebuilds
 * the adapter and the empty or grid views. It runs on every onResume and again after the adapter's
 * delete or restore callbacks, so changes made in SelectPhotoActivity or ScanActivity appear on
 * return. An EventBus string event "finish" closes the screen.
 */
package com.syritec.secretphoto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syritec.secretphoto.R;
import com.syritec.secretphoto.adapter.PhotoListAdapter;
import com.syritec.filetransform.api.ApiUtils;
import com.syritec.secretphoto.base.BaseActivity;
import com.syritec.secretphoto.bean.PhotoAlbumBean;
import com.syritec.secretphoto.db.DbManager;
import com.syritec.secretphoto.utils.Contants;
import com.syritec.secretphoto.utils.LockUtil;
import com.syritec.secretphoto.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhotoListActivity extends BaseActivity {
    private DbManager dbManager;
    /**
     * Album key read from the "mid" extra; it is passed to child screens as "mId" and to the
     * adapter's delete and restore calls.
     */
    private String mId;
    private RecyclerView mRecyclerView;
    private PhotoAlbumBean photoAlbumBean;
    private TextView tv_no_data, tv_center, tv_add, tv_select, tv_resume, tv_delete;
    private RelativeLayout rl_back, rl_recycler_view;
    private LinearLayout ll_no_data, ll_deleteAndResume;
    private PhotoListAdapter photoListAdapter;
    /**
     * "0" selects photo wording and photo report events, and any other value selects video ones;
     * the click handlers read it, so they rely on initData having set it.
     */
    private String mType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_list;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        tv_no_data = findViewById(R.id.tv_no_data);
        tv_resume = findViewById(R.id.tv_resume);
        tv_delete = findViewById(R.id.tv_delete);
        tv_add = findViewById(R.id.tv_add);
        tv_select=findViewById(R.id.tv_select);
        tv_center = findViewById(R.id.tv_center);
        rl_recycler_view=findViewById(R.id.rl_recycler_view);
        ll_deleteAndResume=findViewById(R.id.ll_deleteAndResume);
        rl_back = findViewById(R.id.rl_back);
        ll_no_data = findViewById(R.id.ll_no_data);
        mRecyclerView = findViewById(R.id.recycler_view);
        // Three items per grid row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of short-circuiting, LockUtil.isVIP is only checked once the album holds
                // 5 or more entries: with 4 the picker opens directly, and with 5 and no VIP the
                // toast shows instead; the callback passed in closes this screen.
                if(photoAlbumBean!=null&&photoAlbumBean.getPhotoPathList()!=null&&photoAlbumBean.getPhotoPathList().size()>=5
                        && !LockUtil.isVIP(PhotoListActivity.this, true, new LockUtil.OnClick() {
                                @Override
                                public void onClick() {
                                    finish();
                                }
                            })
                    ) {
                        //非VIP
                        if(mType.equals("0")){
                            ToastUtil.showToast("普通用户最多只能添加五张照片！");
                        }else{
                            ToastUtil.showToast("普通用户最多只能添加五张视频！");
                        }
                }else{
                    Intent intent = new Intent(PhotoListActivity.this, SelectPhotoActivity.class);
                    intent.putExtra("mId", mId);
                    intent.putExtra("type",mType);
                    startActivity(intent);
                }
                // The add event is reported on every tap, whether the picker opened or the limit
                // blocked it.
                if(mType.equals("0")){
                    ApiUtils.report(PhotoListActivity.this,Contants.report_event_button_add_photo);
                }else{
                    ApiUtils.report(PhotoListActivity.this,Contants.report_event_button_add_video);
                }
            }
        });
        tv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label doubles as the selection-mode flag: "取消" means checkboxes and
                // the delete/restore bar are showing.
                if(tv_select.getText().toString().equals("取消")){
                    tv_select.setText("选择");
                    ll_deleteAndResume.setVisibility(View.GONE);
                    photoListAdapter.setShowCheckBox(false);
                    photoListAdapter.notifyDataSetChanged();
                }else{
                    tv_select.setText("取消");
                    ll_deleteAndResume.setVisibility(View.VISIBLE);
                    photoListAdapter.setShowCheckBox(true);
                    photoListAdapter.notifyDataSetChanged();
                    if(mType.equals("0")){
                        ApiUtils.report(PhotoListActivity.this,Contants.report_event_button_select_photo);
                    }else{
                        ApiUtils.report(PhotoListActivity.this,Contants.report_event_button_select_video);
                    }
                }
            }
        });
        // Paired with the unregister in onDestroy; it has to be registered for onEvent to receive
        // "finish".
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        // A new DbManager is created on each call, because this method reruns on every resume and
        // after each delete or restore.
        dbManager = new DbManager(this);
        if (getIntent() != null) {
            mId = getIntent().getStringExtra("mid");
            tv_center.setText(getIntent().getStringExtra("name"));
            mType = getIntent().getStringExtra("type");
            if(mType.equals("0")){
                tv_no_data.setText("相册里还没有照片\n点击右上角添加照片到本相册吧");
            }else {
                tv_no_data.setText("相册里还没有视频\n点击右上角添加视频到本相册吧");
            }
        }
        // Reloading from the database each time makes additions from SelectPhotoActivity and
        // removals from ScanActivity visible on return.
        photoAlbumBean = dbManager.getPhotoAlbumBeanById(mId);
        if (photoAlbumBean != null && photoAlbumBean.getPhotoPathList() != null && photoAlbumBean.getPhotoPathList().size() != 0) {
            tv_select.setVisibility(View.VISIBLE);
            // A fresh adapter replaces the previous one on each non-empty load; when the album
            // becomes empty, the field keeps the old adapter but the grid is hidden.
            photoListAdapter = new PhotoListAdapter(this, photoAlbumBean.getPhotoPathList(),mType);
            mRecyclerView.setAdapter(photoListAdapter);
            photoListAdapter.setOnClick(new PhotoListAdapter.OnClick() {
                @Override
                public void onClick(int pos) {
                    Intent intent = new Intent(PhotoListActivity.this, ScanActivity.class);
                    intent.putExtra("type",mType);
                    intent.putExtra("mId",mId);
                    // pos indexes the same list the adapter was built from, so it maps a tapped
                    // cell to its stored path.
                    intent.putExtra("path", photoAlbumBean.getPhotoPathList().get(pos));
                    startActivity(intent);
                    if(mType.equals("0")){
                        ApiUtils.report(PhotoListActivity.this,Contants.report_event_button_click_photo);
                    }else{
                        ApiUtils.report(PhotoListActivity.this,Contants.report_event_button_click_video);
                    }
                }
            });
            photoListAdapter.setOnDeleteAndResume(new PhotoListAdapter.OnDeleteAndResume() {
                @Override
                public void onDelete() {
                    // initData runs first so the reset below acts on the newly created adapter and
                    // leaves the screen out of selection mode after the delete.
                    initData();
                    tv_select.setText("选择");
                    ll_deleteAndResume.setVisibility(View.GONE);
                    photoListAdapter.setShowCheckBox(false);
                    photoListAdapter.notifyDataSetChanged();
                }

                @Override
                public void onResume() {
                    // Same reload and selection-mode reset as after a delete.
                    initData();
                    tv_select.setText("选择");
                    ll_deleteAndResume.setVisibility(View.GONE);
                    photoListAdapter.setShowCheckBox(false);
                    photoListAdapter.notifyDataSetChanged();
                }
            });
            ll_no_data.setVisibility(View.GONE);
            rl_recycler_view.setVisibility(View.VISIBLE);
            if(mType.equals("0")){
                // These load events fire on every initData call, so each return to the screen
                // reports again.
                ApiUtils.report(this,Contants.report_event_button_has_img);
            }else{
                ApiUtils.report(this,Contants.report_event_button_has_video);
            }
        } else {
            ll_no_data.setVisibility(View.VISIBLE);
            rl_recycler_view.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the button's space in the title bar while there is
            // nothing to select.
            tv_select.setVisibility(View.INVISIBLE);
            if(mType.equals("0")){
                ApiUtils.report(this,Contants.report_event_button_no_img);
            }else{
                ApiUtils.report(this,Contants.report_event_button_no_video);
            }
        }
    }

    @Override
    protected void initAction() {
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter acts on its checked items for this album and reports back through
                // onDelete, which reloads the screen.
                photoListAdapter.delete(mId);
                if(mType.equals("0")){
                    ApiUtils.report(PhotoListActivity.this,Contants.report_event_button_delete_photo_bottom);
                }else{
                    ApiUtils.report(PhotoListActivity.this,Contants.report_event_button_delete_video_bottom);
                }
            }
        });
        tv_resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the checked items; completion comes back through the adapter's onResume
                // callback.
                photoListAdapter.resume(mId);
                if(mType.equals("0")){
                    ApiUtils.report(PhotoListActivity.this,Contants.report_event_button_resume_photo_bottom);
                }else{
                    ApiUtils.report(PhotoListActivity.this,Contants.report_event_button_resume_video_bottom);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads after returning from the picker or viewer so the grid matches the database.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String info) {
        // Any other string is ignored; ThreadMode.MAIN delivers the event on the UI thread, where
        // finish must run.
        if (info.equals("finish")) {
            finish();
        }
    }
}
