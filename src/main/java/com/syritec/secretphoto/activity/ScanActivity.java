/*
 * Shows a single stored file from the "path" extra and lets the user restore it or delete it from
 * its album. initData reads the album id, type and path, and loads the file into the image view
 * with Glide. For type "1" it adds a play overlay that hands the file to an external video player.
 * Both actions re-read the album from DbManager, drop the path from its list, save it and finish.
 */
package com.syritec.secretphoto.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syritec.secretphoto.R;
import com.syritec.secretphoto.base.BaseActivity;
import com.syritec.secretphoto.bean.PhotoAlbumBean;
import com.syritec.secretphoto.db.DbManager;
import com.syritec.secretphoto.utils.AESUtils3;

import java.io.File;
import java.util.List;

public class ScanActivity extends BaseActivity {
    private RelativeLayout rl_back;
    private TextView tv_center, tv_resume, tv_delete;
    private ImageView iv_img, iv_play;
    private DbManager dbManager;
    private String mId, mPath, mType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        tv_center = findViewById(R.id.tv_center);
        tv_center.setVisibility(View.GONE);
        rl_back = findViewById(R.id.rl_back);
        rl_back.setVisibility(View.VISIBLE);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_img = findViewById(R.id.iv_img);
        tv_resume = findViewById(R.id.tv_resume);
        tv_delete = findViewById(R.id.tv_delete);
        iv_play = findViewById(R.id.iv_play);
    }

    @Override
    protected void initData() {
        dbManager = new DbManager(this);
        if (getIntent() != null) {
            mId = getIntent().getStringExtra("mId");
            mType = getIntent().getStringExtra("type");
            mPath = getIntent().getStringExtra("path");
            // Glide loads the file for both types, so a video also shows in iv_img.
            Glide.with(this).load(new File(mPath)).into(iv_img);
            // The title stays hidden (see initViews) even though its text is set here.
            tv_center.setText(new File(mPath).getName());
        }
        Log.i("devtest","path="+mPath);
        // Only "1" gets the play overlay and tap handler; any other type is a plain image view.
        if(mType.equals("1")){
            iv_play.setVisibility(View.VISIBLE);
            iv_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //调用系统播放器播放
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    File file=new File(mPath);
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri= FileProvider.getUriForFile(ScanActivity.this, "com.syritec.secretphoto.provider", file);
                    } else {
                        uri=Uri.fromFile(file);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Lets the receiving player read the content Uri without holding storage
                    // permission itself.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "video/*");
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void initAction() {
        tv_resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album is re-read so the removal applies to the list as currently stored, not
                // a copy loaded earlier.
                PhotoAlbumBean photoAlbumBean = dbManager.getPhotoAlbumBeanById(mId);
                List<String> list = photoAlbumBean.getPhotoPathList();
                // AESUtils3.decryptFile runs on the path before the entry is taken out of the
                // album.
                AESUtils3.decryptFile(ScanActivity.this, mPath);
                // List.remove(Object) drops the first equal entry; if the path is absent, the list
                // is unchanged.
                list.remove(mPath);
                photoAlbumBean.setPhotoPathList(list);
                // The list is saved before finishing, so PhotoListActivity, which reloads in
                // onResume, shows the item as gone.
                dbManager.updatePhotoAlbumBean(photoAlbumBean);
                finish();
            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoAlbumBean photoAlbumBean = dbManager.getPhotoAlbumBeanById(mId);
                File file = new File(mPath);
                // The exists check avoids deleting a missing file; the album entry below is
                // removed either way.
                if (file.exists()) {
                    file.delete();
                }
                photoAlbumBean.getPhotoPathList().remove(mPath);
                dbManager.updatePhotoAlbumBean(photoAlbumBean);
                finish();
            }
        });
    }
}
