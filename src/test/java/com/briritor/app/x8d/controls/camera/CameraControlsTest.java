package com.briritor.app.x8d.controls.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.FrameLayout;

import com.briritor.app.x8d.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.comm.UdpCommManager;
import app.connect.ConnectType;
import app.connect.DeviceLinkManager;
import app.control2.SdkCommandSender;
import app.core.AppContextHolder;
import core.LinkConfig;
import dronestandin.DroneStandIn;
import usb.session.SessionManager;

/**
 * The x8d camera settings host against the drone stand-in: the other-settings page's camera reset
 * asks first, sends the reset and shows the camera's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraControlsTest {
    private DroneStandIn standIn;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        try (ServerSocket s = new ServerSocket(0)) {
            LinkConfig.tcpPort = s.getLocalPort();
        }
        standIn = new DroneStandIn(LinkConfig.tcpPort);
        standIn.start();
        DeviceLinkManager.getInstance().openLink(RuntimeEnvironment.getApplication(), ConnectType.Tcp);
        await(() -> SessionManager.getInstance().hasSession(), 3000);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        DeviceLinkManager.getInstance().stopLink();
        UdpCommManager.getInstance().stop();
        standIn.stop();
    }

    private static void await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in " + timeoutMs + " ms");
    }

    @Test
    public void cameraResetAsksSendsAndShowsTheAnswer() throws Exception {
        FrameLayout root = new FrameLayout(activity);
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.x8d_camera_controls_container);
        root.addView(container);
        activity.setContentView(root);
        CameraControls controls = new CameraControls(root);
        controls.setSdkSender(SdkCommandSender.getInstance());
        controls.setConnected(true);
        controls.openMode(CameraControls.Mode.other);
        assertTrue(controls.isShowing());

        activity.findViewById(R.id.x8_camera_reset_layout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals(0, standIn.receivedCount(2, 0x3A));
        confirm.findViewById(R.id.btn_right).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null, 4000);
        assertEquals(1, standIn.receivedCount(2, 0x3A));
        assertEquals(activity.getString(R.string.x8_camera_reset_rt), ShadowToast.getTextOfLatestToast());
    }
}
