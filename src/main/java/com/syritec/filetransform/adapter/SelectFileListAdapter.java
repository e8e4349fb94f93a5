/*
 * Shows FileBean records as selectable rows with a type icon, a name and a size in KB, and reports
 * a row tap through OnSelect with its position. Name and size depend on the file being present on
 * disk, while the icon depends only on the path. setOnSelect must be called before the first tap,
 * because mOnSelect starts null.
 */
package com.syritec.filetransform.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syritec.filetransform.R;
import com.syritec.filetransform.bean.FileBean;
import com.syritec.filetransform.utils.FileUtils;
import com.syritec.secretphoto.utils.ImageUtils;

import java.io.File;
import java.util.List;

public class SelectFileListAdapter extends RecyclerView.Adapter<SelectFileListAdapter.MainViewHolder> {

    private Context mContext;
    private List<FileBean> fileBeans;
    OnSelect mOnSelect = null;

    public SelectFileListAdapter(Context context, List<FileBean> fileBeanList){
        mContext = context;
        this.fileBeans = fileBeanList;
    }

    public void setOnSelect(OnSelect onSelect){
        this.mOnSelect = onSelect;
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MainViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final MainViewHolder holder, final int position) {

        // The checks run in order and the first match sets the icon. When none match, nothing is
        // loaded or cleared, so iv_img keeps whatever the reused view showed before.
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
        }

        // Name and size are written only when the file exists on disk. For a missing file both
        // views are emptied.
        if (fileBeans != null && fileBeans.size() > 0 && new File(fileBeans.get(position).getFilePath()).exists()){
            holder.tv_name.setText(new File(fileBeans.get(position).getFilePath()).getName());
            // FileUtils gives the size in KB units and a "KB" suffix is added here.
            holder.tv_size.setText(FileUtils.getFileOrFilesSize(fileBeans.get(position).getFilePath(), FileUtils.SIZETYPE_KB) + "KB");
        } else {
            holder.tv_name.setText("");
            holder.tv_size.setText("");
        }

        holder.rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured for this bind.
                mOnSelect.onSelect(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return fileBeans.size();
    }

    /**
     * Caches the row views from item_select_list so each bind reuses them.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder{

        private ImageView iv_img;
        private ImageView iv_more;
        private TextView tv_name;
        private TextView tv_size;
        private RelativeLayout rl_root;

        public MainViewHolder(View itemView) {
            super(itemView);
            iv_img = itemView.findViewById(R.id.iv_img);
            iv_more = itemView.findViewById(R.id.iv_more);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_size = itemView.findViewById(R.id.tv_size);
            rl_root = itemView.findViewById(R.id.rl_root);
        }
    }

    /**
     * Implemented by the host to learn which position the user picked.
     */
    public interface OnSelect{
        void onSelect(int position);
    }
}
