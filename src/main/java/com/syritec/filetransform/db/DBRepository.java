/*
 * Opens the greenDAO database once and keeps one shared DaoSession in a static field; initDatabase
 * must run before getDaoSession, which returns null until then.
 */
package com.syritec.filetransform.db;

import android.content.Context;

import com.syritec.filetransform.greendao.gen.DaoMaster;
import com.syritec.filetransform.greendao.gen.DaoSession;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.jetbrains.annotations.NotNull;

/**
 * 数据仓库
 */
public class DBRepository {

    @NotNull
    private static final String DB_NAME = "photo_db";

    @NotNull
    public final String getDB_NAME() {
        return DB_NAME;
    }

    public static void initDatabase(Context context) {
        // Uses the application context so the helper outlives any Activity passed in; greenDAO's
        // DevOpenHelper drops and recreates all tables when the schema version changes.
        DatabaseOpenHelper mHelper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME);
        Database db = mHelper.getWritableDb();

        // 注意: 该数据库连接属于 DaoMaster，所以多个 Session 指的是相同的数据库连接。
        DaoMaster mDaoMaster = new DaoMaster(db);

        mDaoSession = mDaoMaster.newSession();
    }


    @NotNull
    private static DaoSession mDaoSession;

    /**
     * DaoSession对象
     */
    @NotNull
    public static DaoSession getDaoSession() {
        return mDaoSession;
    }

    private DBRepository() {}
}
