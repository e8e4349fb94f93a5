/*
 * Connects LockPatternView to screen code once it is set as the view's OnPatternListener. It
 * switches the view back to Correct colors whenever a new gesture begins and forwards each
 * finished pattern to the onPatternListener. A finished pattern is dropped when no
 * onPatternListener is set.
 */
package com.sm.applock.view;

import java.util.List;

/**
 * 包住 LockPatternView：新图案开始时恢复正常颜色，画完的图案交给 onPatternListener。
 */
public class LockPatternViewPattern implements LockPatternView.OnPatternListener {

    public interface onPatternListener {
        void onPatternDetected(List<LockPatternView.Cell> pattern);
    }

    private final LockPatternView mLockPatternView;
    private onPatternListener mPatternListener;

    public LockPatternViewPattern(LockPatternView lockPatternView) {
        mLockPatternView = lockPatternView;
    }

    public void setPatternListener(onPatternListener patternListener) {
        mPatternListener = patternListener;
    }

    @Override
    public void onPatternStart() {
        mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        if (mPatternListener != null) {
            mPatternListener.onPatternDetected(pattern);
        }
    }
}
