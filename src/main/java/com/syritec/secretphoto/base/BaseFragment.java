/*
 * Base fragment that inflates a subclass layout and keeps the root view for typed lookups. It also
 * drops any EventBus registration when that view is torn down.
 */
package com.syritec.secretphoto.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;

/**
 * 基类：加载 getContentViewId 的布局并交给 init。
 */
public abstract class BaseFragment extends Fragment {

    private View rootView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getContentViewId(), container, false);
        init(rootView);
        return rootView;
    }

    /**
     * init runs again with a new view, so a fragment that registered there leaves the bus here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The check keeps unregister from being called on a fragment that never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Casts to whatever view type the caller assigns to, so a wrong type fails with
     * ClassCastException at the call site. rootView is null before onCreateView, so calls must
     * come from init or later.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        return (T) rootView.findViewById(id);
    }

    protected abstract int getContentViewId();

    protected abstract void init(View rootView);
}
