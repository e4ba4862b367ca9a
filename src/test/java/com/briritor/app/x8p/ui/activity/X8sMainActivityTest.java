/*
 * Robolectric runs each activity on the JVM: buildActivity(...).setup() takes it through creation
 * and resume, and the controller's pause, stop, destroy chain takes it down again. The navigation
 * test never launches what the host starts; it reads each intent from the host's shadow and builds
 * the guide screen itself from the captured intent.
 */
package com.briritor.app.x8p.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.speech.tts.TextToSpeech;
import android.view.View;

import com.briritor.app.x8p.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The X8P flight screen builds, shows its main view and closes again without a drone, taking its speech engine with it; the main screen's Fly reaches it. */
@RunWith(RobolectricTestRunner.class)
public class X8sMainActivityTest {

    @Test
    public void flightScreenBuildsAndShows() {
        ActivityController<X8sMainActivity> controller = Robolectric.buildActivity(X8sMainActivity.class).setup();
        X8sMainActivity activity = controller.get();
        // The layout is already inflated here because setup() has run the activity's creation.
        View main = activity.findViewById(R.id.x8s_main_view);
        assertNotNull(main);
        assertEquals(View.VISIBLE, main.getVisibility());
        assertFalse(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void flyOnTheX8pPageOpensItsFirstRunGuideThenThisScreen() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Fine location is granted before setup, so the host already holds it when it starts.
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        com.briritor.app.ui.main.HostNewMainActivity main =
                Robolectric.buildActivity(com.briritor.app.ui.main.HostNewMainActivity.class).setup().get();
        main.<androidx.viewpager.widget.ViewPager>findViewById(com.briritor.app.R.id.view_pager).setCurrentItem(0);
        // Idling the main looper runs the work posted by the page change before the button is
        // looked up.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        main.findViewById(com.briritor.app.R.id.btn_locate).performClick();
        // getNextStartedActivity removes the intent it returns, so the later call sees only the
        // second press's intent.
        android.content.Intent guide = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(GuideStartActivity.class.getName(), guide.getComponent().getClassName());
        // The test expects that building the guide from its captured intent makes the next Fly
        // press skip it.
        Robolectric.buildActivity(GuideStartActivity.class, guide).setup();
        main.findViewById(com.briritor.app.R.id.btn_locate).performClick();
        assertEquals(X8sMainActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theScreenShutsItsSpeechEngineDownWhenItIsClosed() {
        ActivityController<X8sMainActivity> controller = Robolectric.buildActivity(X8sMainActivity.class).setup();
        // The newest engine is taken to be the activity's own, since setup is the most recent code
        // to create one.
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertFalse(org.robolectric.Shadows.shadowOf(speech).isShutdown());
        controller.pause().stop().destroy();
        // Shutdown is only checked after destroy; no assertion is made after pause or stop.
        assertTrue(org.robolectric.Shadows.shadowOf(speech).isShutdown());
    }
}
