/*
 * Handles a tap on the floating menu's logo by starting SplashActivity from the application
 * context. It then sends a click report, reaching the activity through the invoker's fragment.
 */
package com.sm.applock.fragment;

import android.content.Intent;
import android.view.View;

import com.sm.applock.LockApplication;
import com.sm.applock.SplashActivity;
import com.syritec.filetransform.api.ApiUtils;
import com.syritec.secretphoto.utils.Contants;

class FloatViewClickListener implements View.OnClickListener {

    final FloatViewInvoker invoker;

    FloatViewClickListener(FloatViewInvoker invoker) {
        this.invoker = invoker;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(LockApplication.getInstance(), SplashActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as the application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LockApplication.getInstance().startActivity(intent);

        ApiUtils.report(invoker.fragment.getActivity(), Contants.report_event_click_float_menu);
    }
}
