/*
 * Shows or hides the app's floating menu as a switch changes and stores the choice under
 * KEY_IS_OPEN_FLOAT. Turning it on calls showFloat on the owning fragment and saves true. Turning
 * it off dismisses the app float and saves false. Each change also sends an open or off report
 * event.
 */
package com.sm.applock.fragment;

import android.widget.CompoundButton;

import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.permission.PermissionUtils;
import com.syritec.filetransform.api.ApiUtils;
import com.syritec.secretphoto.utils.Contants;
import com.syritec.secretphoto.utils.SpUtil;

class FloatSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final MyFragment fragment;

    FloatSwitchListener(MyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Both branches run the same two steps, so the float is shown and the flag saved
            // whatever checkPermission returns.
            if (PermissionUtils.checkPermission(fragment.getActivity())) {
                fragment.showFloat();
                SpUtil.getInstance().putBoolean(Contants.KEY_IS_OPEN_FLOAT, true);
            } else {
                fragment.showFloat();
                SpUtil.getInstance().putBoolean(Contants.KEY_IS_OPEN_FLOAT, true);
            }
            ApiUtils.report(fragment.getActivity(), Contants.report_event_open_float_menu);
        } else {
            // The float is dismissed first, then false is stored, so the saved flag matches what
            // is on screen.
            EasyFloat.dismissAppFloat(fragment.getActivity());

            SpUtil.getInstance().putBoolean(Contants.KEY_IS_OPEN_FLOAT, false);
            ApiUtils.report(fragment.getActivity(), Contants.report_event_off_float_menu);
        }
    }

}
