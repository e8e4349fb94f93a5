/*
 * Maps PhotoAlbumBean objects to rows of PHOTO_ALBUM_BEAN, the second table that DaoMaster creates
 * in the same database. Four fields are stored directly. The photo path list is turned into a
 * single TEXT value by PathListConverter on every write and parsed back on every read. Column
 * positions follow the Properties ordinals, with bind index ordinal + 1 and cursor column offset +
 * ordinal.
 */
package com.syritec.filetransform.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.syritec.secretphoto.bean.PhotoAlbumBean;
import com.syritec.secretphoto.bean.PhotoAlbumBean.PathListConverter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "PHOTO_ALBUM_BEAN".
 */
public class PhotoAlbumBeanDao extends AbstractDao<PhotoAlbumBean, Long> {

    public static final String TABLENAME = "PHOTO_ALBUM_BEAN";

    /**
     * Properties of entity PhotoAlbumBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MId = new Property(1, String.class, "mId", false, "M_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        /**
         * Declared as String because the column holds the converted text, even though the entity
         * field is a List.
         */
        public final static Property PhotoPathList = new Property(4, String.class, "photoPathList", false, "PHOTO_PATH_LIST");
    }

    /**
     * One converter per DAO instance. Both bindValues overloads and both readEntity methods use
     * it, so the stored format is the same in each direction.
     */
    private final PathListConverter photoPathListConverter = new PathListConverter();

    /**
     * Takes any session: both the converter's and the vault's DaoSession build this DAO.
     */
    public PhotoAlbumBeanDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // DaoMaster.OpenHelper.onCreate passes false, so the CREATE fails if the table already
        // exists; DevOpenHelper drops the tables first.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"PHOTO_ALBUM_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"M_ID\" TEXT," + // 1: mId
                "\"NAME\" TEXT," + // 2: name
                "\"TYPE\" TEXT," + // 3: type
                "\"PHOTO_PATH_LIST\" TEXT);"); // 4: photoPathList
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PHOTO_ALBUM_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PhotoAlbumBean entity) {
        // Cleared first so fields that are null on this entity are written as NULL, rather than
        // keeping values bound for an earlier entity on a reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound so AUTOINCREMENT picks the new row id, which
        // updateKeyAfterInsert later copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String mId = entity.getmId();
        if (mId != null) {
            stmt.bindString(2, mId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }

        List photoPathList = entity.getPhotoPathList();
        // The converter only sees non-null lists; a null list leaves parameter 5 unbound, so the
        // column is stored as NULL.
        if (photoPathList != null) {
            stmt.bindString(5, photoPathListConverter.convertToDatabaseValue(photoPathList));
        }
    }

    /**
     * Same bindings for the plain SQLiteStatement path; keep both overloads identical when a
     * column changes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PhotoAlbumBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String mId = entity.getmId();
        if (mId != null) {
            stmt.bindString(2, mId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }

        List photoPathList = entity.getPhotoPathList();
        if (photoPathList != null) {
            stmt.bindString(5, photoPathListConverter.convertToDatabaseValue(photoPathList));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PhotoAlbumBean readEntity(Cursor cursor, int offset) {
        // A NULL PHOTO_PATH_LIST column gives a null list without calling the converter; a
        // non-null one is parsed by convertToEntityProperty. With offset 0, the list comes from
        // cursor column 4.
        PhotoAlbumBean entity = new PhotoAlbumBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
            cursor.isNull(offset + 4) ? null : photoPathListConverter.convertToEntityProperty(cursor.getString(offset + 4)) // photoPathList
        );
        return entity;
    }

    /**
     * Refills an existing entity in place, with the same null handling as the constructor-based
     * readEntity.
     */
    @Override
    public void readEntity(Cursor cursor, PhotoAlbumBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setmId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPhotoPathList(cursor.isNull(offset + 4) ? null : photoPathListConverter.convertToEntityProperty(cursor.getString(offset + 4)));
     }

    @Override
    protected final Long updateKeyAfterInsert(PhotoAlbumBean entity, long rowId) {
        // Writes the SQLite-assigned row id back so the entity can be updated or deleted by key
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PhotoAlbumBean entity) {
        // A null entity gives a null key here, but hasKey dereferences the entity and so needs it
        // non-null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PhotoAlbumBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
