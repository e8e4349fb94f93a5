/*
 * Shows a list of file path strings as rows that hold only the file name, and reports a row tap to
 * OnClick with its position. setOnClick must be called first, because mOnClick starts null and is
 * called without a check.
 */
package com.syritec.filetransform.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syritec.filetransform.R;

import java.io.File;
import java.util.List;

public class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.MainViewHolder> {

    OnClick mOnClick = null;
    private List<String> mFilePaths;

    public FilesAdapter(List<String> filePaths){
        // The list is kept by reference, not copied, so later changes the host makes to it are
        // what getItemCount sees.
        mFilePaths = filePaths;
    }

    public void setOnClick(OnClick onClick){
        this.mOnClick = onClick;
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MainViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_files_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final MainViewHolder holder,final int position) {

        // getName keeps only the part after the last separator, so "/sdcard/out/a.txt" shows
        // "a.txt".
        holder.tv_name.setText(new File(mFilePaths.get(position)).getName());

        holder.rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when this row was bound.
                mOnClick.onClick(position);
            }
        });

    }

    public interface OnClick{
        void onClick(int position);
    }

    @Override
    public int getItemCount() {
        return mFilePaths.size();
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
