/*
 * Shows an album's stored paths as thumbnails, with a play icon when the type is "1" and optional
 * checkboxes whose checked paths collect in deleteList. delete removes each checked file from disk
 * and from the album record. resume decrypts each checked file with AESUtils3 and drops it from
 * the album. Both re-read the album by id, do nothing when no path is checked, and end by calling
 * OnDeleteAndResume, which must be set first.
 */
package com.syritec.secretphoto.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.syritec.secretphoto.R;
import com.syritec.secretphoto.bean.PhotoAlbumBean;
import com.syritec.secretphoto.db.DbManager;
import com.syritec.secretphoto.utils.AESUtils3;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoListAdapter extends RecyclerView.Adapter<PhotoListAdapter.MainViewHolder> {
    private List<String> mPathList;
    private Context mContext;
    /**
     * Read only during binding, so rows already on screen change only after the caller refreshes
     * the adapter.
     */
    private boolean mIsShowCheckBox = false;
    OnClick mOnClick = null;
    OnDeleteAndResume mOnDeleteAndResume = null;
    DbManager dbManager;
    /**
     * Checked paths; kept across rebinds and cleared only when checkboxes are turned off, not by
     * delete or resume.
     */
    private List<String> deleteList = new ArrayList<>();
    private String mType;

    public PhotoListAdapter(Context context, List<String> pathList,String type) {
        mContext = context;
        mPathList = pathList;
        dbManager = new DbManager(context);
        mType=type;
    }

    public void setShowCheckBox(boolean isShow) {
        mIsShowCheckBox = isShow;
        // Hiding checkboxes discards the checked set, so showing them later starts with nothing
        // checked.
        if (!isShow) {
            deleteList.clear();
        }
    }

    public interface OnClick {
        public void onClick(int pos);
    }

    public void setOnClick(OnClick onClick) {
        mOnClick = onClick;
    }

    public interface OnDeleteAndResume {
        public void onDelete();

        public void onResume();
    }

    public void setOnDeleteAndResume(OnDeleteAndResume onDeleteAndResume) {
        mOnDeleteAndResume = onDeleteAndResume;
    }

    public void delete(String mId) {
        if (deleteList.size() > 0) {
            PhotoAlbumBean photoAlbumBean = dbManager.getPhotoAlbumBeanById(mId);
            for (int i = 0; i < deleteList.size(); i++) {
                File file = new File(deleteList.get(i));
                if (file.exists()) {
                    // The file is deleted only if present; a missing file still has its path
                    // removed from the album.
                    file.delete();
                }
                // The record is written once per path, so three checked paths update it three
                // times.
                photoAlbumBean.getPhotoPathList().remove(deleteList.get(i));
                dbManager.updatePhotoAlbumBean(photoAlbumBean);
            }
            mOnDeleteAndResume.onDelete();
        }
    }

    public void resume(String mId) {
        if (deleteList.size() > 0) {
            PhotoAlbumBean photoAlbumBean = dbManager.getPhotoAlbumBeanById(mId);
            List<String> pathList = photoAlbumBean.getPhotoPathList();
            for (int i = 0; i < deleteList.size(); i++) {
                // Each path is decrypted before it is dropped from the list; the record is written
                // once, after the loop.
                AESUtils3.decryptFile(mContext, deleteList.get(i));
                pathList.remove(deleteList.get(i));
            }
            photoAlbumBean.setPhotoPathList(pathList);
            dbManager.updatePhotoAlbumBean(photoAlbumBean);
            mOnDeleteAndResume.onResume();
        }
    }


    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_list, parent, false);
        return new MainViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, final int position) {
        Glide.with(mContext).load(new File(mPathList.get(position))).into(holder.iv_img);
        if (mIsShowCheckBox) {
            holder.checkbox.setVisibility(View.VISIBLE);
        } else {
            holder.checkbox.setVisibility(View.GONE);
        }
        // The box shows whether this path is checked; the listener, keyed by bind-time position,
        // then adds or removes that path from the checked set.
        holder.checkbox.setOnCheckedChangeListener(null);
        // With the old listener detached just above, this setChecked cannot add or remove the path
        // of the position this view held before.
        holder.checkbox.setChecked(deleteList.contains(mPathList.get(position)));
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    deleteList.add(mPathList.get(position));
                } else {
                    deleteList.remove(mPathList.get(position));
                }
            }
        });
        holder.iv_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound position is passed to the listener set through setOnClick, which must
                // be set before any image is tapped.
                mOnClick.onClick(position);
            }
        });
        // Any type other than "1" hides the play icon.
        if(mType.equals("1")){
            holder.iv_play.setVisibility(View.VISIBLE);
        }else {
            holder.iv_play.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mPathList.size();
    }

    public class MainViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_img;
        private CheckBox checkbox;
        private ImageView iv_play;

        public MainViewHolder(View itemView) {
            super(itemView);
            iv_img = itemView.findViewById(R.id.iv_img);
            checkbox = itemView.findViewById(R.id.checkbox);
            iv_play = itemView.findViewById(R.id.iv_play);
        }
    }
}
