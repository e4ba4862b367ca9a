/*
 * Every field and method is static, so the process holds one shared snapshot. A value lasts until
 * a setter overwrites it or the process ends. The four int arrays each have four slots, indexed 0
 * roll, 1 pitch, 2 yaw and 3 throttle, and the setters change them only through put. The scalar
 * setters just assign, with no range checks.
 */
package com.briritor.x8sdk.entity;

/**
 * The latest flight-controller, battery and RC settings as the app last saw them, for the flight
 * log. The four-value setters take roll, pitch, yaw and throttle; -1 keeps a value.
 */
public class X8AppSettingLog {
    /**
     * Until a setter runs, each field holds Java's default value: 0, false or 0.0.
     */
    public static int lostAction;
    public static boolean accurateLanding;
    public static boolean pilotMode;
    public static boolean followRP;
    public static boolean followAB;
    public static boolean sportMode;
    public static float distanceLimit;
    public static float heightLimit;
    public static float speedLimit;
    public static float returnHeight;
    public static int lowPower;
    public static int cc;
    public static int uvc;
    public static int totalCapacity;
    public static int rcNotUpdateCnt;
    public static int startUpTime;
    public static int rcState;
    public static int rcErrorState;
    /**
     * final fixes only the array reference. The four elements stay writable, through the setters
     * or by direct assignment.
     */
    public static final int[] exp = new int[4];
    public static final int[] yawTrip = new int[4];
    public static final int[] fb = new int[4];
    public static final int[] fs = new int[4];

    /**
     * Copies each of the four values into target unless it is -1, the keep marker. For example,
     * setExp(30, -1, -1, 50) on {10, 20, 25, 40} gives {30, 20, 25, 50}. Because -1 means keep, a
     * value of -1 itself can never be stored through these setters.
     */
    private static void put(int[] target, int roll, int pitch, int yaw, int thro) {
        int[] v = {roll, pitch, yaw, thro};
        for (int i = 0; i < 4; i++) {
            if (v[i] != -1) {
                target[i] = v[i];
            }
        }
    }

    public static void setExp(int roll, int pitch, int yaw, int thro) {
        put(exp, roll, pitch, yaw, thro);
    }

    public static void setYawTrip(int roll, int pitch, int yaw, int thro) {
        put(yawTrip, roll, pitch, yaw, thro);
    }

    public static void setFb(int roll, int pitch, int yaw, int thro) {
        put(fb, roll, pitch, yaw, thro);
    }

    public static void setFs(int roll, int pitch, int yaw, int thro) {
        put(fs, roll, pitch, yaw, thro);
    }

    public static void onChangeAccurateLanding(boolean on) {
        accurateLanding = on;
    }

    public static void onChangeLostAciton(int action) {
        lostAction = action;
    }

    /**
     * Writes the same pilotMode field as setPilotMode, so whichever call runs last wins.
     */
    public static void onChangePilotMode(boolean on) {
        pilotMode = on;
    }

    public static void noChangeFollowRP(boolean on) {
        followRP = on;
    }

    public static void setFollowAB(boolean on) {
        followAB = on;
    }

    public static void setPilotMode(boolean on) {
        pilotMode = on;
    }

    public static void setSportMode(boolean on) {
        sportMode = on;
    }

    public static void setDistanceLimit(float v) {
        distanceLimit = v;
    }

    public static void setHeightLimit(float v) {
        heightLimit = v;
    }

    public static void setSpeedLimit(float v) {
        speedLimit = v;
    }

    public static void setReturnHeight(float v) {
        returnHeight = v;
    }

    public static void setLowPower(int v) {
        lowPower = v;
    }

    public static void setCc(int v) {
        cc = v;
    }

    public static void setUvc(int v) {
        uvc = v;
    }

    public static void setTotalCapacity(int v) {
        totalCapacity = v;
    }

    public static void setRcNotUpdateCnt(int v) {
        rcNotUpdateCnt = v;
    }

    public static void setStartUpTime(int v) {
        startUpTime = v;
    }

    public static void setRcState(int v) {
        rcState = v;
    }

    public static void setRcErrorState(int v) {
        rcErrorState = v;
    }
}
