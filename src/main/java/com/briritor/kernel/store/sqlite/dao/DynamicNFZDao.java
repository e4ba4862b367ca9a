/*
 * Maps DynamicNFZ entities to a thirteen-column table of text fields, date-named longs,
 * coordinates, and integer radius and height values. bindValues fills statement slots at property
 * ordinal plus one, and readEntity reads cursor columns at offset plus ordinal.
 * updateKeyAfterInsert stores SQLite's new row id in the entity. The id and the three String
 * fields DEVICE_TYPE, ENCRYPT_VALUE and NO_FLY_TYPE may be NULL; every other column is NOT NULL
 * and maps to a primitive.
 */
package com.briritor.kernel.store.sqlite.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.briritor.kernel.store.sqlite.entity.DynamicNFZ;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DYNAMIC_NFZ", in the form greenDAO's generator gives it.
 */
public class DynamicNFZDao extends AbstractDao<DynamicNFZ, Long> {

    public static final String TABLENAME = "DYNAMIC_NFZ";

    /**
     * Properties of entity DynamicNFZ. Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DeviceType = new Property(1, String.class, "deviceType", false, "DEVICE_TYPE");
        public final static Property EncryptValue = new Property(2, String.class, "encryptValue", false, "ENCRYPT_VALUE");
        /**
         * START_DATE, END_DATE and INSERT_DATE are primitive longs, so each row holds a number for
         * them, never NULL; their units are set by whatever code fills the entity.
         */
        public final static Property StartDate = new Property(3, long.class, "startDate", false, "START_DATE");
        public final static Property EndDate = new Property(4, long.class, "endDate", false, "END_DATE");
        public final static Property InsertDate = new Property(5, long.class, "insertDate", false, "INSERT_DATE");
        public final static Property Latitude = new Property(6, double.class, "latitude", false, "LATITUDE");
        /**
         * Queries on this column must use the Logitude constant or the column name LOGITUDE
         * exactly as written.
         */
        public final static Property Logitude = new Property(7, double.class, "logitude", false, "LOGITUDE");
        public final static Property NoFlyType = new Property(8, String.class, "noFlyType", false, "NO_FLY_TYPE");
        public final static Property LimitHeight = new Property(9, int.class, "limitHeight", false, "LIMIT_HEIGHT");
        public final static Property ForbiddenRadius = new Property(10, int.class, "forbiddenRadius", false, "FORBIDDEN_RADIUS");
        public final static Property LimitRadius = new Property(11, int.class, "limitRadius", false, "LIMIT_RADIUS");
        public final static Property WarinRadius = new Property(12, int.class, "warinRadius", false, "WARIN_RADIUS");
    }

    public DynamicNFZDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here must match the ordinals in Properties, since bindValues and readEntity
        // address columns by position, not by name.
        db.execSQL("CREATE TABLE " + constraint + "\"DYNAMIC_NFZ\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEVICE_TYPE\" TEXT," + // 1: deviceType
                "\"ENCRYPT_VALUE\" TEXT," + // 2: encryptValue
                "\"START_DATE\" INTEGER NOT NULL ," + // 3: startDate
                "\"END_DATE\" INTEGER NOT NULL ," + // 4: endDate
                "\"INSERT_DATE\" INTEGER NOT NULL ," + // 5: insertDate
                "\"LATITUDE\" REAL NOT NULL ," + // 6: latitude
                "\"LOGITUDE\" REAL NOT NULL ," + // 7: logitude
                "\"NO_FLY_TYPE\" TEXT," + // 8: noFlyType
                "\"LIMIT_HEIGHT\" INTEGER NOT NULL ," + // 9: limitHeight
                "\"FORBIDDEN_RADIUS\" INTEGER NOT NULL ," + // 10: forbiddenRadius
                "\"LIMIT_RADIUS\" INTEGER NOT NULL ," + // 11: limitRadius
                "\"WARIN_RADIUS\" INTEGER NOT NULL );"); // 12: warinRadius
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DYNAMIC_NFZ\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DynamicNFZ entity) {
        // Resets all thirteen slots, so a null deviceType, encryptValue or noFlyType on this
        // entity is written as NULL rather than the value bound for the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String deviceType = entity.getDeviceType();
        // Nullable strings are bound only when present; a slot left unbound stays NULL after
        // clearBindings, which the TEXT column accepts.
        if (deviceType != null) {
            stmt.bindString(2, deviceType);
        }

        String encryptValue = entity.getEncryptValue();
        if (encryptValue != null) {
            stmt.bindString(3, encryptValue);
        }
        // Primitive fields are bound unconditionally, so their NOT NULL columns always receive a
        // value.
        stmt.bindLong(4, entity.getStartDate());
        stmt.bindLong(5, entity.getEndDate());
        stmt.bindLong(6, entity.getInsertDate());
        // Latitude and logitude go in as doubles at slots 7 and 8, one above their ordinals 6 and
        // 7.
        stmt.bindDouble(7, entity.getLatitude());
        stmt.bindDouble(8, entity.getLogitude());

        String noFlyType = entity.getNoFlyType();
        if (noFlyType != null) {
            stmt.bindString(9, noFlyType);
        }
        // The int height and radius fields widen to long for binding and come back through getInt
        // in readEntity.
        stmt.bindLong(10, entity.getLimitHeight());
        stmt.bindLong(11, entity.getForbiddenRadius());
        stmt.bindLong(12, entity.getLimitRadius());
        stmt.bindLong(13, entity.getWarinRadius());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DynamicNFZ entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads just the key column, at the offset where this entity's columns begin in the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DynamicNFZ readEntity(Cursor cursor, int offset) {
        DynamicNFZ entity = new DynamicNFZ();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DynamicNFZ entity, int offset) {
        // Each setter reads column offset plus its ordinal; with offset 0, endDate comes from
        // column 4 and warinRadius from column 12.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEncryptValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // NOT NULL columns skip the isNull check and go straight into the primitive setters.
        entity.setStartDate(cursor.getLong(offset + 3));
        entity.setEndDate(cursor.getLong(offset + 4));
        entity.setInsertDate(cursor.getLong(offset + 5));
        entity.setLatitude(cursor.getDouble(offset + 6));
        entity.setLogitude(cursor.getDouble(offset + 7));
        entity.setNoFlyType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLimitHeight(cursor.getInt(offset + 9));
        entity.setForbiddenRadius(cursor.getInt(offset + 10));
        entity.setLimitRadius(cursor.getInt(offset + 11));
        entity.setWarinRadius(cursor.getInt(offset + 12));
    }

    @Override
    protected final Long updateKeyAfterInsert(DynamicNFZ entity, long rowId) {
        // Stores the new row id so the entity now has a key: hasKey turns true and getKey returns
        // it, so rowId 42 gives id 42.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DynamicNFZ entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(DynamicNFZ entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
