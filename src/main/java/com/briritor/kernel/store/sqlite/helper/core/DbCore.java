package com.briritor.kernel.store.sqlite.helper.core;

import android.content.Context;

import com.briritor.kernel.store.sqlite.dao.DaoMaster;
import com.briritor.kernel.store.sqlite.dao.DaoSession;

import org.greenrobot.greendao.async.AsyncSession;

/**
 * The app's one SQLite store. HostApplication calls init once at start; the helpers take their
 * DAOs from the session afterwards. Opening the database creates the tables on first start and
 * migrates an older schema through UpgradeOpenHelper.
 */
public class DbCore {
    static final String DB_NAME = "briritor.db";

    private static DaoSession daoSession;
    private static AsyncSession asyncSession;

    public static void init(Context context) {
        UpgradeOpenHelper helper = new UpgradeOpenHelper(context.getApplicationContext(), DB_NAME);
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        asyncSession = daoSession.startAsyncSession();
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * One queue for all background writes, so they run in the order they were queued.
     */
    public static AsyncSession getAsyncSession() {
        return asyncSession;
    }
}
