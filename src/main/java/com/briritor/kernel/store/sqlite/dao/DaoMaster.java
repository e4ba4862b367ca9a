/*
 * Ties the five table DAOs to one database at schema version 4. The OpenHelper creates every table
 * on a fresh database, and the master built over it hands out DaoSessions that draw on its per-DAO
 * config map.
 */
package com.briritor.kernel.store.sqlite.dao;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 4): knows all DAOs, in the form greenDAO's generator gives it.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the master and the open helper; Android's open helper compares it with the
     * version stored in the database to decide whether the subclass's upgrade path runs.
     */
    public static final int SCHEMA_VERSION = 4;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false, an existing table makes execSQL throw, so this form fits a
        // database that has no tables yet.
        DataStaticInfoDao.createTable(db, ifNotExists);
        DynamicNFZDao.createTable(db, ifNotExists);
        MediaDownloadInfoDao.createTable(db, ifNotExists);
        X8GalbeVanPointInfoDao.createTable(db, ifNotExists);
        X8GalbeVanPointLatlngInfoDao.createTable(db, ifNotExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registered class gets its own DaoConfig in daoConfigMap; DaoSession looks configs
        // up by DAO class and clones them.
        registerDaoClass(DataStaticInfoDao.class);
        registerDaoClass(DynamicNFZDao.class);
        registerDaoClass(MediaDownloadInfoDao.class);
        registerDaoClass(X8GalbeVanPointInfoDao.class);
        registerDaoClass(X8GalbeVanPointLatlngInfoDao.class);
    }

    public DaoSession newSession() {
        // The Session scope makes one session return the same entity object when the same key is
        // loaded twice.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}; subclasses say
     * what an upgrade does.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }
}
