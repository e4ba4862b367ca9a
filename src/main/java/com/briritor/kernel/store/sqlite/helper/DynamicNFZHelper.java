/*
 * Copies dynamic no-fly-zone records from network entities into a local greenDAO table and reads
 * them back. A lazily created shared instance takes its DAO and async session from DbCore once, at
 * construction, so DbCore must already be set up before getInstance is first called. Bulk inserts
 * are queued on the async session inside one transaction, while deletes and queries run
 * synchronously on the caller's thread.
 */
package com.briritor.kernel.store.sqlite.helper;

import com.briritor.kernel.store.sqlite.dao.DynamicNFZDao;
import com.briritor.kernel.store.sqlite.entity.DynamicNFZ;
import com.briritor.kernel.store.sqlite.helper.core.DbCore;
import com.briritor.network.entity.DynamicNFZEntity;

import java.util.List;

import org.greenrobot.greendao.async.AsyncSession;

public class DynamicNFZHelper {
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully constructed instance to
     * other threads.
     */
    private static volatile DynamicNFZHelper dynamicNFZHelper;
    private DynamicNFZDao dynamicNFZDao;
    private AsyncSession asyncSession;

    public DynamicNFZHelper() {
        dynamicNFZDao = DbCore.getDaoSession().getDynamicNFZDao();
        asyncSession = DbCore.getAsyncSession();
    }

    public static DynamicNFZHelper getInstance() {
        if (dynamicNFZHelper == null) {
            synchronized (DynamicNFZHelper.class) {
                // This second null check inside the lock stops two threads that both saw null from
                // each building an instance.
                if (dynamicNFZHelper == null) {
                    dynamicNFZHelper = new DynamicNFZHelper();
                }
            }
        }
        return dynamicNFZHelper;
    }

    private boolean insertData(DynamicNFZ dynamicNFZ) {
        // greenDAO returns the new row id, and -1 marks a failed SQLite insert, so true means the
        // row was written.
        return dynamicNFZDao.insert(dynamicNFZ) != -1L;
    }

    public void deleteAllData() {
        dynamicNFZDao.deleteAll();
    }

    /**
     * Returns before any row is written, so a queryData call made right after may not yet see the
     * new rows. A null or empty list queues nothing.
     */
    public void insertDataAll(List<DynamicNFZEntity> dynamicNFZEntityList) {
        if (dynamicNFZEntityList == null || dynamicNFZEntityList.isEmpty()) {
            return;
        }
        // Inserts run on the async session's worker
        asyncSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (DynamicNFZEntity dynamicNFZEntity : dynamicNFZEntityList) {
                    DynamicNFZ dynamicNFZ = new DynamicNFZ();
                    dynamicNFZ.setDeviceType(dynamicNFZEntity.getDeviceType());
                    dynamicNFZ.setEncryptValue(dynamicNFZEntity.getEncryptValue());
                    dynamicNFZ.setStartDate(dynamicNFZEntity.getStartDate());
                    dynamicNFZ.setEndDate(dynamicNFZEntity.getEndDate());
                    dynamicNFZ.setInsertDate(dynamicNFZEntity.getInsertDate());
                    dynamicNFZ.setLatitude(dynamicNFZEntity.getLatitude());
                    dynamicNFZ.setLogitude(dynamicNFZEntity.getLogitude());
                    dynamicNFZ.setNoFlyType(dynamicNFZEntity.getNoFlyType());
                    dynamicNFZ.setLimitHeight(dynamicNFZEntity.getLimitHeight());
                    dynamicNFZ.setForbiddenRadius(dynamicNFZEntity.getForbiddenRadius());
                    dynamicNFZ.setLimitRadius(dynamicNFZEntity.getLimitRadius());
                    dynamicNFZ.setWarinRadius(dynamicNFZEntity.getWarinRadius());
                    insertData(dynamicNFZ);
                }
            }
        });
    }

    public List<DynamicNFZ> queryData() {
        // Returns every stored row, with no filter or ordering.
        return dynamicNFZDao.queryBuilder().list();
    }
}
