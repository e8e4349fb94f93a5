/*
 * Maps FileBean objects to rows of the FILE_BEAN table for greenDAO. DaoMaster calls createTable
 * and dropTable, and the inherited AbstractDao methods call bindValues to write an entity and
 * readKey or readEntity to read one back. The Properties ordinals, the column order in
 * createTable, the bind indexes (ordinal plus one) and the cursor columns (offset plus ordinal)
 * all describe the same seven columns. Adding or moving a field means changing every one of them
 * together.
 */
package com.syritec.filetransform.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.syritec.filetransform.bean.FileBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FILE_BEAN".
 */
public class FileBeanDao extends AbstractDao<FileBean, Long> {

    /**
     * Same name that createTable and dropTable quote in their SQL.
     */
    public static final String TABLENAME = "FILE_BEAN";

    /**
     * Properties of entity FileBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column's position: bindValues binds it at ordinal + 1 and readEntity
         * reads it at offset + ordinal. Only Id is the primary key, stored in the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FileName = new Property(1, String.class, "fileName", false, "FILE_NAME");
        public final static Property FilePath = new Property(2, String.class, "filePath", false, "FILE_PATH");
        public final static Property TransformType = new Property(3, String.class, "transformType", false, "TRANSFORM_TYPE");
        public final static Property BeforeFileType = new Property(4, String.class, "beforeFileType", false, "BEFORE_FILE_TYPE");
        public final static Property AfterFileType = new Property(5, String.class, "afterFileType", false, "AFTER_FILE_TYPE");
        public final static Property Time = new Property(6, String.class, "time", false, "TIME");
    }

    public FileBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false the CREATE fails if FILE_BEAN already exists.
        // DaoMaster.OpenHelper.onCreate passes false, and DevOpenHelper only reaches it after
        // dropping the tables.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"FILE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FILE_NAME\" TEXT," + // 1: fileName
                "\"FILE_PATH\" TEXT," + // 2: filePath
                "\"TRANSFORM_TYPE\" TEXT," + // 3: transformType
                "\"BEFORE_FILE_TYPE\" TEXT," + // 4: beforeFileType
                "\"AFTER_FILE_TYPE\" TEXT," + // 5: afterFileType
                "\"TIME\" TEXT);"); // 6: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true, as DevOpenHelper passes, avoids an error when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FILE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FileBean entity) {
        // Clearing first matters because a compiled statement can be reused: a field that is null
        // here stays unbound and is written as NULL instead of keeping the previous entity's
        // value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, so the AUTOINCREMENT key assigns a new row id on insert.
        // updateKeyAfterInsert then copies that id into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(2, fileName);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(3, filePath);
        }

        String transformType = entity.getTransformType();
        if (transformType != null) {
            stmt.bindString(4, transformType);
        }

        String beforeFileType = entity.getBeforeFileType();
        if (beforeFileType != null) {
            stmt.bindString(5, beforeFileType);
        }

        String afterFileType = entity.getAfterFileType();
        if (afterFileType != null) {
            stmt.bindString(6, afterFileType);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(7, time);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, for the plain SQLiteStatement path; both
     * must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, FileBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(2, fileName);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(3, filePath);
        }

        String transformType = entity.getTransformType();
        if (transformType != null) {
            stmt.bindString(4, transformType);
        }

        String beforeFileType = entity.getBeforeFileType();
        if (beforeFileType != null) {
            stmt.bindString(5, beforeFileType);
        }

        String afterFileType = entity.getAfterFileType();
        if (afterFileType != null) {
            stmt.bindString(6, afterFileType);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(7, time);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, 0 for a plain query on this
        // table.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FileBean readEntity(Cursor cursor, int offset) {
        // Each column is null-checked before reading, so a NULL id becomes a null Long rather than
        // 0. For example, with offset 2, filePath is read from cursor column 4.
        FileBean entity = new FileBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fileName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // filePath
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // transformType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // beforeFileType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // afterFileType
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // time
        );
        return entity;
    }

    /**
     * Refills an existing FileBean in place, in the same column order as the constructor-based
     * readEntity.
     */
    @Override
    public void readEntity(Cursor cursor, FileBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFilePath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTransformType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBeforeFileType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAfterFileType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }

    @Override
    protected final Long updateKeyAfterInsert(FileBean entity, long rowId) {
        // rowId is the id SQLite assigned to the inserted row; storing it lets later updates or
        // deletes by key find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FileBean entity) {
        // Returns null for a null entity, but hasKey below calls entity.getId() directly and so
        // needs a non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FileBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets the inherited update methods write changes back to existing rows.
        return true;
    }

}
