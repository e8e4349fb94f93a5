/*
 * Lists apps in a RecyclerView with a checkbox that shows and sets each app's add-widget flag.
 * Binding fills the name, icon and checkbox from a CommLockInfo. A tap writes the new checkbox
 * state to that object and through CommLockInfoManager.addWidgetCommApplication, then rebinds the
 * row. The caller passes the list by reference, so WidgetActivity, which passes its own list, sees
 * the changed flags when it checks for a selection.
 */
package com.sm.applock.widget;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.R;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sm.applock.bean.CommLockInfo;
import com.sm.applock.db.CommLockInfoManager;

import java.util.List;

public class MyWidghtApdater extends RecyclerView.Adapter<MyWidghtApdater.MyWidgetHolder> {
    private Context mContext;
    private List<CommLockInfo> mLockInfos;
    private CommLockInfoManager mLockInfoManager;
    private int mAppWidgetId;
    private PackageManager packageManager;

    /**
     * Replaces the backing list by reference and redraws every row.
     */
    public void setLockInfos(List<CommLockInfo> commLockInfos) {
        this.mLockInfos = commLockInfos;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list, so that list must not be null; a null list from the constructor
     * or from setLockInfos would throw here.
     */
    public void addUpdate(CommLockInfo commLockInfo) {
        mLockInfos.add(commLockInfo);
        notifyDataSetChanged();
    }


    public MyWidghtApdater(Context context, List<CommLockInfo> lockInfos, int mAppWidgetId) {
        mContext = context;
        mLockInfos = lockInfos;
        this.mAppWidgetId = mAppWidgetId;
        packageManager = mContext.getPackageManager();
        mLockInfoManager = new CommLockInfoManager(mContext);
    }

    @NonNull
    @Override
    public MyWidgetHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // This R is the support library's resource class, while the holder looks up its ids in
        // com.syritec.secretphoto.R.
        final View view = View.inflate(mContext, R.layout.notification_template_part_time, null);
        return new MyWidgetHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyWidgetHolder holder, final int position) {
        final CommLockInfo lockInfo = mLockInfos.get(position);
        initData(holder.mAppName, holder.mCheckBox, holder.mAppIcon, lockInfo);
        // Holders are recycled, so each bind replaces the listener, which captures that bind's
        // lockInfo and position.
        holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeItemLockStatus(holder.mCheckBox, lockInfo, position);
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mLockInfos == null ? 0 : mLockInfos.size();
    }

    class MyWidgetHolder extends RecyclerView.ViewHolder {
        private ImageView mAppIcon;
        private TextView mAppName;
        private CheckBox mCheckBox;

        public MyWidgetHolder(View itemView) {
            super(itemView);
            mAppIcon = itemView.findViewById(com.syritec.secretphoto.R.id.app_icon);
            mAppName = itemView.findViewById(com.syritec.secretphoto.R.id.appdownloader_desc);
            mCheckBox = itemView.findViewById(com.syritec.secretphoto.R.id.top);
        }
    }

    private void initData(TextView tvAppName, CheckBox checkBox, ImageView mAppIcon, CommLockInfo lockInfo) {
        Log.i("applocktest", lockInfo.getPackageName() + "    " + lockInfo.isLocked() + "   mainadapter");
        tvAppName.setText(lockInfo.getAppName());
        // The checkbox shows the add-widget flag; the lock state is only logged.
        checkBox.setChecked(lockInfo.isAddWidget());
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(lockInfo.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
            Drawable drawable = packageManager.getApplicationIcon(applicationInfo);
            mAppIcon.setImageDrawable(drawable);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, the icon view keeps whatever image it already had.
            e.printStackTrace();
        }

    }

    /**
     * The CheckBox has already toggled when its click listener runs, so isChecked gives the new
     * state. Both branches store that value, and only the add-widget flag changes, not the lock
     * state.
     */
    public void changeItemLockStatus(CheckBox checkBox, CommLockInfo info, int position) {
        if (checkBox.isChecked()) {
            info.setAddWidget(true);
            mLockInfoManager.addWidgetCommApplication(info.getPackageName(), checkBox.isChecked());
        } else {
            info.setAddWidget(false);
            mLockInfoManager.addWidgetCommApplication(info.getPackageName(), checkBox.isChecked());
        }
        notifyItemChanged(position);
    }

}
