/*
 * Checks that Robolectric builds the app as HostApplication, and that the support chat's start
 * callback logs exactly one success message under its tag.
 */
package com.briritor.app.base;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HostApplicationTest {

    @Test
    public void theStartLogsTheSupportChatStartThroughItsCallback() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof HostApplication);
        // The log line comes from work posted during application start, so the main looper is
        // idled before the log is read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowLog.getLogsForTag("zendesk").size());
        assertEquals("Initialization successful", ShadowLog.getLogsForTag("zendesk").get(0).msg);
    }
}
