package recorder;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A record start counts only while the drone is connected; then the settings frame carries the
 * phone's free space.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRecorderTest {

    @Test
    public void recordStartsOnlyWhileConnected() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View frame = new View(activity);
        VideoRecorder recorder = new VideoRecorder(frame, activity);
        recorder.startRecord();
        assertNull(frame.getContentDescription());
        recorder.setConnected(true);
        recorder.startRecord();
        assertNotNull(frame.getContentDescription());
    }
}
