/*
 * Maps X8GalbeVanPointInfo entities to an eight-column table. bindValues writes each property into
 * an insert or update statement at its ordinal plus one, and readEntity reads the same properties
 * back at offset plus ordinal. The Properties ordinals, the CREATE TABLE column order, the bind
 * slots and the cursor offsets must therefore change together. The id and the text columns may be
 * NULL; the numeric columns are NOT NULL and map to primitives.
 */
package com.briritor.kernel.store.sqlite.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "X8_GALBE_VAN_POINT_INFO", in the form greenDAO's generator gives it.
 */
public class X8GalbeVanPointInfoDao extends AbstractDao<X8GalbeVanPointInfo, Long> {

    public static final String TABLENAME = "X8_GALBE_VAN_POINT_INFO";

    /**
     * Properties of entity X8GalbeVanPointInfo. Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property pairs the entity field name with its column name; query conditions built
         * from these constants use the column name, so Name filters on "NAME".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property MapType = new Property(2, int.class, "mapType", false, "MAP_TYPE");
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
        public final static Property Speed = new Property(4, float.class, "speed", false, "SPEED");
        public final static Property RunByMapOrVedio = new Property(5, int.class, "runByMapOrVedio", false, "RUN_BY_MAP_OR_VEDIO");
        public final static Property Breakpoint = new Property(6, String.class, "breakpoint", false, "BREAKPOINT");
        public final static Property SaveFlag = new Property(7, int.class, "saveFlag", false, "SAVE_FLAG");
    }

    public X8GalbeVanPointInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // NAME and BREAKPOINT are the only columns without NOT NULL besides the key, matching the
        // two String fields that bindValues may leave unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"X8_GALBE_VAN_POINT_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"MAP_TYPE\" INTEGER NOT NULL ," + // 2: mapType
                "\"TYPE\" INTEGER NOT NULL ," + // 3: type
                "\"SPEED\" REAL NOT NULL ," + // 4: speed
                "\"RUN_BY_MAP_OR_VEDIO\" INTEGER NOT NULL ," + // 5: runByMapOrVedio
                "\"BREAKPOINT\" TEXT," + // 6: breakpoint
                "\"SAVE_FLAG\" INTEGER NOT NULL );"); // 7: saveFlag
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"X8_GALBE_VAN_POINT_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, X8GalbeVanPointInfo entity) {
        // Resets slots left over from the statement's earlier use, so a null name or breakpoint is
        // written as NULL and not as the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // Primitive fields are bound without a null check; the int mapType goes in as a long at
        // slot 3 because its ordinal is 2.
        stmt.bindLong(3, entity.getMapType());
        stmt.bindLong(4, entity.getType());
        // The float speed widens to double for binding, and readEntity narrows it back with
        // getFloat, so a value such as 2.5 comes back unchanged.
        stmt.bindDouble(5, entity.getSpeed());
        stmt.bindLong(6, entity.getRunByMapOrVedio());

        String breakpoint = entity.getBreakpoint();
        if (breakpoint != null) {
            stmt.bindString(7, breakpoint);
        }
        stmt.bindLong(8, entity.getSaveFlag());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, X8GalbeVanPointInfo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public X8GalbeVanPointInfo readEntity(Cursor cursor, int offset) {
        X8GalbeVanPointInfo entity = new X8GalbeVanPointInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, X8GalbeVanPointInfo entity, int offset) {
        // Columns are read at offset plus ordinal; if a join places this table's columns after
        // five others, offset 5 makes name come from column 6.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // The NOT NULL columns go straight into primitive setters; only the id and the two text
        // columns get isNull checks.
        entity.setMapType(cursor.getInt(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setSpeed(cursor.getFloat(offset + 4));
        entity.setRunByMapOrVedio(cursor.getInt(offset + 5));
        entity.setBreakpoint(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSaveFlag(cursor.getInt(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(X8GalbeVanPointInfo entity, long rowId) {
        // Called after an insert with SQLite's new row id; setting it on the entity lets later
        // update or delete calls find the row by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(X8GalbeVanPointInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(X8GalbeVanPointInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
