/*
 * Lists the user-installed apps, those whose isSysApp is false, from a set of lock entries in a
 * three-column grid. newInstance puts the full list into the arguments. init filters it, hands the
 * result to MainAdapter, sends a report and subscribes to EventBus. On the string event
 * "has_access_permission", update reloads every entry from CommLockInfoManager, applies the same
 * filter and refreshes the grid. Unlike the system-app grid, it leaves the home-screen widget
 * alone.
 */
package com.sm.applock.fragment;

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
import com.syritec.secretphoto.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserAppFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    private MainAdapter mMainAdapter;
    private List<CommLockInfo> list;
    private List<CommLockInfo> data;

    public static UserAppFragment newInstance(List<CommLockInfo> list) {
        UserAppFragment userAppFragment = new UserAppFragment();
        Bundle bundle = new Bundle();
        // The caller must pass an ArrayList; any other List implementation makes this cast throw
        // ClassCastException.
        bundle.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) list);
        userAppFragment.setArguments(bundle);
        return userAppFragment;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_video;
    }

    @Override
    protected void init(View rootView) {
        mRecyclerView = findViewById(android.support.v4.R.id.right_icon);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // getArguments() is null unless the fragment came from newInstance, so building it any
        // other way fails here.
        data = getArguments().getParcelableArrayList("data");
        mMainAdapter = new MainAdapter(getContext(), getActivity());
        mRecyclerView.setAdapter(mMainAdapter);
        list = new ArrayList<>();

        // Null or empty input and null elements are skipped, which leaves an empty grid rather
        // than a crash.
        if (data != null && data.size() > 0) {
            for (CommLockInfo commLockInfo : data) {
                if (commLockInfo != null) {
                    if (!commLockInfo.isSysApp()) {
                        list.add(commLockInfo);
                    }
                }
            }
        }

        mMainAdapter.setLockInfos(list);
        ApiUtils.report(getContext(), Contants.report_event_main_third_app);
        // Subscribes only once the adapter exists, since update uses mMainAdapter.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void update(String str) {
        // Strings other than "has_access_permission" cause no reload.
        if (str.equals("has_access_permission")) {
            List<CommLockInfo> commLockInfos = new ArrayList<>();
            CommLockInfoManager mLockInfoManager = new CommLockInfoManager(getActivity());
            // This local variable hides the list field, so the field is not updated here.
            List<CommLockInfo> list = mLockInfoManager.getAllCommLockInfos();
            if (list != null && list.size() > 0) {
                for (CommLockInfo commLockInfo : list) {
                    if (commLockInfo != null) {
                        if (!commLockInfo.isSysApp()) {
                            commLockInfos.add(commLockInfo);
                        }
                    }
                }
            }
            mMainAdapter.setLockInfos(commLockInfos);
            mMainAdapter.notifyDataSetChanged();
        }
    }

}
