/*
 * Handles schema upgrades for the app's greenDAO database; the DaoMaster open helper calls
 * onUpgrade when the stored version is older than the current schema.
 */
package com.briritor.kernel.store.sqlite.helper.core;

import android.content.Context;

import com.briritor.kernel.store.sqlite.dao.DaoMaster;
import com.briritor.kernel.store.sqlite.dao.DataStaticInfoDao;
import com.briritor.kernel.store.sqlite.dao.DynamicNFZDao;
import com.briritor.kernel.store.sqlite.dao.MediaDownloadInfoDao;
import com.briritor.kernel.store.sqlite.dao.X8GalbeVanPointInfoDao;
import com.briritor.kernel.store.sqlite.dao.X8GalbeVanPointLatlngInfoDao;

import org.greenrobot.greendao.database.Database;

public class UpgradeOpenHelper extends DaoMaster.OpenHelper {

    public UpgradeOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Versions 1, 2 and 3 fall through to one migration of the same five DAO tables, whatever
        // newVersion is; any other old version leaves the schema unchanged.
        switch (oldVersion) {
            case 1:
            case 2:
            case 3:
                MigrationHelper.getInstance().migrate(db, DataStaticInfoDao.class, DynamicNFZDao.class,MediaDownloadInfoDao.class, X8GalbeVanPointInfoDao.class, X8GalbeVanPointLatlngInfoDao.class);
                break;
            default:
                break;
        }
    }
}
