/*
 * Lists the system apps from a set of lock entries in a three-column grid. newInstance stores the
 * full list in the fragment's arguments. init keeps only entries whose isSysApp is true, gives
 * them to MainAdapter, sends a report and subscribes to EventBus. When the string event
 * "has_access_permission" arrives, update reloads every entry from CommLockInfoManager, filters
 * and refreshes the grid the same way, then updates the shared widget list and tells the
 * home-screen widgets to reload.
 */
package com.sm.applock.fragment;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sm.applock.adapter.MainAdapter;
import com.syritec.filetransform.api.ApiUtils;
import com.syritec.secretphoto.base.BaseFragment;
import com.sm.applock.bean.CommLockInfo;
import com.sm.applock.db.CommLockInfoManager;
import com.syritec.secretphoto.utils.Contants;
import com.syritec.secretphoto.utils.SpUtil;
import com.sm.applock.widget.MyRemoteViewsFactory;
import com.sm.applock.widget.WidgetProvider;
import com.syritec.secretphoto.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SysAppFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    private MainAdapter mMainAdapter;
    private List<CommLockInfo> list;
    private List<CommLockInfo> data;

    public static SysAppFragment newInstance(List<CommLockInfo> list) {
        SysAppFragment sysAppFragment = new SysAppFragment();
        Bundle bundle = new Bundle();
        // The cast requires the caller to pass an ArrayList; any other List type makes it throw
        // ClassCastException.
        bundle.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) list);
        sysAppFragment.setArguments(bundle);
        return sysAppFragment;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_video;
    }

    @Override
    protected void init(View rootView) {
        mRecyclerView = findViewById(android.support.v4.R.id.right_icon);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Depends on the fragment having been built by newInstance; without arguments
        // getArguments() returns null and this line throws.
        data = getArguments().getParcelableArrayList("data");
        mMainAdapter = new MainAdapter(getContext(), getActivity());
        mRecyclerView.setAdapter(mMainAdapter);
        list = new ArrayList<>();

        // A null or empty list and null elements are skipped, so the adapter then receives an
        // empty list rather than null.
        if (data != null && data.size() > 0) {
            for (CommLockInfo commLockInfo : data) {
                if (commLockInfo != null) {
                    if (commLockInfo.isSysApp()) {
                        list.add(commLockInfo);
                    }
                }
            }
        }

        mMainAdapter.setLockInfos(list);
        ApiUtils.report(getContext(), Contants.report_event_main_sys_app);

        // Registration comes after mMainAdapter is set, because update writes to the adapter as
        // soon as an event is delivered.
        EventBus.getDefault().register(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void update(String str) {
        // Any other string posted on the bus is ignored.
        if (str.equals("has_access_permission")) {
            List<CommLockInfo> commLockInfos = new ArrayList<>();
            CommLockInfoManager mLockInfoManager = new CommLockInfoManager(getActivity());
            // This local list hides the field of the same name, so the field keeps only the filter
            // made in init.
            List<CommLockInfo> list = mLockInfoManager.getAllCommLockInfos();
            if (list != null && list.size() > 0) {
                for (CommLockInfo commLockInfo : list) {
                    if (commLockInfo != null) {
                        if (commLockInfo.isSysApp()) {
                            commLockInfos.add(commLockInfo);
                        }
                    }
                }
            }
            mMainAdapter.setLockInfos(commLockInfos);
            mMainAdapter.notifyDataSetChanged();

            AppWidgetManager mgr = AppWidgetManager.getInstance(getActivity());
            ComponentName cn = new ComponentName(getActivity(), WidgetProvider.class);
            // Walks the static list shared with MyRemoteViewsFactory. Only the entry whose package
            // equals the saved "pkg_lock_after_has_permisson" value gets both setSetUnLock and
            // setLocked set to true. The others are left as they are.
            for (int i = 0; i < MyRemoteViewsFactory.commLockInfos.size(); i++) {
                if (MyRemoteViewsFactory.commLockInfos.get(i).getPackageName().equals(SpUtil.getInstance().getString("pkg_lock_after_has_permisson"))) {
                    MyRemoteViewsFactory.commLockInfos.get(i).setSetUnLock(true);
                    MyRemoteViewsFactory.commLockInfos.get(i).setLocked(true);
                }
            }
            // Notifies every widget instance of WidgetProvider that the collection view useLogo
            // changed, so the widgets reload their items from the factory.
            mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), com.syritec.filetransform.R.id.useLogo);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Redraws the grid each time the fragment comes back, so lock state changed elsewhere
        // shows up.
        mMainAdapter.notifyDataSetChanged();
    }
}
