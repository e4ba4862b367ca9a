/*
 * A started, unbindable service that runs two startup tasks on background threads each time it
 * receives a start command. One task gets the SPStoreManager instance. The other reads the stored
 * access token and requests an auth code when there is none. ensureLoggedIn gets the store
 * instance itself, so it does not depend on the first task having finished.
 */
package com.briritor.libdownfw.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.network.DownloadManager;
import com.briritor.network.FwManager;

import app.util2.ThreadUtils;

import app.download2.AuthManager;

public class AppInitService extends Service {

    FwManager fwManager = new FwManager();
    DownloadManager downloadManager = new DownloadManager();
    AuthManager loginHelper;
    /**
     * Declared but never read or written in this class.
     */
    private volatile int initState = 0;

    public AppInitService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // SharedPreferences init
        ThreadUtils.execute2(new Runnable() {
            @Override
            public void run() {
                SPStoreManager.getInstance();
            }
        });

        // auth token
        ThreadUtils.execute2(new Runnable() {
            @Override
            public void run() {
                ensureLoggedIn();
            }
        });

        // Both tasks are only submitted here and may still be running when this returns the
        // superclass's default start mode.
        return super.onStartCommand(intent,flags,startId);
    }

    private void ensureLoggedIn() {
        String token = SPStoreManager.getInstance().getString("access_token_sp");
        // TextUtils.isEmpty is true for both null and "", so a missing token and an empty one both
        // lead to a new auth request.
        if (TextUtils.isEmpty(token)) {
            // The AuthManager is kept in a field, so each start that finds no token replaces the
            // previous one.
            loginHelper = new AuthManager();
            loginHelper.requestAuthCode();
        }
    }
}
