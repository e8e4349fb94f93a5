/*
 * Shows each path's file name as a list row and reports a tapped row's position to one OnClick
 * listener.
 */
package com.syritec.secretphoto.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syritec.secretphoto.R;

import java.io.File;
import java.util.List;

public class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.MainViewHolder> {
    /**
     * Kept by reference, so the caller's list is the one displayed.
     */
    private List<String> mFilePaths;
    /**
     * Must be set through setOnClick before any row is tapped, since row clicks call it directly.
     */
    OnClick mOnClick = null;

    public FilesAdapter(List<String> filePaths) {
        mFilePaths = filePaths;
    }

    public interface OnClick {
        public void onClick(int pos);
    }

    public void setOnClick(OnClick onClick) {
        mOnClick = onClick;
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_files_list, parent, false);
        return new MainViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, final int position) {
       // Only the last path segment is shown.
       File file = new File(mFilePaths.get(position));
          holder.tv_name.setText(file.getName());
        holder.rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time; the caller uses it to index its
                // own path list.
                mOnClick.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFilePaths.size();
    }

    public class MainViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_root;
        private TextView tv_name;

        public MainViewHolder(View itemView) {
            super(itemView);
            tv_name=  itemView.findViewById(R.id.tv_name);
            rl_root=  itemView.findViewById(R.id.rl_root);
        }
    }
}
