/*
 * Wraps two storage libraries: user records go through LitePal's static DataSupport API, while
 * file records go through the greenDAO FileBeanDao from the shared DBRepository session, so
 * DBRepository.initDatabase must have run before any file method is called. Results from the
 * libraries are returned as they come.
 */
package com.syritec.filetransform.db;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.syritec.filetransform.bean.FileBean;
import com.syritec.secretphoto.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 本地数据库
 */

public class DbManager {
    private Context mContext;
    private PackageManager mPackageManager;

    public DbManager(Context context) {
        mContext = context;
        mPackageManager = context.getPackageManager();
    }

    /**********************用户信息表********************************************/
    public synchronized List<UserInfo> getUserInfos() {
        return DataSupport.findAll(UserInfo.class);
    }

    /**
     * Wraps the single record in a list so saveAll can store it.
     */
    public void insertUserInfo(UserInfo userInfo) {
        List<UserInfo> list = new ArrayList<>();
        list.add(userInfo);
        DataSupport.saveAll(list);
    }

    /**
     * Runs one delete per entry, matched by userid; an empty list deletes nothing, and every row
     * sharing a given userid is removed.
     */
    public void deleteUserInfos(List<UserInfo> userInfos) {
        for (UserInfo userInfo : userInfos) {
            DataSupport.deleteAll(UserInfo.class, "userid = ?", userInfo.getUserid());

        }
    }

    public synchronized List<FileBean> getFileBeans() {
        return DBRepository.getDaoSession().getFileBeanDao().loadAll();
    }
    /**
     * Loads every row and scans them in order, stopping at the first match; returns null when no
     * row's id matches.
     */
    public FileBean getFileBeansById(Long id) {
        List<FileBean> models = DBRepository.getDaoSession().getFileBeanDao().loadAll();
        FileBean fileBean = null;
        for (int i = 0; i < models.size(); i++) {
            if (id == models.get(i).getId()){
                fileBean = models.get(i);
                break;
            }
        }
        return fileBean;
    }

    public void insertFileBean(FileBean fileBean) {
        Log.i("filetest",fileBean.toString());
        DBRepository.getDaoSession().getFileBeanDao().insert(fileBean);
    }

    public void deleteFileBean(FileBean fileBean) {
        DBRepository.getDaoSession().getFileBeanDao().delete(fileBean);
    }

    public void updateFileBean(FileBean fileBean) {
        DBRepository.getDaoSession().getFileBeanDao().update(fileBean);
    }
}
