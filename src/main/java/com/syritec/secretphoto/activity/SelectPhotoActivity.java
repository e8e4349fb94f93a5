/*
 * Lets the user pick photos or videos from a folder under external storage's DCIM directory and
 * add them, encrypted, to an album kept in the database. initData reads the type and album id
 * extras and loads the album. It then lists DCIM's entries for the folder picker and fills the
 * grid from the folder whose name ends with "Camera". photoFiles and selectList are shared with
 * SelectListAdapter, which reports each check back through onSelect. Without VIP status, the
 * album's items plus the selection are held to five. Confirming starts a worker thread that
 * encrypts each chosen path and adds the results to the album.
 */
package com.syritec.secretphoto.activity;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syritec.secretphoto.R;
import com.syritec.secretphoto.adapter.FilesAdapter;
import com.syritec.secretphoto.adapter.SelectListAdapter;
import com.syritec.filetransform.api.ApiUtils;
import com.syritec.secretphoto.base.BaseActivity;
import com.syritec.secretphoto.bean.PhotoAlbumBean;
import com.syritec.secretphoto.db.DbManager;
import com.syritec.secretphoto.utils.AESUtils3;
import com.syritec.secretphoto.utils.Contants;
import com.syritec.secretphoto.utils.ImageUtils;
import com.syritec.secretphoto.utils.LockUtil;
import com.syritec.secretphoto.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SelectPhotoActivity extends BaseActivity {
    private TextView tv_center;
    private RelativeLayout rl_recycler_view;
    private RelativeLayout rl_back;
    private TextView tv_right;
    private LinearLayout ll_no_data;
    private RecyclerView mRecyclerView;
    private RecyclerView rv_album;
    /**
     * Direct entries of DCIM; stays null when DCIM does not exist, which the title click and
     * initPhotos both check.
     */
    private File[] files;
    private SelectListAdapter selectListAdapter;
    /**
     * Absolute paths of DCIM entries whose path has no '.' character; a picker row's position
     * indexes this list.
     */
    private List<String> fileNameList = new ArrayList<>();
    /**
     * Files of the folder on show; SelectListAdapter holds this same list, so it is cleared and
     * refilled in place rather than replaced.
     */
    private List<File> photoFiles = new ArrayList<>();
    /**
     * Chosen paths, shared with SelectListAdapter; while it is non-empty the right button reads
     * "确定".
     */
    private List<String> selectList = new ArrayList<>();//选中列表
    private String mType;//0照片 1视频
    private FilesAdapter filesAdapter;
    /**
     * Album being added to; null when no record matches the "mId" extra, and its stored path count
     * counts toward the five-item limit.
     */
    private PhotoAlbumBean photoAlbumBean;
    private DbManager dbManager;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_photo;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        tv_center = findViewById(R.id.tv_center);
        rl_recycler_view = findViewById(R.id.rl_recycler_view);
        rl_back = findViewById(R.id.rl_back);
        tv_right =  findViewById(R.id.tv_right);
        ll_no_data =  findViewById(R.id.ll_no_data);
        mRecyclerView =  findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        rv_album = findViewById(R.id.rv_album);
        rv_album.setLayoutManager(new LinearLayoutManager(this));
        tv_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The folder list only opens when DCIM has entries; the tap is still reported by
                // type when the toast shows instead.
                if(files!=null&&files.length>0){
                    if (rv_album.getVisibility() == View.VISIBLE) {
                        rv_album.setVisibility(View.GONE);
                    } else {
                        rv_album.setVisibility(View.VISIBLE);
                    }
                }else {
                    ToastUtil.showToast("无文件！");
                }
                if(mType.equals("0")){
                    ApiUtils.report(SelectPhotoActivity.this,Contants.report_event_button_selectfile_photo);
                }else {
                    ApiUtils.report(SelectPhotoActivity.this,Contants.report_event_button_selectfile_video);
                }
            }
        });
        rv_album = findViewById(R.id.rv_album);
        // The adapter gets the same list objects this activity edits, so changes made here show
        // once rows are rebound or notified.
        selectListAdapter = new SelectListAdapter(this, photoFiles, selectList);
        mRecyclerView.setAdapter(selectListAdapter);
        selectListAdapter.setOnSelect(new SelectListAdapter.OnSelect() {
            @Override
            public void onSelect(String path, boolean isAdd) {
                if (!TextUtils.isEmpty(path)) {
                    if (isAdd) {//加入选中列表
                        // Items already in the album, 0 when there is no album or path list. The
                        // check runs before adding: with 3 stored and 2 chosen, 2 + 3 = 5 blocks a
                        // third choice unless LockUtil.isVIP returns true, so five in total is the
                        // most.
                        int size = photoAlbumBean != null ? (photoAlbumBean.getPhotoPathList() != null ? photoAlbumBean.getPhotoPathList().size() : 0) : 0;
                        // The callback handed to isVIP closes this screen and posts the "finish"
                        // string on the default EventBus.
                        if (selectList.size() + size >= 5 && !LockUtil.isVIP(SelectPhotoActivity.this,true,new LockUtil.OnClick() {
                                @Override
                                public void onClick() {
                                  finish();
                                    EventBus.getDefault().post("finish");
                                }
                            })) {
                            if(mType.equals("0")){
                                ToastUtil.showToast("普通用户最多只能添加五张照片！");
                            }else {
                                ToastUtil.showToast("普通用户最多只能添加五张视频！");
                            }
                        } else {
                            selectList.add(path);
                        }
                    } else {//移出选中列表
                        selectList.remove(path);
                    }
                }
                // The button text doubles as state: the confirm handler acts only while it reads
                // "确定", so it is reset on every selection change, even for an empty path.
                if (selectList.size() > 0) {
                    tv_right.setText("确定");
                } else {
                    tv_right.setText("");
                }
            }
        });
        if (selectList.size() > 0) {
            tv_right.setText("确定");
        } else {
            tv_right.setText("");
        }
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            tv_center.setText("Camera");
            mType = getIntent().getStringExtra("type");
        }
        dbManager = new DbManager(this);
        photoAlbumBean = dbManager.getPhotoAlbumBeanById(getIntent().getStringExtra("mId"));
        // initPhotoAlbum must run first because it fills files, which initPhotos searches.
        initPhotoAlbum();
        initPhotos("Camera");
    }

    private void initPhotos(String name) {
        if(photoFiles.size() > 0) {
            photoFiles.clear();
        }
        int pos = 0;
        // files stays null when the DCIM folder is missing or unreadable
        if (files != null) {
            // The last entry whose name ends with the given name wins; with no match pos stays 0
            // and the first DCIM entry is used. Example: entries [a, Camera] searched for "Camera"
            // give pos 1.
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().endsWith(name))
                    pos = i;
            }
        }
        // The grid shows only when the chosen entry is a directory with children; otherwise the
        // empty state shows and the confirm button is hidden but keeps its space.
        if (files != null && files.length > 0 && files[pos].isDirectory() && files[pos].listFiles().length > 0) {
            for (int i = 0; i < files[pos].listFiles().length; i++) {
                // Type "0" keeps files ImageUtils.isImage accepts and "1" those isVideo accepts;
                // if none pass, the grid is still shown, just empty.
                if ((mType.equals("0")&&ImageUtils.isImage(files[pos].listFiles()[i].getAbsolutePath()))
                ||(mType.equals("1")&&ImageUtils.isVideo(files[pos].listFiles()[i].getAbsolutePath()))) {
                    photoFiles.add(files[pos].listFiles()[i]);
                }
            }
            ll_no_data.setVisibility(View.GONE);
            rl_recycler_view.setVisibility(View.VISIBLE);
            tv_right.setVisibility(View.VISIBLE);
        } else {
            tv_right.setVisibility(View.INVISIBLE);
            ll_no_data.setVisibility(View.VISIBLE);
            rl_recycler_view.setVisibility(View.GONE);
        }
        selectListAdapter.notifyDataSetChanged();
    }

    private void initPhotoAlbum() {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM");
        if (!file.exists()) {
            ll_no_data.setVisibility(View.VISIBLE);
            tv_right.setVisibility(View.INVISIBLE);
            rl_recycler_view.setVisibility(View.GONE);
        } else {
            files = file.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    // The test looks for '.' anywhere in the absolute path, not just in the
                    // entry's own name.
                    if (!files[i].getAbsolutePath().contains("."))
                        fileNameList.add(files[i].getAbsolutePath());
                }
                // The picker adapter is set only when DCIM lists at least one entry; otherwise
                // rv_album has none.
                filesAdapter = new FilesAdapter(fileNameList);
                rv_album.setAdapter(filesAdapter);
                filesAdapter.setOnClick(new FilesAdapter.OnClick() {
                    @Override
                    public void onClick(int pos) {
                        rv_album.setVisibility(View.GONE);
                        // The tapped entry's name goes to initPhotos, which matches by name
                        // suffix, and then becomes the title.
                        initPhotos(new File(fileNameList.get(pos)).getName());
                        tv_center.setText(new File(fileNameList.get(pos)).getName());
                        if(mType.equals("0")){
                            ApiUtils.report(SelectPhotoActivity.this,Contants.report_event_click_selectfile_photo);
                        }else {
                            ApiUtils.report(SelectPhotoActivity.this,Contants.report_event_click_selectfile_video);
                        }
                    }
                });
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
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the button reads "确定", which means only with a non-empty
                // selection.
                if (tv_right.getText().toString().equals("确定")) {
                    int size = photoAlbumBean != null ? (photoAlbumBean.getPhotoPathList() != null ? photoAlbumBean.getPhotoPathList().size() : 0) : 0;
                    // This final check allows exactly five: with 2 stored, 3 chosen gives 5 and
                    // passes, while 4 chosen gives 6 and shows the toast for non-VIP users.
                    if (selectList.size() + size > 5&&!LockUtil.isVIP(SelectPhotoActivity.this,false,null)) {
                        if(mType.equals("0")){
                            ToastUtil.showToast("普通用户最多只能添加五张照片！");
                        }else {
                            ToastUtil.showToast("普通用户最多只能添加五张视频！");
                        }
                        return;
                    } else {
                        // Encryption and the database write run off the main thread, reading
                        // selectList and the intent after finish has already been called.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                List<String> newSelectList = new ArrayList<>();
                                for (int i = 0; i < selectList.size(); i++) {
                                    // Each chosen path is replaced by the path
                                    // AESUtils3.encryptFile returns, and those returned paths are
                                    // what the album stores.
                                    newSelectList.add(AESUtils3.encryptFile(SelectPhotoActivity.this, selectList.get(i)));
                                }
                                dbManager.addPhotos(getIntent().getStringExtra("mId"), newSelectList);
                            }
                        }).start();
                        if(mType.equals("0")){
                            ApiUtils.report(SelectPhotoActivity.this,Contants.report_event_button_add_photo_success);
                        }else {
                            ApiUtils.report(SelectPhotoActivity.this,Contants.report_event_button_add_video_success);
                        }
                        finish();
                    }
                }
            }
        });
    }
}
