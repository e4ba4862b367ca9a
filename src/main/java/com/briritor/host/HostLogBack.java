package com.briritor.host;

import app.util2.AppLog;

/**
 * The app's text trace of what it does with routes, media and firmware, written to the app log.
 */
public class HostLogBack {
    private static final HostLogBack INSTANCE = new HostLogBack();

    public static HostLogBack getInstance() {
        return INSTANCE;
    }

    public void writeLog(String message) {
        AppLog.info("HostLogBack", message);
    }
}
