/*
 * Shows FileBean records as rows with a type icon and the file name, and a tap on the delete icon
 * reports that row's position through OnClick. For image paths the icon is the image file itself;
 * the other matched types use a fixed drawable each. setOnClick must be called before the first
 * tap, because mOnClick starts null.
 */
package com.syritec.filetransform.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syritec.filetransform.R;
import com.syritec.filetransform.bean.FileBean;
import com.syritec.secretphoto.utils.ImageUtils;

import java.io.File;
import java.util.List;

public class TransformListAdapter extends RecyclerView.Adapter<TransformListAdapter.MainViewHolder> {

    private Context mContext;
    private List<FileBean> fileBeans;
    OnClick mOnClick = null;
    private String mType;

    /**
     * The list is held by reference, so getItemCount follows the host's later changes to it.
     */
    public TransformListAdapter(Context context, List<FileBean> fileBeans, String type){
        this.mContext = context;
        this.fileBeans = fileBeans;
        this.mType = type;
    }

    public void setOnClick(OnClick onClick){
        this.mOnClick = onClick;
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MainViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transtorm_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final MainViewHolder holder, final int position) {

        // Checks run in order and the first match sets the icon. An image path loads the file
        // itself, other types use a fixed drawable, and an unmatched path clears iv_img.
        if (ImageUtils.isImage(fileBeans.get(position).getFilePath())){
            Glide.with(mContext).load(fileBeans.get(position).getFilePath()).into(holder.iv_img);
        } else if (ImageUtils.isWord(fileBeans.get(position).getFilePath())){
            Glide.with(mContext).load(R.drawable.word).into(holder.iv_img);
        } else if (ImageUtils.isExcel(fileBeans.get(position).getFilePath())){
            Glide.with(mContext).load(R.drawable.excel).into(holder.iv_img);
        } else if (ImageUtils.isPPt(fileBeans.get(position).getFilePath())){
            Glide.with(mContext).load(R.drawable.ppt).into(holder.iv_img);
        } else if (ImageUtils.isPDF(fileBeans.get(position).getFilePath())){
            Glide.with(mContext).load(R.drawable.icon_pdf).into(holder.iv_img);
        } else {
            Glide.clear(holder.iv_img);
        }

        // Only the final path segment is shown, so "/sdcard/in/scan.jpg" shows "scan.jpg".
        holder.tv_name.setText(new File(fileBeans.get(position).getFilePath()).getName());

        // Only iv_delete gets a listener, so taps elsewhere on the row are not reported.
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the position captured at this bind.
                mOnClick.onClick(position);
            }
        });

    }

    public interface OnClick{
        void onClick(int position);
    }

    @Override
    public int getItemCount() {
        return fileBeans.size();
    }

    /**
     * Caches the row views from item_transtorm_list so each bind reuses them.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder{

        private ImageView iv_img;
        private TextView tv_name;
        private ImageView iv_delete;

        public MainViewHolder(View itemView) {
            super(itemView);
            iv_img = itemView.findViewById(R.id.iv_img);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_delete = itemView.findViewById(R.id.iv_delete);
        }
    }
}
