/*
 * Keeps one process-wide greenDAO session for the photo_db database in static state. initDatabase
 * opens the database and creates the session, and getDaoSession hands that session out afterwards.
 */
package com.syritec.secretphoto.db;

import android.content.Context;

import com.syritec.filetransform.greendao.gen.DaoMaster;
import com.syritec.filetransform.greendao.gen.DaoSession;

import org.greenrobot.greendao.database.Database;
import org.jetbrains.annotations.NotNull;

/**
 * Description：对应Dao模式
 * APP默认只提供DaoMaster，DaoSession，Dao(根据具体业务而定)这三个
 * AbstractDao: 抽象 CURD(增删改查)
 * Dao：每张表的操作类 extends AbstractDao
 * DaoSession：维护各个表的对象，管理各个表的数据操作(AbstractDao子类)，缓存(XXXDao子类)
 * DaoMaster：创建数据库，管理各个表对象(XXXDao)。从 getSchema() 中得到 tableConfig，数据库中创建表
 *
 */

public class DBRepository {

    @NotNull
    public final String getDB_NAME() {
        return DB_NAME;
    }

    private static final String DB_NAME = "photo_db";

    /**
     * Stays null until initDatabase runs, so any code that calls getDaoSession must run after it.
     */
    private static DaoSession mDaoSession;

    /**
     * 初始化DB
     * @param context   上下文
     */
    public static void initDatabase(Context context) {
        // Passes the application context so the helper holds no reference to the calling activity.
        DaoMaster.DevOpenHelper mHelper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME);
        Database db = mHelper.getWritableDb();
        DaoMaster mDaoMaster = new DaoMaster(db);
        mDaoSession = mDaoMaster.newSession();

    }

    @NotNull
    public static DaoSession getDaoSession() {
        return mDaoSession;
    }

    private DBRepository() {
    }

}
