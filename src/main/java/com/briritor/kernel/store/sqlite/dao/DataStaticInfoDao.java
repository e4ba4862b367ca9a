/*
 * Maps the DataStaticInfo entity, whose only column is its id, to its table. greenDAO's base DAO
 * calls bindValues to fill insert and update statements and readKey and readEntity to turn cursor
 * rows back into entities. After an insert it calls updateKeyAfterInsert to copy SQLite's new row
 * id into the entity.
 */
package com.briritor.kernel.store.sqlite.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.briritor.kernel.store.sqlite.entity.DataStaticInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DATA_STATIC_INFO", in the form greenDAO's generator gives it.
 */
public class DataStaticInfoDao extends AbstractDao<DataStaticInfo, Long> {

    public static final String TABLENAME = "DATA_STATIC_INFO";

    /**
     * Properties of entity DataStaticInfo. Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 serves as the cursor offset in readEntity and, plus one, as the statement slot
         * in bindValues; the true flag marks "_id" as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    public DataStaticInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT lets SQLite pick a fresh id, never reusing one from a deleted row,
        // whenever the id is left unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"DATA_STATIC_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT );"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DATA_STATIC_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DataStaticInfo entity) {
        // greenDAO reuses prepared statements, so without this reset a null id would leave the
        // previous entity's id bound in slot 1.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound, so on insert SQLite fills the key, and updateKeyAfterInsert
        // then writes it back; for example, row 7 sets id 7.
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DataStaticInfo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DataStaticInfo readEntity(Cursor cursor, int offset) {
        DataStaticInfo entity = new DataStaticInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DataStaticInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    }

    @Override
    protected final Long updateKeyAfterInsert(DataStaticInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DataStaticInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(DataStaticInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
