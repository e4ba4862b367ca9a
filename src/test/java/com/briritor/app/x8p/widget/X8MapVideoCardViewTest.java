/*
 * Builds a root that holds a full-screen layout, a small-screen layout and the card, with a map
 * view in the small layout and a video view in the full one. It then checks that switching on the
 * map swaps the two views between the layouts and that restore swaps them back.
 */
package com.briritor.app.x8p.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.briritor.app.x8p.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Map and video swap between the corner card and the full screen, and restore puts the video back. */
@RunWith(RobolectricTestRunner.class)
public class X8MapVideoCardViewTest {

    @Test
    public void switchViewSwapsMapAndVideo() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout root = new FrameLayout(context);
        RelativeLayout full = new RelativeLayout(context);
        full.setId(R.id.rl_fullscreen);
        RelativeLayout small = new RelativeLayout(context);
        small.setId(R.id.rl_smallscreen);
        X8MapVideoCardView card = new X8MapVideoCardView(context);
        root.addView(full);
        root.addView(small);
        root.addView(card);
        View map = new View(context);
        View video = new View(context);
        small.addView(map);
        full.addView(video);

        // Switching on the view in the small layout moves the map to full and the video to small,
        // and the card stops reporting full screen.
        card.switchView(map);
        assertFalse(card.isFullscreen());
        assertSame(full, map.getParent());
        assertSame(small, video.getParent());

        // restore takes no view and still returns each view to its starting layout.
        card.restore();
        assertTrue(card.isFullscreen());
        assertSame(full, video.getParent());
        assertSame(small, map.getParent());
    }
}
