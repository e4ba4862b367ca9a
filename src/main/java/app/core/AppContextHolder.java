/*
 * Keeps the Context passed to init for app-wide lookup, and sets columnCount to 5 when Build.MODEL
 * is rk3568_s and to 6 otherwise.
 */
package app.core;

import android.content.Context;
import android.os.Build;

public class AppContextHolder {
    private static Context context;

    public static int columnCount = 6;

    public static Context getContext() {
        return context;
    }

    public static void init(Context c) {
        context = c;
        if ("rk3568_s".equals(Build.MODEL)) {
            columnCount = 5;
        } else {
            columnCount = 6;
        }
    }
}
