package com.briritor.app.x8d.controls.camera;

import static dronestandin.StandInLink.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.FrameLayout;

import com.briritor.app.x8d.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.control2.SdkCommandSender;
import dronestandin.DroneStandIn;
import dronestandin.StandInLink;

/**
 * The x8d camera settings host against the drone stand-in: the other-settings page's camera reset
 * asks first, sends the reset and shows the camera's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraControlsTest {
    @Rule
    public final StandInLink link = new StandInLink();
    private DroneStandIn standIn;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        standIn = link.standIn;
        // A plain Activity is taken through setup; the test gives it its own content below.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void cameraResetAsksSendsAndShowsTheAnswer() throws Exception {
        FrameLayout root = new FrameLayout(activity);
        FrameLayout container = new FrameLayout(activity);
        // The container gets its id and is attached under root before CameraControls is built from
        // that root.
        container.setId(R.id.x8d_camera_controls_container);
        root.addView(container);
        activity.setContentView(root);
        CameraControls controls = new CameraControls(root);
        controls.setSdkSender(SdkCommandSender.getInstance());
        // The sender and the connected flag are set before openMode, and the reset goes out
        // through the sender.
        controls.setConnected(true);
        controls.openMode(CameraControls.Mode.other);
        assertTrue(controls.isShowing());

        activity.findViewById(R.id.x8_camera_reset_layout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Only opening the confirm must send nothing, so the count at 2/0x3A is still zero here.
        assertEquals(0, standIn.receivedCount(2, 0x3A));
        confirm.findViewById(R.id.btn_right).performClick();
        // The answer comes back asynchronously, so the rule's await polls for any toast with a
        // limit of 4000.
        await(() -> ShadowToast.getTextOfLatestToast() != null, 4000);
        // A count of one or more passes, so repeated sends are accepted.
        assertTrue(standIn.receivedCount(2, 0x3A) >= 1);
        assertEquals(activity.getString(R.string.x8_camera_reset_rt), ShadowToast.getTextOfLatestToast());
    }
}
