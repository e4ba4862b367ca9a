package com.briritor.kernel;

/**
 * Display switches read by the shared widgets. The camera grid's centre lines are off unless set.
 */
public class KernelConfig {

    private static boolean centerLineEnabled;

    public static boolean isCenterLineEnabled() {
        return centerLineEnabled;
    }
}
