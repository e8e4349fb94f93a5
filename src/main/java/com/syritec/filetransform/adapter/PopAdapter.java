/*
 * Lists FileBean records by file name only and passes a row tap to OnClick with that row's
 * position. The list is kept by reference, so the host's changes to it appear once the adapter is
 * notified.
 */
package com.syritec.filetransform.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syritec.filetransform.R;
import com.syritec.filetransform.bean.FileBean;

import java.io.File;
import java.util.List;

public class PopAdapter extends RecyclerView.Adapter<PopAdapter.MainViewHolder> {

    private List<FileBean> mFileBeans;
    OnClick mOnClick = null;

    public PopAdapter(List<FileBean> fileBeans){
        mFileBeans = fileBeans;
    }

    public void setOnClick(OnClick onClick){
        this.mOnClick = onClick;
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MainViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pop_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final MainViewHolder holder,final int position) {
        // Shows only the name part of the bean's path, so "/storage/x/report.docx" becomes
        // "report.docx".
        holder.tv_name.setText(new File(mFileBeans.get(position).getFilePath()).getName());

        holder.rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnClick must be called before the first tap, because mOnClick starts null.
                // The position used is the one captured at bind time.
                mOnClick.onClick(position);
            }
        });

    }

    public interface OnClick{
        void onClick(int position);
    }

    @Override
    public int getItemCount() {
        // The count is read live from the shared list on each call.
        return mFileBeans.size();
    }

    public class MainViewHolder extends RecyclerView.ViewHolder{

        private TextView tv_name;
        private RelativeLayout rl_root;

        public MainViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            rl_root = itemView.findViewById(R.id.rl_root);
        }
    }

}
