package com.briritor.app.x8d.ui.megaphone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.ui.activity.X8sMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.connect.ConnectType;
import app.connect.DeviceLinkManager;
import core.LinkConfig;
import dronestandin.DroneStandIn;
import usb.session.SessionManager;

/** The X8D flight screen shows the megaphone button once the drone reports the accessory, and it opens the megaphone. */
@RunWith(RobolectricTestRunner.class)
public class MegaphoneEntryTest {
    private DroneStandIn standIn;

    @After
    public void tearDown() {
        DeviceLinkManager.getInstance().stopLink();
        if (standIn != null) {
            standIn.stop();
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void megaphoneButtonOpensTheMegaphone() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            LinkConfig.tcpPort = s.getLocalPort();
        }
        standIn = new DroneStandIn(LinkConfig.tcpPort);
        standIn.accessory = true;
        standIn.start();
        DeviceLinkManager.getInstance().openLink(RuntimeEnvironment.getApplication(), ConnectType.Tcp);
        await(() -> SessionManager.getInstance().hasSession());

        ActivityController<X8sMainActivity> screen = Robolectric.buildActivity(X8sMainActivity.class).setup();
        View button = screen.get().findViewById(R.id.ib_megaphone);
        // Until the camera state with the accessory arrives the button does nothing.
        await(() -> button.getVisibility() == View.VISIBLE && button.performClick()
                && ShadowDialog.getLatestDialog() instanceof MegaphoneDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        screen.pause().stop().destroy();
    }
}
