/*
 * Maps X8GalbeVanPointLatlngInfo entities, thirteen numeric columns, to their table. Each row
 * holds LINE_ID and NUMBER alongside latitude, longitude, altitude and further numeric fields, all
 * declared NOT NULL, so only the id may be NULL. bindValues fills slots 1 to 13 in property order,
 * and readEntity reads offsets 0 to 12 in the same order. Changing a field therefore means editing
 * Properties, CREATE TABLE and both the bind and read lists together.
 */
package com.briritor.kernel.store.sqlite.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointLatlngInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "X8_GALBE_VAN_POINT_LATLNG_INFO", in the form greenDAO's generator gives it.
 */
public class X8GalbeVanPointLatlngInfoDao extends AbstractDao<X8GalbeVanPointLatlngInfo, Long> {

    public static final String TABLENAME = "X8_GALBE_VAN_POINT_LATLNG_INFO";

    /**
     * Properties of entity X8GalbeVanPointLatlngInfo. Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * LINE_ID is stored as a plain long with no foreign-key clause, so the table itself does
         * not check it against ids in any other table.
         */
        public final static Property LineId = new Property(1, long.class, "lineId", false, "LINE_ID");
        public final static Property Number = new Property(2, int.class, "number", false, "NUMBER");
        public final static Property Latitude = new Property(3, double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(4, double.class, "longitude", false, "LONGITUDE");
        /**
         * Altitude, Yaw and AltitudePOI are floats, while the latitude and longitude fields are
         * doubles; the bind and read calls below follow each field's type.
         */
        public final static Property Altitude = new Property(5, float.class, "altitude", false, "ALTITUDE");
        public final static Property Yaw = new Property(6, float.class, "yaw", false, "YAW");
        public final static Property GimbalPitch = new Property(7, int.class, "gimbalPitch", false, "GIMBAL_PITCH");
        public final static Property PointActionCmd = new Property(8, int.class, "pointActionCmd", false, "POINT_ACTION_CMD");
        public final static Property Roration = new Property(9, int.class, "roration", false, "RORATION");
        public final static Property LatitudePOI = new Property(10, double.class, "latitudePOI", false, "LATITUDE_POI");
        public final static Property LongitudePOI = new Property(11, double.class, "longitudePOI", false, "LONGITUDE_POI");
        public final static Property AltitudePOI = new Property(12, float.class, "altitudePOI", false, "ALTITUDE_POI");
    }

    public X8GalbeVanPointLatlngInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every column except _id is NOT NULL, matching the primitive entity fields that
        // bindValues binds unconditionally.
        db.execSQL("CREATE TABLE " + constraint + "\"X8_GALBE_VAN_POINT_LATLNG_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LINE_ID\" INTEGER NOT NULL ," + // 1: lineId
                "\"NUMBER\" INTEGER NOT NULL ," + // 2: number
                "\"LATITUDE\" REAL NOT NULL ," + // 3: latitude
                "\"LONGITUDE\" REAL NOT NULL ," + // 4: longitude
                "\"ALTITUDE\" REAL NOT NULL ," + // 5: altitude
                "\"YAW\" REAL NOT NULL ," + // 6: yaw
                "\"GIMBAL_PITCH\" INTEGER NOT NULL ," + // 7: gimbalPitch
                "\"POINT_ACTION_CMD\" INTEGER NOT NULL ," + // 8: pointActionCmd
                "\"RORATION\" INTEGER NOT NULL ," + // 9: roration
                "\"LATITUDE_POI\" REAL NOT NULL ," + // 10: latitudePOI
                "\"LONGITUDE_POI\" REAL NOT NULL ," + // 11: longitudePOI
                "\"ALTITUDE_POI\" REAL NOT NULL );"); // 12: altitudePOI
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"X8_GALBE_VAN_POINT_LATLNG_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, X8GalbeVanPointLatlngInfo entity) {
        // Clears slots from the statement's previous use; here it matters for slot 1 alone, since
        // every other slot is rebound below each time.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Slots run one past each property ordinal; lineId (ordinal 1) binds at slot 2, and
        // altitudePOI (ordinal 12) binds at slot 13.
        stmt.bindLong(2, entity.getLineId());
        stmt.bindLong(3, entity.getNumber());
        stmt.bindDouble(4, entity.getLatitude());
        stmt.bindDouble(5, entity.getLongitude());
        // The float altitude and yaw widen to double for binding; readEntity narrows them back
        // with getFloat.
        stmt.bindDouble(6, entity.getAltitude());
        stmt.bindDouble(7, entity.getYaw());
        stmt.bindLong(8, entity.getGimbalPitch());
        stmt.bindLong(9, entity.getPointActionCmd());
        stmt.bindLong(10, entity.getRoration());
        stmt.bindDouble(11, entity.getLatitudePOI());
        stmt.bindDouble(12, entity.getLongitudePOI());
        stmt.bindDouble(13, entity.getAltitudePOI());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, X8GalbeVanPointLatlngInfo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the id at the given offset; a NULL id comes back as null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public X8GalbeVanPointLatlngInfo readEntity(Cursor cursor, int offset) {
        X8GalbeVanPointLatlngInfo entity = new X8GalbeVanPointLatlngInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, X8GalbeVanPointLatlngInfo entity, int offset) {
        // Only the id is null-checked; the other twelve columns are NOT NULL and go straight into
        // primitive setters.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLineId(cursor.getLong(offset + 1));
        entity.setNumber(cursor.getInt(offset + 2));
        // Latitude and longitude are read as doubles at offset plus 3 and plus 4, so offset 0
        // gives columns 3 and 4.
        entity.setLatitude(cursor.getDouble(offset + 3));
        entity.setLongitude(cursor.getDouble(offset + 4));
        entity.setAltitude(cursor.getFloat(offset + 5));
        entity.setYaw(cursor.getFloat(offset + 6));
        entity.setGimbalPitch(cursor.getInt(offset + 7));
        entity.setPointActionCmd(cursor.getInt(offset + 8));
        entity.setRoration(cursor.getInt(offset + 9));
        entity.setLatitudePOI(cursor.getDouble(offset + 10));
        entity.setLongitudePOI(cursor.getDouble(offset + 11));
        entity.setAltitudePOI(cursor.getFloat(offset + 12));
    }

    @Override
    protected final Long updateKeyAfterInsert(X8GalbeVanPointLatlngInfo entity, long rowId) {
        // The row id returned by the insert becomes the entity's id, so a second insert of the
        // same object binds that id in slot 1 instead of leaving it to SQLite.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(X8GalbeVanPointLatlngInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(X8GalbeVanPointLatlngInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
