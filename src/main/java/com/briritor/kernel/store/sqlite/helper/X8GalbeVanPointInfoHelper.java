package com.briritor.kernel.store.sqlite.helper;

import com.briritor.kernel.store.sqlite.dao.X8GalbeVanPointInfoDao;
import com.briritor.kernel.store.sqlite.dao.X8GalbeVanPointLatlngInfoDao;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointLatlngInfo;
import com.briritor.kernel.store.sqlite.helper.core.DbCore;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The waypoint-line library: saved lines with their points, newest first. A line belongs to one
 * map type (1 AMap, 0 otherwise), whose coordinates its points hold; lists and point look-ups
 * take the current map type.
 */
public class X8GalbeVanPointInfoHelper {
    private static volatile X8GalbeVanPointInfoHelper instance;

    public static X8GalbeVanPointInfoHelper getIntance() {
        if (instance == null) {
            synchronized (X8GalbeVanPointInfoHelper.class) {
                if (instance == null) {
                    instance = new X8GalbeVanPointInfoHelper();
                }
            }
        }
        return instance;
    }

    private X8GalbeVanPointInfoDao lineDao() {
        return DbCore.getDaoSession().getX8GalbeVanPointInfoDao();
    }

    private X8GalbeVanPointLatlngInfoDao latlngDao() {
        return DbCore.getDaoSession().getX8GalbeVanPointLatlngInfoDao();
    }

    /**
     * Saves the line and its points in one transaction and returns the new line id.
     */
    public long addLineDatas(final X8GalbeVanPointInfo lineInfo, final List<X8GalbeVanPointLatlngInfo> latlngInfos) {
        return DbCore.getDaoSession().callInTxNoException(new Callable<Long>() {
            @Override
            public Long call() {
                long lineId = lineDao().insert(lineInfo);
                for (X8GalbeVanPointLatlngInfo info : latlngInfos) {
                    info.setLineId(lineId);
                }
                latlngDao().insertInTx(latlngInfos);
                return lineId;
            }
        });
    }

    /**
     * Deletes the line and its points.
     */
    public void deletelineId(final long lineId) {
        DbCore.getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                latlngDao().deleteInTx(latlngDao().queryBuilder()
                        .where(X8GalbeVanPointLatlngInfoDao.Properties.LineId.eq(lineId)).list());
                lineDao().deleteByKey(lineId);
            }
        });
    }

    /**
     * The lines of this map type, newest first.
     */
    public List<X8GalbeVanPointInfo> getLastItem(int mapType) {
        return getLastItem(mapType, false);
    }

    /**
     * The lines of this map type, newest first; with favoritesOnly, only those with saveFlag 1.
     */
    public List<X8GalbeVanPointInfo> getLastItem(int mapType, boolean favoritesOnly) {
        QueryBuilder<X8GalbeVanPointInfo> builder = lineDao().queryBuilder()
                .where(X8GalbeVanPointInfoDao.Properties.MapType.eq(mapType));
        if (favoritesOnly) {
            builder.where(X8GalbeVanPointInfoDao.Properties.SaveFlag.eq(1));
        }
        return builder.orderDesc(X8GalbeVanPointInfoDao.Properties.Id).list();
    }

    /**
     * The points of the line in flying order; none when the line is not of this map type.
     */
    public List<X8GalbeVanPointLatlngInfo> getLatlngByLineId(int mapType, long lineId) {
        X8GalbeVanPointInfo lineInfo = getLineInfoById(lineId);
        if (lineInfo == null || lineInfo.getMapType() != mapType) {
            return new ArrayList<>();
        }
        return latlngDao().queryBuilder().where(X8GalbeVanPointLatlngInfoDao.Properties.LineId.eq(lineId))
                .orderAsc(X8GalbeVanPointLatlngInfoDao.Properties.Number).list();
    }

    /**
     * The line, or null when there is none with this id.
     */
    public X8GalbeVanPointInfo getLineInfoById(long lineId) {
        return lineDao().load(lineId);
    }

    /**
     * The lines that have this name, of any map type.
     */
    public List<X8GalbeVanPointInfo> getNameItem(String name) {
        return lineDao().queryBuilder().where(X8GalbeVanPointInfoDao.Properties.Name.eq(name)).list();
    }

    public void updateLineName(String name, long lineId) {
        X8GalbeVanPointInfo lineInfo = getLineInfoById(lineId);
        if (lineInfo != null) {
            lineInfo.setName(name);
            lineDao().update(lineInfo);
        }
    }

    /**
     * Records how many points of the line were reached when its flight stopped.
     */
    public void updatelineBreakPoint(int breakPoint, long lineId) {
        X8GalbeVanPointInfo lineInfo = getLineInfoById(lineId);
        if (lineInfo != null) {
            lineInfo.setBreakpoint(String.valueOf(breakPoint));
            lineDao().update(lineInfo);
        }
    }
}
