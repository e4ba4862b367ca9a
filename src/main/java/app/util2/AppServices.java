package app.util2;

import android.app.Application;

/**
 * Holds the application for app-wide services that need it after start.
 */
public class AppServices {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }
}
