/*
 * Stores an unlock pattern as a string of cell indices under one preference key and compares later
 * patterns against it. saveLockPattern and checkPattern share that key and the same encoding, so a
 * check can succeed only after a pattern has been saved.
 */
package com.sm.applock.utils;

import android.content.Context;
import android.text.TextUtils;

import com.sm.applock.view.LockPatternView;
import com.syritec.secretphoto.utils.SpUtil;

import java.util.List;

/**
 * 保存和校验解锁图案：图案按格子序号（行 * 3 + 列）存进 SpUtil。
 */
public class LockPatternUtils {

    private static final String KEY_LOCK_PATTERN = "lock_pattern";

    public LockPatternUtils(Context context) {
    }

    private static String patternToString(List<LockPatternView.Cell> pattern) {
        StringBuilder sb = new StringBuilder();
        for (LockPatternView.Cell cell : pattern) {
            // Each cell becomes the digit row * 3 + column, in the range 0..8; row 1, column 2
            // gives 5, and the top row drawn left to right encodes as "012".
            sb.append(cell.getRow() * 3 + cell.getColumn());
        }
        return sb.toString();
    }

    public void saveLockPattern(List<LockPatternView.Cell> pattern) {
        SpUtil.getInstance().putString(KEY_LOCK_PATTERN, patternToString(pattern));
    }

    /**
     * 与保存的图案相同才为 true；还没有保存图案时为 false。
     */
    public boolean checkPattern(List<LockPatternView.Cell> pattern) {
        String saved = SpUtil.getInstance().getString(KEY_LOCK_PATTERN);
        return !TextUtils.isEmpty(saved) && saved.equals(patternToString(pattern));
    }
}
