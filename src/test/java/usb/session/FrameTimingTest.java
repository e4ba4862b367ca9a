/*
 * Sends three byte arrays through the UsbSessionManager singleton with a listener that logs (size,
 * cost). Exactly one must be reported: the 9-byte second array, with a cost of 320, the time the
 * clock moved since the first.
 */
package usb.session;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The video link reports key frames (their size and arrival time) to the stream statistics. */
@RunWith(RobolectricTestRunner.class)
public class FrameTimingTest {

    @Test
    public void onlyKeyFramesAreReportedWithTheTimeSinceTheFrameBefore() {
        List<int[]> seen = new ArrayList<>();
        UsbSessionManager link = UsbSessionManager.getInstance();
        link.setFrameListener((size, cost) -> seen.add(new int[]{size, cost}));
        // After the start prefix 0,0,0,1 this array has 0x41, and it is not reported.
        link.notifyFrame(new byte[]{0, 0, 0, 1, 0x41, 9, 9});
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(320));
        link.notifyFrame(new byte[]{0, 0, 0, 1, 0x67, 1, 2, 3, 4});
        // This array uses the shorter 0,0,1 prefix with 0x41, and it is not reported either.
        link.notifyFrame(new byte[]{0, 0, 1, 0x41, 7});
        // The listener is cleared because the singleton outlives this test.
        link.setFrameListener(null);
        assertEquals(1, seen.size());
        assertEquals(9, seen.get(0)[0]);
        assertEquals(320, seen.get(0)[1]);
    }
}
