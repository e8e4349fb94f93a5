/*
 * Lists PhotoAlbumBean albums. Each row shows the album name, a photo or video count, and a cover
 * taken from the album's first path. An options panel, ll_opt, opens and closes from iv_right,
 * which also sends a usage report chosen by album type. Edit, delete and row taps go to OnClick by
 * position, and mIsOff decides whether each bind forces the panel closed. setOnClick must be
 * called before taps on edit, delete or the row, because mOnClick starts null.
 */
package com.syritec.filetransform.adapter;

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
import com.syritec.filetransform.R;
import com.syritec.filetransform.api.ApiUtils;
import com.syritec.secretphoto.bean.PhotoAlbumBean;
import com.syritec.filetransform.utils.Contants;

import java.io.File;
import java.util.List;

public class PhotoAlbumListAdapter extends RecyclerView.Adapter<PhotoAlbumListAdapter.MainViewHolder> {

    private List<PhotoAlbumBean> mPhotoAlbumBeans;
    private Context mContext;
    OnClick mOnClick = null;
    // Starts true, so a reused row never shows another album's open menu.
    private boolean mIsOff = true;

    public PhotoAlbumListAdapter(Context context, List<PhotoAlbumBean> photoAlbumBeans){
        mPhotoAlbumBeans = photoAlbumBeans;
        this.mContext = context;
    }

    public void setOnClick(OnClick onClick){
        this.mOnClick = onClick;
    }

    public void setOptOff(boolean isOff){
        // Passing false stops bind from hiding ll_opt, so a recycled view keeps the panel state it
        // was left in.
        mIsOff = isOff;
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MainViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_album_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final MainViewHolder holder, final int position) {
        // Fetched once and declared final so the iv_right listener below can read this album's
        // type.
        final PhotoAlbumBean photoAlbumBean = mPhotoAlbumBeans.get(position);
        holder.tv_name.setText(photoAlbumBean.getName());

        // A null or empty path list goes to the else branch, which shows a count of 0 and the
        // img_cover placeholder.
        if (photoAlbumBean.getPhotoPathList() != null && photoAlbumBean.getPhotoPathList().size() > 0){
            // Type "0" labels the count as 照片 and any other type as 视频, followed by 数量: and the
            // size. Three paths of type "0" give "照片数量:3". getType() must not be null, because
            // equals is called on it.
            holder.tv_info.setText((photoAlbumBean.getType().equals("0") ? "照片" : "视频") + "数量:" + photoAlbumBean.getPhotoPathList().size());
            // The first path in the list is the cover and is loaded as a File.
            Glide.with(mContext).load(new File(photoAlbumBean.getPhotoPathList().get(0))).into(holder.iv_img);
        } else {
            holder.tv_info.setText((photoAlbumBean.getType().equals("0") ? "照片" : "视频") + "数量:0");
            Glide.with(mContext).load(R.drawable.img_cover).into(holder.iv_img);
        }

        holder.iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles this row's panel only; other rows are not changed.
                if (holder.ll_opt.getVisibility() == View.GONE){
                    holder.ll_opt.setVisibility(View.VISIBLE);
                } else {
                    holder.ll_opt.setVisibility(View.GONE);
                }

                // Uses the same type "0" test as the label. Photo albums send one report constant
                // and every other type sends the other.
                if (photoAlbumBean.getType().equals("0")){
                    ApiUtils.report(mContext, Contants.report_event_button_more_photoalbum);
                } else {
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
                mOnClick.onClickDelete(position);
            }
        });
        holder.rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClick.onClick(position);
            }
        });

        // Bind only ever hides the panel here. The panel becomes visible only through the iv_right
        // toggle.
        if (mIsOff){
            holder.ll_opt.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mPhotoAlbumBeans.size();
    }

    /**
     * Caches the row views from item_photo_album_list so each bind reuses them.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder{

        private ImageView iv_img;
        private TextView tv_name;
        private TextView tv_info;
        private ImageView iv_right;
        private RelativeLayout rl_root;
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

    /**
     * Implemented by the host. Each method receives the adapter position of the row.
     */
    public interface OnClick{
        void onClickEdit(int position);

        void onClickDelete(int position);

        void onClickMore(int position);

        void onClick(int position);
    }

    public interface OnLongClick{
        void onLongClick(int position);
    }

}
