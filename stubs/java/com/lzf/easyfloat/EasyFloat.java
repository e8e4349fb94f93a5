/*
 * Adds the float as a plain child of the decor view with no touch handling, so it cannot be
 * dragged, unlike EasyFloat, whose floats are draggable by default.
 */
package com.lzf.easyfloat;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lzf.easyfloat.interfaces.OnInvokeView;

/**
 * Stand-in for EasyFloat (not served): an in-app floating view laid over the activity's decor
 * view, at the right edge, one per activity.
 */
public class EasyFloat {
    private static final String FLOAT_TAG = "com.lzf.easyfloat.app_float";

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static void dismissAppFloat(Activity activity) {
        if (activity == null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View floatView = decor.findViewWithTag(FLOAT_TAG);
        if (floatView != null) {
            decor.removeView(floatView);
        }
    }

    public static class Builder {
        private final Activity activity;
        private int layoutId;
        private OnInvokeView invokeView;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setLayout(int layoutId, OnInvokeView invokeView) {
            this.layoutId = layoutId;
            this.invokeView = invokeView;
            return this;
        }

        public void show() {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            if (decor.findViewWithTag(FLOAT_TAG) != null) {
                return;
            }
            View view = LayoutInflater.from(activity).inflate(layoutId, decor, false);
            view.setTag(FLOAT_TAG);
            if (invokeView != null) {
                invokeView.invoke(view);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.END | Gravity.CENTER_VERTICAL);
            decor.addView(view, params);
        }
    }
}
