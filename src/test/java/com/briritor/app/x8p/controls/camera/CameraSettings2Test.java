/*
 * Inflates the full x8s21 main layout in a plain Activity, with an AppCompat theme set first, and
 * drives CameraSettings2 on its root view. Opening the "other" page must show rl_camera_settings.
 * toggleSettings, standing for the camera key, must then set it to GONE and call
 * onEnabledChanged(true) on the registered SettingsCallback, which the test reads as the bars
 * coming back.
 */
package com.briritor.app.x8p.controls.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.briritor.app.x8p.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ack.AckCameraCurrentParameters;
import app.callbacks.SettingsCallback;

/**
 * The camera drawer of the x8p flight screen opens on the page asked for and the remote's camera
 * key closes it again, telling the screen to bring its bars back.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettings2Test {

    @Test
    public void openThenCameraKeyClosesAndBringsBarsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before setContentView so the layout's AppCompat attributes can resolve.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        activity.setContentView(R.layout.x8s21_activity_main);
        View root = activity.findViewById(R.id.x8s_main_view);
        CameraSettings2 drawer = new CameraSettings2(root);
        // Starts as null, so the final assert can tell "never called" apart from a call with
        // false.
        final Boolean[] barsBack = {null};
        // Only onEnabledChanged is recorded; the other callbacks are ignored.
        drawer.setParamListener(new SettingsCallback() {
            @Override public void onTitleChanged(String title) { }
            @Override public void onProgressChanged(int progress) { }
            @Override public void onOptionSelected(int option) { }
            @Override public void onValueChanged(int value) { }
            @Override public void onItemChosen(AckCameraCurrentParameters entry) { }
            @Override public void onReset() { }
            @Override public void onEnabledChanged(boolean enabled) { barsBack[0] = enabled; }
            @Override public void onIndexChanged(int index) { }
        });

        drawer.openPage(CameraSettings2.MenuType.other);
        assertTrue(drawer.isShowing());
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_camera_settings).getVisibility());

        // Called while the drawer is open, so this toggle closes it.
        drawer.toggleSettings();
        assertFalse(drawer.isShowing());
        assertEquals(View.GONE, root.findViewById(R.id.rl_camera_settings).getVisibility());
        assertEquals(Boolean.TRUE, barsBack[0]);
    }
}
