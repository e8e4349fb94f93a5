/*
 * Process-wide holder for one SharedPreferences file. init must run before any get or put, because
 * sp is null until then and every access would throw NullPointerException. Writes use apply, so
 * they reach memory at once and reach disk in the background.
 */
package com.syritec.secretphoto.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的 SharedPreferences，LockApplication 启动时 init。
 */
public class SpUtil {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final SpUtil instance = new SpUtil();
    private SharedPreferences sp;

    public static SpUtil getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Uses the application context so that no activity is held.
        sp = context.getApplicationContext().getSharedPreferences("secretphoto", Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    /**
     * A missing key gives an empty string.
     */
    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public int getInt(String key) {
        return sp.getInt(key, 0);
    }

    public void putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    /**
     * A missing key gives 0L, and LockUtil.isVIP relies on that reading as already expired.
     */
    public long getLong(String key) {
        return sp.getLong(key, 0L);
    }
}
