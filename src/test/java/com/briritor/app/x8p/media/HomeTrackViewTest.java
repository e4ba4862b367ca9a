package com.briritor.app.x8p.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home mark is projected into the video: centred when the camera looks at home, off to one side when turned away. */
@RunWith(RobolectricTestRunner.class)
public class HomeTrackViewTest {

    @Test
    public void homeAheadIsCentredAndTurningMovesIt() {
        HomeTrackView view = new HomeTrackView(RuntimeEnvironment.getApplication());
        // Home 0.001 degree north of the drone, both at 0 m.
        PointF ahead = view.projectToScreen(114.0, 22.001, 0, 114.0, 22.0, 0, 0, 0, 0, 0, 1280, 720, 64, 38, 1);
        PointF turned = view.projectToScreen(114.0, 22.001, 0, 114.0, 22.0, 0, 20, 0, 0, 0, 1280, 720, 64, 38, 1);
        assertEquals(0, ahead.x, 1);
        assertTrue(Math.abs(turned.x) > 100);
    }
}
