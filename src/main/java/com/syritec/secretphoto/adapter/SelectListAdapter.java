/*
 * Each bind reads the check state from mChecked instead of keeping it in the holder, so recycled
 * rows show the current selection. OnSelect decides whether a path joins or leaves mChecked, and
 * the adapter only compares the result afterwards.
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
import com.syritec.secretphoto.utils.ImageUtils;

import java.io.File;
import java.util.List;

/**
 * Grid of the files in the chosen DCIM folder. Checking a box (or tapping the picture) reports the
 * path through OnSelect, and the box then shows whether the screen's selection took it; videos get a
 * play overlay.
 */
public class SelectListAdapter extends RecyclerView.Adapter<SelectListAdapter.MainViewHolder> {
    private List<File> mFiles;
    private Context mContext;
    private OnSelect mOnSelect = null;
    /**
     * The screen's selected paths, so a row shows the selection, also after a refused pick.
     */
    private List<String> mChecked;

    /**
     * checked is stored as given and read on every bind, so changes the caller makes to that list
     * show on the next bind.
     */
    public SelectListAdapter(Context context, List<File> files, List<String> checked) {
        mContext = context;
        mFiles = files;
        mChecked = checked;
    }

    public interface OnSelect {
        void onSelect(String path, boolean isAdd);
    }

    public void setOnSelect(OnSelect onSelect) {
        mOnSelect = onSelect;
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_list, parent, false);
        return new MainViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MainViewHolder holder, int position) {
        final String path = mFiles.get(position).getAbsolutePath();
        Glide.with(mContext).load(new File(path)).into(holder.iv_img);
        holder.iv_play.setVisibility(ImageUtils.isVideo(path) ? View.VISIBLE : View.GONE);
        holder.checkbox.setVisibility(View.VISIBLE);
        // The listener is cleared first because a recycled holder still carries the listener for
        // its previous path. Otherwise setChecked would report a change for the wrong file.
        holder.checkbox.setOnCheckedChangeListener(null);
        holder.checkbox.setChecked(mChecked.contains(path));
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mOnSelect != null) {
                    mOnSelect.onSelect(path, isChecked);
                }
                // If the selection did not follow the box, for example a pick the screen refused,
                // the row is rebound and the box returns to mChecked's state. The rebind clears
                // the listener first, so no second callback fires. With no OnSelect set, every
                // toggle is undone this way.
                if (mChecked.contains(path) != isChecked) {
                    notifyItemChanged(holder.getAdapterPosition());
                }
            }
        });
        holder.iv_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling fires the checkbox listener, so a tap on the picture goes through the
                // same selection path.
                holder.checkbox.toggle();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFiles.size();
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
