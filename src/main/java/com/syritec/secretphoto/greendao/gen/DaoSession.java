/*
 * Holds the greenDAO session for a single entity, PhotoAlbumBean. The constructor takes that
 * entity's config from the supplied map and copies it. It then gives the copy an identity scope of
 * the requested type, builds the DAO over it and registers it under PhotoAlbumBean.class, so
 * generic session calls reach it.
 */
package com.syritec.secretphoto.greendao.gen;

import com.syritec.filetransform.greendao.gen.PhotoAlbumBeanDao;
import com.syritec.secretphoto.bean.PhotoAlbumBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final PhotoAlbumBeanDao photoAlbumBeanDao;

    private final DaoConfig photoAlbumBeanDaoConfig;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope on this session's own copy instead of on the config
        // shared through the map.
        photoAlbumBeanDaoConfig = daoConfigMap.get(PhotoAlbumBeanDao.class).clone();
        photoAlbumBeanDaoConfig.initIdentityScope(type);

        photoAlbumBeanDao = new PhotoAlbumBeanDao(photoAlbumBeanDaoConfig, this);

        registerDao(PhotoAlbumBean.class, photoAlbumBeanDao);
    }
    
    public void clear() {
        photoAlbumBeanDaoConfig.clearIdentityScope();
    }

    public PhotoAlbumBeanDao getPhotoAlbumBeanDao() {
        return photoAlbumBeanDao;
    }

}
