/*
 * Stores one row per launchable app in an SQLite table keyed by package name, with 0/1 integer
 * columns for the locked, this-visit unlock, system-app and widget flags. Every instance opens its
 * database through one static SQLiteOpenHelper tied to the application context, so managers made
 * in the service, adapters and worker threads share one database. instanceCommLockInfoTable syncs
 * the rows with a package list; the other methods read or write one column by package name. An
 * unknown package reads as false, and writes to it change nothing.
 */
package com.sm.applock.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sm.applock.bean.CommLockInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 应用加锁信息表：由 PackageManager 查到的可启动应用存入数据库，记录加锁和小部件状态。
 */
public class CommLockInfoManager {
    private static final String TABLE = "comm_lock_info";
    private static final String COL_PKG = "package_name";
    private static final String COL_NAME = "app_name";
    private static final String COL_LOCKED = "is_locked";
    private static final String COL_SET_UNLOCK = "is_set_unlock";
    private static final String COL_SYS = "is_sys_app";
    private static final String COL_WIDGET = "is_add_widget";

    /**
     * Shared by all instances; created and replaced only inside the synchronized helper method.
     */
    private static LockDbHelper sHelper;

    private final Context mContext;
    private final SQLiteDatabase mDb;

    public CommLockInfoManager(Context context) {
        // The application context keeps the helper from holding an activity and gives helper a
        // stable object to compare.
        mContext = context.getApplicationContext();
        mDb = helper(mContext).getWritableDatabase();
    }

    private static synchronized LockDbHelper helper(Context appContext) {
        // 每个 Application 实例一个连接
        if (sHelper == null || sHelper.appContext != appContext) {
            if (sHelper != null) {
                sHelper.close();
            }
            sHelper = new LockDbHelper(appContext);
        }
        return sHelper;
    }

    /**
     * 用查到的应用刷新表：新应用加入（不加锁），已卸载的删除，已有的保留加锁状态。
     */
    public synchronized void instanceCommLockInfoTable(List<ResolveInfo> resolveInfos) {
        PackageManager pm = mContext.getPackageManager();
        Set<String> installed = new HashSet<>();
        mDb.beginTransaction();
        try {
            for (ResolveInfo resolveInfo : resolveInfos) {
                String pkg = resolveInfo.activityInfo.packageName;
                if (pkg.equals(mContext.getPackageName()) || !installed.add(pkg)) {
                    continue;
                }
                ApplicationInfo appInfo = resolveInfo.activityInfo.applicationInfo;
                ContentValues values = new ContentValues();
                // Existing rows get a fresh label and system flag, while their lock, unlock and
                // widget columns stay untouched.
                values.put(COL_NAME, String.valueOf(appInfo.loadLabel(pm)));
                values.put(COL_SYS, (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? 1 : 0);
                // update returns 0 when no row has this package; the row is then inserted with
                // every flag 0, so new apps start unlocked.
                if (mDb.update(TABLE, values, COL_PKG + " = ?", new String[]{pkg}) == 0) {
                    values.put(COL_PKG, pkg);
                    values.put(COL_LOCKED, 0);
                    values.put(COL_SET_UNLOCK, 0);
                    values.put(COL_WIDGET, 0);
                    mDb.insert(TABLE, null, values);
                }
            }
            // Reads inside the same transaction, so rows just inserted are seen. Any package not
            // in installed is deleted, this app's own row included; an empty resolveInfos list
            // deletes every row.
            for (CommLockInfo info : getAllCommLockInfos()) {
                if (!installed.contains(info.getPackageName())) {
                    mDb.delete(TABLE, COL_PKG + " = ?", new String[]{info.getPackageName()});
                }
            }
            // Without this mark, endTransaction rolls back every insert, update and delete made
            // above.
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
    }

    public List<CommLockInfo> getAllCommLockInfos() {
        return query(null, null);
    }

    public List<CommLockInfo> getAddWidgetAppInfo() {
        // SQLite applies the column's integer affinity to the bound "1", so it matches rows stored
        // as the integer 1.
        return query(COL_WIDGET + " = ?", new String[]{"1"});
    }

    public void lockCommApplication(String packageName) {
        update(packageName, COL_LOCKED, true);
    }

    /**
     * 只解锁这一次（解锁界面画对图案后）：用户的加锁选择不变。
     */
    public void unlockCommApplication(String packageName) {
        setIsUnLockThisApp(packageName, true);
    }

    /**
     * 切换用户的加锁选择；这一次的解锁另记在 COL_SET_UNLOCK（setIsUnLockThisApp）。
     */
    public void updateLockStatus(String packageName) {
        // Reads, then writes the opposite. Example: stored 1 becomes 0. For a missing package the
        // read gives false and the write of true updates no row.
        update(packageName, COL_LOCKED, !isLockedPackageName(packageName));
    }

    public boolean isLockedPackageName(String packageName) {
        return isSet(packageName, COL_LOCKED);
    }

    public void setIsUnLockThisApp(String packageName, boolean isSetUnLock) {
        update(packageName, COL_SET_UNLOCK, isSetUnLock);
    }

    public boolean isUnLockThisApp(String packageName) {
        return isSet(packageName, COL_SET_UNLOCK);
    }

    public void addWidgetCommApplication(String packageName, boolean isAddWidget) {
        update(packageName, COL_WIDGET, isAddWidget);
    }

    public void updateisAddWidgetStatus(String packageName, boolean isAddWidget) {
        // Writes the same column as addWidgetCommApplication.
        update(packageName, COL_WIDGET, isAddWidget);
    }

    private boolean isSet(String packageName, String column) {
        Cursor cursor = mDb.query(TABLE, new String[]{column}, COL_PKG + " = ?",
                new String[]{String.valueOf(packageName)}, null, null, null);
        try {
            // A missing row gives moveToFirst false, so the result is false rather than an
            // exception.
            return cursor.moveToFirst() && cursor.getInt(0) == 1;
        } finally {
            cursor.close();
        }
    }

    private void update(String packageName, String column, boolean value) {
        ContentValues values = new ContentValues();
        values.put(column, value ? 1 : 0);
        mDb.update(TABLE, values, COL_PKG + " = ?", new String[]{String.valueOf(packageName)});
    }

    private List<CommLockInfo> query(String selection, String[] args) {
        List<CommLockInfo> list = new ArrayList<>();
        // Rows come back ordered by app name.
        Cursor cursor = mDb.query(TABLE, null, selection, args, null, null, COL_NAME);
        try {
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws if the table lacks one of these columns.
                list.add(new CommLockInfo(
                        cursor.getString(cursor.getColumnIndexOrThrow(COL_PKG)),
                        cursor.getString(cursor.getColumnIndexOrThrow(COL_NAME)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(COL_LOCKED)) == 1,
                        cursor.getInt(cursor.getColumnIndexOrThrow(COL_SET_UNLOCK)) == 1,
                        cursor.getInt(cursor.getColumnIndexOrThrow(COL_SYS)) == 1,
                        cursor.getInt(cursor.getColumnIndexOrThrow(COL_WIDGET)) == 1));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static class LockDbHelper extends SQLiteOpenHelper {
        final Context appContext;

        LockDbHelper(Context appContext) {
            // Schema version 1, and onUpgrade does nothing.
            super(appContext, "applock.db", null, 1);
            this.appContext = appContext;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // package_name is the primary key, so the table holds at most one row per package.
            db.execSQL("CREATE TABLE " + TABLE + " (" + COL_PKG + " TEXT PRIMARY KEY, "
                    + COL_NAME + " TEXT, " + COL_LOCKED + " INTEGER, " + COL_SET_UNLOCK + " INTEGER, "
                    + COL_SYS + " INTEGER, " + COL_WIDGET + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
