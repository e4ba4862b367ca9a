package app.x8.ui;

import static dronestandin.ShownViews.fingerDragUp;
import static dronestandin.ShownViews.fingerTap;
import static dronestandin.ShownViews.shownView;
import static dronestandin.StandInLink.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.briritor.app.x8p.R;
import com.briritor.kernel.store.shared.SPStoreManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import dronestandin.StandInLink;

/**
 * Live stream from the flight screens' settings: the general tab's live item, a custom push URL,
 * the live status shown; on the X8P screen the status' stop key ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveStreamTest {
    @Rule
    public final StandInLink link = new StandInLink();
    private ActivityController<? extends Activity> controller;

    @Before
    public void guideSeen() {
        // The drone stand-in connects the screens: their first-run guide, which would close the settings, was seen before.
        SPStoreManager.getInstance().saveBoolean("guide_shown_x8p_guide", true);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** General tab, live item, custom source, the URL typed and started. */
    private static void startCustomLive(Activity screen, String url) {
        screen.findViewById(R.id.img_general).performClick();
        screen.findViewById(R.id.ll_live).performClick();
        screen.findViewById(R.id.live_by_custom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.findViewById(R.id.live_push_url_start_tv).getHeight() > 0);
        ((EditText) screen.findViewById(R.id.live_push_url_tv)).setText(url);
        screen.findViewById(R.id.live_push_url_start_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void x8pCustomPushUrlStartsAndStopsTheLive() {
        ActivityController<com.briritor.app.x8p.ui.activity.X8sMainActivity> x8p =
                Robolectric.buildActivity(com.briritor.app.x8p.ui.activity.X8sMainActivity.class).setup();
        controller = x8p;
        com.briritor.app.x8p.ui.activity.X8sMainActivity screen = x8p.get();
        View status = screen.findViewById(R.id.live_status_ly);
        screen.rcPanelListener.onFcSettings();
        startCustomLive(screen, "rtmp://127.0.0.1/live/x8");
        assertEquals(View.VISIBLE, status.getVisibility());

        screen.findViewById(R.id.live_stop_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_stop_live_bnt).performClick();
        assertEquals(View.GONE, status.getVisibility());
    }

    /** A finger's tap on the middle of the view, through the screen's window; the screen then settles. */
    private static void tap(View v) {
        fingerTap(v);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    /** On the X8D screen the URL page stands in place of the source choice: its return brings the choice back, a started stream closes it. */
    @Test
    @Config(qualifiers = "w731dp-h411dp-land")
    public void x8dCustomPushUrlStartsTheLive() throws InterruptedException {
        ActivityController<com.briritor.app.x8d.ui.activity.X8sMainActivity> x8d =
                Robolectric.buildActivity(com.briritor.app.x8d.ui.activity.X8sMainActivity.class).setup();
        controller = x8d;
        com.briritor.app.x8d.ui.activity.X8sMainActivity screen = x8d.get();
        View decor = screen.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        tap(screen.findViewById(R.id.x8_iv_top_mode));
        // On a landscape phone the general tab lies below the panel: the finger drags the tabs up.
        fingerDragUp((View) shownView(decor, R.id.img_general).getParent().getParent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        tap(shownView(decor, R.id.img_general));
        tap(shownView(decor, R.id.ll_live));
        tap(shownView(decor, R.id.live_by_custom));
        assertTrue(shownView(decor, R.id.live_push_url_start_tv).getHeight() > 0);
        assertNull(shownView(decor, R.id.live_by_youtube));
        assertNull(shownView(decor, R.id.live_by_custom));
        tap(shownView(decor, R.id.btn_return));
        assertNull(shownView(decor, R.id.live_push_url_start_tv));
        assertTrue(shownView(decor, R.id.live_by_youtube).getHeight() > 0);

        tap(shownView(decor, R.id.live_by_custom));
        ((EditText) shownView(decor, R.id.live_push_url_tv)).setText("rtmp://127.0.0.1/live/x8d");
        tap(shownView(decor, R.id.live_push_url_start_tv));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.live_status_ly).getVisibility());
        assertNull(shownView(decor, R.id.live_push_url_start_tv));
        // The closed page leaves the screen free: the take-off/AI column and the bottom bar are back
        // with the video big, and the remote's map key (the five-way centre) swaps in the map.
        assertTrue(screen.findViewById(R.id.imb_ai_fly).isShown() && screen.findViewById(R.id.main_bottom_parameter).isShown());
        assertTrue(screen.getMapVideoController().isFullScreen());
        link.standIn.pushRcKey(5, 1);
        await(() -> !screen.getMapVideoController().isFullScreen(), 3000);
    }
}
