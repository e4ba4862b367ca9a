/*
 * Checks the histogram panel against a real view tree: with the stored histogram preference on,
 * show() places one panel view in the video's parent, and a second call adds nothing. Clicking the
 * panel's close button removes that view again and writes the preference back to false, so the
 * panel and the stored setting are driven together.
 */
package app.midaro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.briritor.app.x8d.R;
import com.briritor.kernel.store.shared.SPStoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistogramPanelTest {

    @Test
    public void showsBesideTheVideoOnceAndItsCloseButtonTurnsThePreferenceOff() {
        Context context = RuntimeEnvironment.getApplication();
        RelativeLayout screen = new RelativeLayout(context);
        FrameLayout video = new FrameLayout(context);
        screen.addView(video);
        // The preference is set before show(), so the panel is shown under the "on" setting that
        // its close button later turns off.
        SPStoreManager.getInstance().saveBoolean("x8d_show_histogram_view", true);

        HistogramPanel panel = new HistogramPanel(video, null);
        panel.show();
        // The second show() must be a no-op: the check below counts the video plus exactly one
        // panel view, so two would fail.
        panel.show();
        assertEquals(2, screen.getChildCount());
        View close = screen.findViewById(R.id.iv_close);
        assertTrue(close.getParent() != null);

        // One click both detaches the panel from the screen and clears the stored flag; the three
        // assertions below check each effect.
        close.performClick();
        assertEquals(1, screen.getChildCount());
        assertNull(screen.findViewById(R.id.iv_close));
        assertFalse(SPStoreManager.getInstance().getBoolean("x8d_show_histogram_view"));
    }
}
