/*
 * Binds each album to a row showing its name, a photo or video count chosen by type "0", and a
 * Glide cover. The cover is the first stored path, or a default drawable for an empty album. A
 * more-button flips the row's options panel and reports a type-specific event. Edit, delete and
 * row taps forward the bound position to one OnClick listener. setOptOff decides whether each bind
 * also hides the panel.
 */
package com.syritec.secretphoto.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syritec.secretphoto.R;
import com.syritec.filetransform.api.ApiUtils;
import com.syritec.secretphoto.bean.PhotoAlbumBean;
import com.syritec.secretphoto.utils.Contants;

import java.io.File;
import java.util.List;

public class PhotoAlbumListAdapter extends RecyclerView.Adapter<PhotoAlbumListAdapter.MainViewHolder> {
    private List<PhotoAlbumBean> mPhotoAlbumBeans;
    /**
     * Must be set through setOnClick before rows are tapped; edit, delete and row taps call it
     * directly.
     */
    OnClick mOnClick = null;
    private Context mContext;
    /**
     * When true, every bind hides the options panel. It starts true, so a reused row never shows
     * another album's open panel.
     */
    private boolean mIsOff = true;

    public PhotoAlbumListAdapter(Context context, List<PhotoAlbumBean> photoAlbumBeans) {
        mPhotoAlbumBeans = photoAlbumBeans;
        mContext = context;
    }

    public interface OnClick {
        public void onClick(int pos);

        public void onClickDelete(int pos);

        public void onClickEdit(int pos);

        public void onClickMore(int pos);
    }

    public void setOnClick(OnClick onClick) {
        mOnClick = onClick;
    }

    public interface OnLongClick {
        public void onLongClick(int pos);
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_album_list, parent, false);
        return new MainViewHolder(view);
    }


    /**
     * With false, binding leaves the panel as it is, so a recycled row keeps whatever visibility
     * it last had.
     */
    public void setOptOff(boolean off) {
        mIsOff = off;
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, final int position) {
        PhotoAlbumBean photoAlbumBean = mPhotoAlbumBeans.get(position);
        holder.tv_name.setText(photoAlbumBean.getName());
        if (photoAlbumBean.getPhotoPathList() != null && photoAlbumBean.getPhotoPathList().size() > 0) {
            // Any type other than "0" is labelled as video; the count is the size of the stored
            // path list.
            holder.tv_info.setText((photoAlbumBean.getType().equals("0") ? "照片" : "视频") + "数量:" + photoAlbumBean.getPhotoPathList().size());
            // The album's first stored path serves as its cover image.
            Glide.with(mContext).load(new File(photoAlbumBean.getPhotoPathList().get(0))).into(holder.iv_img);
        } else {
            holder.tv_info.setText((photoAlbumBean.getType().equals("0") ? "照片" : "视频") + "数量:0");
            Glide.with(mContext).load(R.drawable.img_cover).into(holder.iv_img);
        }

        // Listeners are set again on every bind, so a recycled holder acts on the album it now
        // shows.
        holder.iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles only this row's panel, without touching the adapter flag or other rows.
                if (holder.ll_opt.getVisibility() == View.GONE) {
                    holder.ll_opt.setVisibility(View.VISIBLE);
                } else {
                    holder.ll_opt.setVisibility(View.GONE);
                }
                if(photoAlbumBean.getType().equals("0")){
                    ApiUtils.report(mContext,Contants.report_event_button_more_photoalbum);
                }else {
                    ApiUtils.report(mContext, Contants.report_event_button_more_videoalbum);
                }
            }
        });

        holder.tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClick.onClickEdit(position);
            }
        });
        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit and delete only hand the bound position to the listener; this adapter never
                // changes its list itself.
                mOnClick.onClickDelete(position);
            }
        });

        holder.rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClick.onClick(position);
            }
        });


        // Runs after the listeners are attached, at the end of every bind. Example: with the flag
        // true, a panel opened on row 0 is hidden again once that row is rebound by scrolling or a
        // notify.
        if (mIsOff) {
            holder.ll_opt.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return mPhotoAlbumBeans.size();
    }


    public class MainViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_root;
        private ImageView iv_img;
        private TextView tv_name;
        private TextView tv_info;
        private ImageView iv_right;
        private LinearLayout ll_opt;
        private TextView tv_edit;
        private TextView tv_delete;

        public MainViewHolder(View itemView) {
            super(itemView);
            iv_img = itemView.findViewById(R.id.iv_img);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_info = itemView.findViewById(R.id.tv_info);
            iv_right = itemView.findViewById(R.id.iv_right);
            rl_root = itemView.findViewById(R.id.rl_root);
            ll_opt = itemView.findViewById(R.id.ll_opt);
            tv_edit = itemView.findViewById(R.id.tv_edit);
            tv_delete = itemView.findViewById(R.id.tv_delete);
        }
    }
}
