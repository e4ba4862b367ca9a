/*
 * migrate works in two passes over the same DAO list. The first backs up each existing table into
 * a temporary copy and has the DAO drop and recreate it. The second, once every table is new,
 * copies each backup's surviving columns back and drops the backup. The table names gathered in
 * the first pass are the only state the passes share. One instance is created lazily and kept.
 */
package com.briritor.kernel.store.sqlite.helper.core;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import app.util2.AppLog;

/**
 * Moves the rows of the given DAOs' tables into their current schema: each existing table is
 * copied to a temporary table, dropped and created anew by its DAO, then the columns both have
 * are copied back. A new NOT NULL column with no default gets 0 (text: ''), and a column that is
 * gone is left behind. Runs inside the open helper's upgrade transaction, so a failure leaves
 * the old tables as they were.
 */
public class MigrationHelper {
    private static final String TAG = "MigrationHelper";
    private static final String TEMP_SUFFIX = "_MIGRATION_TEMP";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile MigrationHelper instance;

    public static MigrationHelper getInstance() {
        if (instance == null) {
            synchronized (MigrationHelper.class) {
                if (instance == null) {
                    instance = new MigrationHelper();
                }
            }
        }
        return instance;
    }

    @SafeVarargs
    public final void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<String> tables = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            String table = new DaoConfig(db, daoClass).tablename;
            tables.add(table);
            // A table that does not exist yet gets no backup, so the second pass skips it and the
            // newly created table stays empty.
            if (exists(db, "sqlite_master", table)) {
                // Clears any temp table of the same name so CREATE ... AS does not fail on it.
                db.execSQL("DROP TABLE IF EXISTS " + quote(table + TEMP_SUFFIX));
                db.execSQL("CREATE TEMPORARY TABLE " + quote(table + TEMP_SUFFIX) + " AS SELECT * FROM " + quote(table));
            }
            // dropTable with true drops only if the table is present. createTable with false then
            // creates without IF NOT EXISTS, so the drop must come first.
            callTableMethod(daoClass, "dropTable", db, true);
            callTableMethod(daoClass, "createTable", db, false);
        }
        for (String table : tables) {
            String temp = table + TEMP_SUFFIX;
            // Temporary tables are listed in sqlite_temp_master, not sqlite_master.
            if (!exists(db, "sqlite_temp_master", temp)) {
                continue;
            }
            List<String> oldColumns = new ArrayList<>();
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(temp) + ")", null);
            try {
                while (cursor.moveToNext()) {
                    oldColumns.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                }
            } finally {
                cursor.close();
            }
            StringBuilder columns = new StringBuilder();
            StringBuilder values = new StringBuilder();
            cursor = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
            try {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    String value;
                    // Example: the backup has columns _id and NAME, and the new table has _id,
                    // NAME and SAVE_FLAG INTEGER NOT NULL with no default. This gives columns
                    // "_id","NAME","SAVE_FLAG" and values "_id","NAME",0. A new column that is
                    // nullable or has a default is left out, so SQLite fills it.
                    if (oldColumns.contains(name)) {
                        value = quote(name);
                    } else if (cursor.getInt(cursor.getColumnIndexOrThrow("notnull")) == 1
                            && cursor.isNull(cursor.getColumnIndexOrThrow("dflt_value"))) {
                        // Only a declared type of exactly TEXT, in any case, gets ''. Every other
                        // type gets 0.
                        value = "TEXT".equalsIgnoreCase(cursor.getString(cursor.getColumnIndexOrThrow("type"))) ? "''" : "0";
                    } else {
                        continue;
                    }
                    columns.append(columns.length() == 0 ? "" : ",").append(quote(name));
                    values.append(values.length() == 0 ? "" : ",").append(value);
                }
            } finally {
                cursor.close();
            }
            db.execSQL("INSERT INTO " + quote(table) + " (" + columns + ") SELECT " + values + " FROM " + quote(temp));
            db.execSQL("DROP TABLE " + quote(temp));
            AppLog.info(TAG, "migrated " + table);
        }
    }

    private static boolean exists(Database db, String master, String table) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + master + " WHERE type = 'table' AND name = ?", new String[]{table});
        try {
            // moveToFirst is false on an empty result, which counts as not existing.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    /**
     * The generated DAOs' static createTable(Database, boolean) and dropTable(Database, boolean).
     */
    private static void callTableMethod(Class<?> daoClass, String method, Database db, boolean flag) {
        try {
            // The receiver is null because these methods are static, and getMethod finds only
            // public ones.
            daoClass.getMethod(method, Database.class, boolean.class).invoke(null, db, flag);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException(daoClass.getSimpleName() + "." + method + " failed", e);
        }
    }
}
