/*
 * Stand-in for the 4G peer-to-peer SDK (a vendor library with native code, not served by any
 * registry). It keeps the SDK's calls and result codes but reaches no peer server: instances and
 * sessions are created, login never completes, no peer ever connects, writes report "not
 * connected" (-11) and event waits end in the ordinary timeout (-7) after the asked wait.
 */
package com.peergine.connect.android;

import java.util.concurrent.atomic.AtomicInteger;

public class pgJniConnect {
    private static final AtomicInteger nextInst = new AtomicInteger(1);
    private static final AtomicInteger nextSession = new AtomicInteger(1);
    private static final int ERR_TIMEOUT = -7;
    private static final int ERR_NOT_CONNECTED = -11;
    private static final int ERR_FAILED = -1;

    public static class OutSvrReply {
        public int iErrCode;
        public String sData = "";
        public String sParam = "";
    }

    public static class OutLanScanResult {
        public String sLanScanRes = "";
    }

    public static class OutRead {
        public byte[] byBuf = new byte[0];
        public int iPrio;
    }

    public static class OutInfo {
        public String sPeerID = "";
        public String sAddrPub = "";
        public String sAddrPriv = "";
        public int iCnntType;
    }

    public static class OutEvent {
        public int iEventNow;
        public int iSessNow;
        public int iPrio;
    }

    public static int jniInitialize(int instType, String moduleName, String userName, String servName,
                                    String userPswd, String servInfo, int tcpEnable, int maxPort, int minPort,
                                    int dataRec, int wanTime, int lanTime, int localSend, int testMode) {
        return nextInst.getAndIncrement();
    }

    public static void jniCleanup(int instId) {
    }

    /** Waits for an event; with no peer server none comes. */
    public static int jniEvent(int instId, int timeoutMs, OutEvent event) {
        try {
            Thread.sleep(timeoutMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return ERR_TIMEOUT;
    }

    public static int jniLoginNow(int instId, int lanFlag) {
        return ERR_FAILED;
    }

    public static int jniOpen(int instId, String address) {
        return nextSession.getAndIncrement();
    }

    public static void jniClose(int instId, int sessionId) {
    }

    public static int jniConnected(int instId, int sessionId) {
        return 0;
    }

    public static int jniInfo(int instId, int sessionId, OutInfo info) {
        return ERR_NOT_CONNECTED;
    }

    public static int jniRead(int instId, int sessionId, int maxData, OutRead out) {
        return ERR_TIMEOUT;
    }

    public static int jniWrite(int instId, int sessionId, byte[] data, int len) {
        return ERR_NOT_CONNECTED;
    }

    public static int jniLanScanResult(int instId, OutLanScanResult out) {
        return ERR_FAILED;
    }

    public static int jniServerReply(int instId, OutSvrReply out) {
        return ERR_FAILED;
    }

    public static int jniServerRequest(int instId, String mime, int lanFlag) {
        return ERR_FAILED;
    }

    public static int jniSetConfig(String data) {
        return 0;
    }
}
