/*
 * Checks that AvoidanceRadarPresenter adds a radar view to a given container and shows or hides it
 * when a show-radar KeyValue is posted on the default EventBus.
 */
package ai.mode.listener;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.base.KeyValue;

/** The avoidance radar sits above the video and follows the show-radar switch. */
@RunWith(RobolectricTestRunner.class)
public class AvoidanceRadarPresenterTest {

    @Test
    public void showRadarSwitchShowsAndHidesIt() {
        FrameLayout main = new FrameLayout(RuntimeEnvironment.getApplication());
        // This placeholder occupies index 0, so the view the presenter adds lands at index 1.
        main.addView(new View(RuntimeEnvironment.getApplication()));
        AvoidanceRadarPresenter presenter = new AvoidanceRadarPresenter(main);
        View radar = main.getChildAt(1);

        // Posting is synchronous on the default bus, so the visibility can be asserted on the very
        // next line.
        EventBus.getDefault().post(new KeyValue<>("x8s21_toggle_show_radar", true));
        assertEquals(View.VISIBLE, radar.getVisibility());
        EventBus.getDefault().post(new KeyValue<>("x8s21_toggle_show_radar", false));
        assertEquals(View.GONE, radar.getVisibility());
        // release ends the presenter's use of the shared default bus before the next test posts to
        // it.
        presenter.release();
    }
}
