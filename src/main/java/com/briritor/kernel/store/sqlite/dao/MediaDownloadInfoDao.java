/*
 * Maps the MediaDownloadInfo entity to its table; like DataStaticInfoDao, it stores the id column
 * and nothing else. Writes go through bindValues, and reads go through readEntity at a column
 * offset. An insert ends in updateKeyAfterInsert, which copies the new row id into the entity so
 * that later updates or deletes can find the row by key.
 */
package com.briritor.kernel.store.sqlite.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.briritor.kernel.store.sqlite.entity.MediaDownloadInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MEDIA_DOWNLOAD_INFO", in the form greenDAO's generator gives it.
 */
public class MediaDownloadInfoDao extends AbstractDao<MediaDownloadInfo, Long> {

    public static final String TABLENAME = "MEDIA_DOWNLOAD_INFO";

    /**
     * Properties of entity MediaDownloadInfo. Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The single property sits at ordinal 0: cursor offsets start here, and statement slots
         * start one higher.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    public MediaDownloadInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // An INTEGER PRIMARY KEY column aliases SQLite's rowid, so the rowId an insert returns is
        // the id stored in the row.
        db.execSQL("CREATE TABLE " + constraint + "\"MEDIA_DOWNLOAD_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT );"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEDIA_DOWNLOAD_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MediaDownloadInfo entity) {
        // Without this reset, a statement reused for an entity with a null id would still carry
        // the id bound for the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MediaDownloadInfo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the key be read where this table's columns begin inside a wider row;
        // with offset 0 it is column 0. A NULL column yields null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MediaDownloadInfo readEntity(Cursor cursor, int offset) {
        MediaDownloadInfo entity = new MediaDownloadInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MediaDownloadInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    }

    @Override
    protected final Long updateKeyAfterInsert(MediaDownloadInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MediaDownloadInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(MediaDownloadInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
