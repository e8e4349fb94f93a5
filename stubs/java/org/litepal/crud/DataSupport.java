/*
 * Handles only String fields: saveAll casts each field to String and findAll reads each column
 * with getString, so a model with an int or boolean field fails here, while LitePal maps such
 * types to columns of their own.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for LitePal's DataSupport (not served here): each model class gets its own table in
 * the SQLite database litepal.db, one TEXT column per String field (found by reflection; the one
 * model, UserInfo, holds Strings) plus an id key. Values always travel as parameters.
 */
public class DataSupport {

    private static Context context;
    private static SQLiteDatabase db;
    private static final Set<String> tables = new HashSet<>();

    public static synchronized void open(Context ctx) {
        if (db != null) {
            db.close();
        }
        db = null;
        tables.clear();
        context = ctx;
    }

    public static synchronized <T extends DataSupport> List<T> findAll(Class<T> modelClass) {
        List<T> list = new ArrayList<>();
        Cursor cursor = table(modelClass).query(tableName(modelClass), null, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                T model = modelClass.newInstance();
                for (Field field : fields(modelClass)) {
                    int index = cursor.getColumnIndex(field.getName().toLowerCase());
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    field.set(model, cursor.getString(index));
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    public static synchronized <T extends DataSupport> void saveAll(Collection<T> collection) {
        for (T model : collection) {
            ContentValues values = new ContentValues();
            try {
                for (Field field : fields(model.getClass())) {
                    values.put(field.getName().toLowerCase(), (String) field.get(model));
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            table(model.getClass()).insertOrThrow(tableName(model.getClass()), null, values);
        }
    }

    /**
     * conditions[0] is the where clause with ? marks, the rest are its values.
     */
    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        String where = conditions.length > 0 ? conditions[0] : null;
        String[] args = null;
        if (conditions.length > 1) {
            args = new String[conditions.length - 1];
            System.arraycopy(conditions, 1, args, 0, args.length);
        }
        return table(modelClass).delete(tableName(modelClass), where, args);
    }

    private static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    private static List<Field> fields(Class<?> modelClass) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || field.getName().equalsIgnoreCase("id")) {
                    continue;
                }
                field.setAccessible(true);
                list.add(field);
            }
        }
        return list;
    }

    private static SQLiteDatabase table(Class<?> modelClass) {
        if (db == null) {
            if (context == null) {
                throw new IllegalStateException("LitePal.initialize(context) was not called");
            }
            // The name is fixed and no version is kept, so an existing table never gains columns
            // for fields added later, whereas LitePal reads its name and version from litepal.xml
            // and upgrades tables.
            db = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        }
        String name = tableName(modelClass);
        if (!tables.contains(name)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : fields(modelClass)) {
                sql.append(", ").append(field.getName().toLowerCase()).append(" TEXT");
            }
            db.execSQL(sql.append(')').toString());
            tables.add(name);
        }
        return db;
    }
}
