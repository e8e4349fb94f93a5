/*
 * Builds a greenDAO session that owns one DAO each for PhotoAlbumBean and FileBean. The
 * constructor copies each generated DaoConfig, gives the copy an identity scope of the requested
 * type, builds the DAO on that copy, and registers the DAO under its entity class so the inherited
 * generic session methods can route to it. clear() later empties both scopes.
 */
package com.syritec.filetransform.greendao.gen;

import com.syritec.filetransform.bean.FileBean;
import com.syritec.secretphoto.bean.PhotoAlbumBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig photoAlbumBeanDaoConfig;
    private final DaoConfig fileBeanDaoConfig;

    private final PhotoAlbumBeanDao photoAlbumBeanDao;
    private final FileBeanDao fileBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope out of the shared config in daoConfigMap; a
        // missing entry makes get return null and the clone throw.
        photoAlbumBeanDaoConfig = daoConfigMap.get(PhotoAlbumBeanDao.class).clone();
        photoAlbumBeanDaoConfig.initIdentityScope(type);

        fileBeanDaoConfig = daoConfigMap.get(FileBeanDao.class).clone();
        fileBeanDaoConfig.initIdentityScope(type);

        photoAlbumBeanDao = new PhotoAlbumBeanDao(photoAlbumBeanDaoConfig, this);
        fileBeanDao = new FileBeanDao(fileBeanDaoConfig, this);

        registerDao(PhotoAlbumBean.class, photoAlbumBeanDao);
        registerDao(FileBean.class, fileBeanDao);
    }
    
    public void clear() {
        photoAlbumBeanDaoConfig.clearIdentityScope();
        fileBeanDaoConfig.clearIdentityScope();
    }

    public PhotoAlbumBeanDao getPhotoAlbumBeanDao() {
        return photoAlbumBeanDao;
    }

    public FileBeanDao getFileBeanDao() {
        return fileBeanDao;
    }

}
