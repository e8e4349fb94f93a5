/*
 * Callback that EasyFloat runs with the floating view. It wires the logo image to a click listener
 * that holds this invoker, so the click handler can reach the fragment.
 */
package com.sm.applock.fragment;

import android.view.View;
import android.widget.ImageView;

import com.lzf.easyfloat.interfaces.OnInvokeView;

class FloatViewInvoker implements OnInvokeView {

    final MyFragment fragment;

    FloatViewInvoker(MyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void invoke(View view) {
        ImageView iv_logo = view.findViewById(android.support.v4.R.id.line1);
        iv_logo.setOnClickListener(new FloatViewClickListener(this));
    }

}
