/*
 * Three Robolectric tests each run the flight activity through setup(), which creates, starts and
 * resumes it, and then through pause, stop and destroy. Each test checks what the activity holds
 * between those two points. Every test builds its own activity, so no state carries from one test
 * to the next.
 */
package com.briritor.app.x8d.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.speech.tts.TextToSpeech;
import android.view.View;

import com.briritor.app.x8d.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The X8D flight screen builds, shows its main view and closes again without a drone, taking its location updates and its speech engine with it. */
@RunWith(RobolectricTestRunner.class)
public class X8sMainActivityTest {

    @Test
    public void flightScreenBuildsAndShows() {
        ActivityController<X8sMainActivity> controller = Robolectric.buildActivity(X8sMainActivity.class).setup();
        X8sMainActivity activity = controller.get();
        View main = activity.findViewById(R.id.x8s_main_view);
        assertNotNull(main);
        assertEquals(View.VISIBLE, main.getVisibility());
        assertFalse(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void theScreenTakesThePhonesLocationUntilItIsClosed() {
        // Fine location is granted before setup so that the permission is already in place when
        // the activity starts.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ActivityController<X8sMainActivity> controller = Robolectric.buildActivity(X8sMainActivity.class).setup();
        // Exactly one listener is expected on the passive provider while the screen is open, so a
        // second registration would make this count 2.
        assertEquals(1, Shadows.shadowOf(locations).getLocationUpdateListeners(LocationManager.PASSIVE_PROVIDER).size());
        controller.pause().stop().destroy();
        // Destroying the activity must remove that listener, leaving the passive provider's list
        // empty.
        assertTrue(Shadows.shadowOf(locations).getLocationUpdateListeners(LocationManager.PASSIVE_PROVIDER).isEmpty());
    }

    @Test
    public void theScreenShutsItsSpeechEngineDownWhenItIsClosed() {
        ActivityController<X8sMainActivity> controller = Robolectric.buildActivity(X8sMainActivity.class).setup();
        // The newest engine Robolectric recorded is taken to be the activity's, so it is read
        // right after setup, before anything else can create another.
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertFalse(Shadows.shadowOf(speech).isShutdown());
        controller.pause().stop().destroy();
        // After destroy, the same engine instance is expected to report shutdown.
        assertTrue(Shadows.shadowOf(speech).isShutdown());
    }
}
