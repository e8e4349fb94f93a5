/*
 * Binds CommLockInfo rows to grid cells that show the icon, name and lock checkbox. A tap on a
 * cell checks usage access first. With access, it toggles the lock column through
 * CommLockInfoManager, reads the stored value back into the row and refreshes the list. Without
 * access, it shows DialogPermission, whose button stores the package and opens the usage access
 * settings screen.
 */
package com.sm.applock.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sm.applock.bean.CommLockInfo;
import com.sm.applock.db.CommLockInfoManager;
import com.sm.applock.view.DialogPermission;
import com.syritec.secretphoto.R;
import com.syritec.secretphoto.utils.LockUtil;
import com.syritec.secretphoto.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用宫格：图标、名称、加锁开关。点击切换加锁；没有使用情况访问权限时先弹权限说明，
 * 该应用记在 pkg_lock_after_has_permisson，授权回来后再加锁。
 */
public class MainAdapter extends RecyclerView.Adapter<MainAdapter.MainViewHolder> {

    private final Context mContext;
    private final Activity mActivity;
    private final PackageManager packageManager;
    private final CommLockInfoManager mLockInfoManager;
    /**
     * Replaced by setLockInfos, which keeps the caller's list as given rather than a copy.
     */
    private List<CommLockInfo> mLockInfos = new ArrayList<>();

    public MainAdapter(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
        packageManager = context.getPackageManager();
        mLockInfoManager = new CommLockInfoManager(context);
    }

    public void setLockInfos(List<CommLockInfo> lockInfos) {
        // The adapter shows the caller's list itself, so later changes to that list need another
        // notify call.
        mLockInfos = lockInfos;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_main_list, parent, false);
        return new MainViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MainViewHolder holder, int position) {
        final CommLockInfo lockInfo = mLockInfos.get(position);
        holder.mAppName.setText(lockInfo.getAppName());
        // The checkbox only shows the state; taps are handled on the whole item view.
        holder.mSwitch.setChecked(lockInfo.isLocked());
        try {
            // A package that is no longer installed throws NameNotFoundException; the icon is
            // cleared so a recycled view does not keep the previous app's icon.
            holder.mAppIcon.setImageDrawable(packageManager.getApplicationIcon(lockInfo.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            holder.mAppIcon.setImageDrawable(null);
        }
        // A new listener on each bind captures this row's lockInfo, so a recycled view toggles the
        // app it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeItemLockStatus(lockInfo);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Tolerates null, since setLockInfos accepts any list, null included.
        return mLockInfos == null ? 0 : mLockInfos.size();
    }

    private void changeItemLockStatus(final CommLockInfo info) {
        // Checked on every tap, so granting access in settings takes effect on the next tap.
        if (!LockUtil.isStatAccessPermissionSet(mContext)) {
            DialogPermission dialog = new DialogPermission(mActivity);
            dialog.show();
            dialog.setOnClickListener(new DialogPermission.onClickListener() {
                @Override
                public void onClick() {
                    // Only one pending package is kept; a later tap before access is granted
                    // replaces it.
                    SpUtil.getInstance().putString("pkg_lock_after_has_permisson", info.getPackageName());
                    mActivity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                }
            });
            return;
        }
        // 切换用户的加锁选择（unlockCommApplication 只解锁这一次）
        mLockInfoManager.updateLockStatus(info.getPackageName());
        // Read back from the database instead of negating the flag, so the row matches what was
        // stored. Example: for a package missing from the table, the update changes no row, the
        // read returns false, and the checkbox shows unlocked.
        info.setLocked(mLockInfoManager.isLockedPackageName(info.getPackageName()));
        // Refreshes every row, although only this one changed.
        notifyDataSetChanged();
    }

    static class MainViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mAppIcon;
        private final TextView mAppName;
        private final CheckBox mSwitch;

        MainViewHolder(View itemView) {
            super(itemView);
            mAppIcon = itemView.findViewById(R.id.iv_app_icon);
            mAppName = itemView.findViewById(R.id.tv_app_name);
            mSwitch = itemView.findViewById(R.id.cb_app_lock);
        }
    }
}
