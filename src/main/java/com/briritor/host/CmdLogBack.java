/*
 * Writes formatted dumps of command bytes to the warning log through one shared instance. Sent and
 * received traffic is logged only while isLog is true, but fpv data is logged on every call.
 */
package com.briritor.host;

import app.format.ByteFormatter;
import app.util2.AppLog;

/**
 * 所有发送或接收飞行的日志走这里
 */
public class CmdLogBack {
    private static CmdLogBack instance = new CmdLogBack();
    private boolean isLog = false;

    public static CmdLogBack getInstance() {
        return instance;
    }

    public void writeLog(byte[] data, boolean send) {

        if (isLog) {
            AppLog.warn("CmdLogBack", (send ? "send-->" : "recv-->") + ByteFormatter.format(data));
        }

    }

    public void writeFpv(byte[] data) {
        AppLog.warn("CmdLogBack", "[fpv]" + ByteFormatter.format(data));
    }

}
