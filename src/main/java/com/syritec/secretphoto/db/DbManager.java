/*
 * Data-access helper over two stores: user rows go through LitePal's DataSupport, while photo
 * albums go through the shared greenDAO session from DBRepository, so DBRepository.initDatabase
 * must have run first. Album lookups load the whole table and filter it in memory. The insert,
 * append and delete methods build on getPhotoAlbumBeanById and on each album's stored path list.
 */
package com.syritec.secretphoto.db;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.syritec.secretphoto.bean.PhotoAlbumBean;
import com.syritec.secretphoto.bean.UserInfo;
import com.syritec.filetransform.greendao.gen.PhotoAlbumBeanDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class DbManager {

    private Context mContext;
    private PackageManager mPackageManager;
    public DbManager(Context context) {
        mContext = context;

        mPackageManager = mContext.getPackageManager();
    }

    /**
     * Returns all stored UserInfo rows; the lock is held on this manager instance.
     */
    public synchronized List<UserInfo> getUserInfos() {
        return DataSupport.findAll(UserInfo.class);
    }
    public void insertUserInfo(UserInfo userInfo) {
        // Wraps the single record in a list so it can be saved through saveAll.
        List<UserInfo> userInfos = new ArrayList<>();
        userInfos.add(userInfo);
        DataSupport.saveAll(userInfos);
    }
    public void deleteUserInfos(List<UserInfo> userInfos) {
        for (UserInfo userInfo : userInfos) {
            // Deletes by userid, so every stored row that shares a given user's id is removed, not
            // just the passed object.
            DataSupport.deleteAll(UserInfo.class, "userid = ?", userInfo.getUserid());
        }
    }


    /**
     * Loads every album row and keeps those whose type equals the argument. type must be non-null,
     * and no match gives an empty list rather than null.
     */
    public synchronized List<PhotoAlbumBean> getPhotoAlbumBeans(String type) {
        List<PhotoAlbumBean> photoAlbumBeans = new ArrayList<>();

        List<PhotoAlbumBean> photoAlbumBeanslist = DBRepository.getDaoSession().getPhotoAlbumBeanDao().loadAll();
        for (int i = 0; i < photoAlbumBeanslist.size(); i++) {
            if (type.equals(photoAlbumBeanslist.get(i).getType())) {
                photoAlbumBeans.add(photoAlbumBeanslist.get(i));
            }
        }
        return photoAlbumBeans;

    }


    /**
     * Linear scan for the first album whose mId equals id. It returns null when nothing matches,
     * and insertPhotoAlbumBean relies on that.
     */
    public PhotoAlbumBean getPhotoAlbumBeanById(String id) {
        PhotoAlbumBean photoAlbumBean = null;
        List<PhotoAlbumBean> photoAlbumBeanslist = DBRepository.getDaoSession().getPhotoAlbumBeanDao().loadAll();
        for (int i = 0; i < photoAlbumBeanslist.size(); i++) {
            if (id.equals(photoAlbumBeanslist.get(i).getmId())) {
                photoAlbumBean = photoAlbumBeanslist.get(i);
                break;
            }
        }
        return photoAlbumBean;
    }

    public void insertPhotoAlbumBean(PhotoAlbumBean photoAlbumBean) {
        // Works as an upsert keyed on mId: a new id is inserted, and an existing one updates that
        // row instead.
        if (getPhotoAlbumBeanById(photoAlbumBean.getmId()) == null) {
            DBRepository.getDaoSession().getPhotoAlbumBeanDao().insert(photoAlbumBean);
        }else{
            updatePhotoAlbumBean(photoAlbumBean);
        }
    }

    public void updatePhotoAlbumBean(PhotoAlbumBean photoAlbumBean){
        DBRepository.getDaoSession().getPhotoAlbumBeanDao().update(photoAlbumBean);
    }

    public void addPhotos(String mid, List<String> pathList) {
        Log.i("smphoto","addPhotos"+pathList.toString());
        // An empty pathList leaves the album untouched.
        if(pathList.size()>0) {
            PhotoAlbumBean photoAlbumBean = getPhotoAlbumBeanById(mid);
            List<String> list = photoAlbumBean.getPhotoPathList();
            // Appends to a non-empty stored list, so stored [a] plus [b, c] gives [a, b, c]. A
            // null or empty stored list is replaced by pathList itself.
            if (list!=null&&list.size()>0) {
                list.addAll(pathList);
                photoAlbumBean.setPhotoPathList(list);
            } else {
                photoAlbumBean.setPhotoPathList(pathList);
            }
            DBRepository.getDaoSession().getPhotoAlbumBeanDao().update(photoAlbumBean);
            PhotoAlbumBean savedAlbum=getPhotoAlbumBeanById(mid);
            Log.i("smphoto","addPhotos2"+savedAlbum.getPhotoPathList().toString());
        }

    }

    public void deletePhotoAlbumBeans(String mId) {
        List<PhotoAlbumBean> deleteList=DBRepository.getDaoSession().getPhotoAlbumBeanDao().queryBuilder()
                .where(PhotoAlbumBeanDao.Properties.MId.eq(mId)).list();
        if(deleteList!=null&&deleteList.size()>0){
            // Only the first matching row is deleted. Its paths are then removed from disk,
            // skipping any path whose file no longer exists.
            DBRepository.getDaoSession().getPhotoAlbumBeanDao().delete(deleteList.get(0));
            if(deleteList.get(0).getPhotoPathList()!=null&&deleteList.get(0).getPhotoPathList().size()>0){
                for(int i=0;i<deleteList.get(0).getPhotoPathList().size();i++) {
                    if (new File(deleteList.get(0).getPhotoPathList().get(i)).exists()) {
                        new File(deleteList.get(0).getPhotoPathList().get(i)).delete();
                    }
                }
            }
        }

    }



}
