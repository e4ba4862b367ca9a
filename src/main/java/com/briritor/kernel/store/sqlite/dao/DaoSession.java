/*
 * Builds one session's DAOs for three of the five tables that DaoMaster registers. The constructor
 * copies each DAO's config from the master's shared map and gives the copy this session's identity
 * scope. It then constructs the DAO over that copy and registers it by entity class, so the base
 * session's generic entity calls reach it. The getters hand out these same DAO instances for the
 * session's whole life.
 */
package com.briritor.kernel.store.sqlite.dao;

import com.briritor.kernel.store.sqlite.entity.DynamicNFZ;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointLatlngInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The session's DAOs for the entities the app reads and writes, in the form greenDAO's generator
 * gives it.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig dynamicNFZDaoConfig;
    private final DaoConfig x8GalbeVanPointInfoDaoConfig;
    private final DaoConfig x8GalbeVanPointLatlngInfoDaoConfig;

    private final DynamicNFZDao dynamicNFZDao;
    private final X8GalbeVanPointInfoDao x8GalbeVanPointInfoDao;
    private final X8GalbeVanPointLatlngInfoDao x8GalbeVanPointLatlngInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so that the identity scope set on the next line belongs to this session alone,
        // and sessions from one master keep separate caches of loaded entities. A DAO class
        // missing from the map would make get return null and clone throw.
        dynamicNFZDaoConfig = daoConfigMap.get(DynamicNFZDao.class).clone();
        dynamicNFZDaoConfig.initIdentityScope(type);

        x8GalbeVanPointInfoDaoConfig = daoConfigMap.get(X8GalbeVanPointInfoDao.class).clone();
        x8GalbeVanPointInfoDaoConfig.initIdentityScope(type);

        x8GalbeVanPointLatlngInfoDaoConfig = daoConfigMap.get(X8GalbeVanPointLatlngInfoDao.class).clone();
        x8GalbeVanPointLatlngInfoDaoConfig.initIdentityScope(type);

        dynamicNFZDao = new DynamicNFZDao(dynamicNFZDaoConfig, this);
        x8GalbeVanPointInfoDao = new X8GalbeVanPointInfoDao(x8GalbeVanPointInfoDaoConfig, this);
        x8GalbeVanPointLatlngInfoDao = new X8GalbeVanPointLatlngInfoDao(x8GalbeVanPointLatlngInfoDaoConfig, this);

        // Registration by entity class lets the base session's generic insert, update, delete and
        // load calls find the right DAO from an entity's class.
        registerDao(DynamicNFZ.class, dynamicNFZDao);
        registerDao(X8GalbeVanPointInfo.class, x8GalbeVanPointInfoDao);
        registerDao(X8GalbeVanPointLatlngInfo.class, x8GalbeVanPointLatlngInfoDao);
    }

    public DynamicNFZDao getDynamicNFZDao() {
        return dynamicNFZDao;
    }

    public X8GalbeVanPointInfoDao getX8GalbeVanPointInfoDao() {
        return x8GalbeVanPointInfoDao;
    }

    public X8GalbeVanPointLatlngInfoDao getX8GalbeVanPointLatlngInfoDao() {
        return x8GalbeVanPointLatlngInfoDao;
    }
}
