/*
 * Collects permissions not yet granted into a shared pending set and asks for all of them from the
 * next activity that resumes. The first request with anything pending registers one lifecycle
 * watcher on the application; askFrom then drains the set on a resume, so each request call leads
 * to at most one dialog. Both methods are synchronized on the class, so a request and a resume
 * never interleave on pending.
 */
package com.briritor.kernel.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.core.AppContextHolder;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Asks the user for runtime permissions from anywhere: a permission not yet granted is asked for
 * by the next screen that comes to the front (the calling screen, when it asks while it starts).
 */
public class PermissionManager {
    private static final int REQUEST_CODE = 0x5E1;
    /**
     * A LinkedHashSet keeps request order and drops duplicates; asking for storage twice before a
     * resume still asks for the two storage permissions once.
     */
    private static final Set<String> pending = new LinkedHashSet<>();
    /**
     * Set once and never cleared here, so at most one watcher is registered.
     */
    private static boolean watching;

    public static void requestFind_LocationPermissions() {
        request(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static void requestCoarseLocationPermissions() {
        request(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void requestStoragePermissions() {
        request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static synchronized void request(String... permissions) {
        Context context = AppContextHolder.getContext();
        for (String permission : permissions) {
            // Granted permissions are skipped; if all are granted nothing is registered and
            // nothing is asked.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                pending.add(permission);
            }
        }
        if (!pending.isEmpty() && !watching) {
            watching = true;
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new ResumeWatcher());
        }
    }

    private static synchronized void askFrom(Activity activity) {
        if (pending.isEmpty()) {
            return;
        }
        // The set is copied and cleared before asking, so the resume that follows the permission
        // dialog finds nothing pending and does not ask again.
        String[] permissions = pending.toArray(new String[0]);
        pending.clear();
        // The result goes to the activity's onRequestPermissionsResult under REQUEST_CODE; nothing
        // here reads it.
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    private static class ResumeWatcher implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            // Only a resume triggers asking; the other callbacks do nothing.
            askFrom(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
