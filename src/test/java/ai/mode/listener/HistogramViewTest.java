/*
 * Checks that HistogramView attaches its panel to the video view's parent only once, however many
 * times show is called. Its close button removes the panel and writes false to the stored
 * histogram preference.
 */
package ai.mode.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.briritor.kernel.store.shared.SPStoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The histogram panel sits beside the video view once, and its close button turns the preference off. */
@RunWith(RobolectricTestRunner.class)
public class HistogramViewTest {

    @Test
    public void showOnceAndCloseStoresOff() {
        RelativeLayout parent = new RelativeLayout(RuntimeEnvironment.getApplication());
        FrameLayout video = new FrameLayout(RuntimeEnvironment.getApplication());
        parent.addView(video);
        // The preference is set before construction so the view starts in the shown state.
        SPStoreManager.getInstance().saveBoolean("x8s21_show_histogram_view", true);
        HistogramView histogram = new HistogramView(video, null);

        histogram.show();
        // The second show must not add a second panel, which the child count of 2 (video plus one
        // panel) proves.
        histogram.show();
        assertEquals(2, parent.getChildCount());

        parent.getChildAt(1).findViewById(com.briritor.app.x8p.R.id.iv_close).performClick();
        assertEquals(1, parent.getChildCount());
        // The default passed here is true, so reading false proves the close button wrote the
        // value.
        assertFalse(SPStoreManager.getInstance().getBoolean("x8s21_show_histogram_view", true));
    }
}
