package com.lzf.easyfloat.interfaces;

import android.view.View;

/**
 * Stand-in for EasyFloat (not served): called with the float's inflated root view so the caller
 * can bind its children.
 */
public interface OnInvokeView {
    void invoke(View view);
}
