package com.briritor.app.x8d.ui.megaphone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import java.util.function.BooleanSupplier;

import app.connect.ConnectType;
import app.connect.DeviceLinkManager;
import core.LinkConfig;
import dronestandin.DroneStandIn;
import usb.session.SessionManager;

/**
 * The X8D flight screen shows the megaphone button once the drone reports the accessory, and it opens the megaphone;
 * a clip recorded there plays on the drone, is saved and listed in the audio library.
 */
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
        dronestandin.StandInLink.await(done, 8000);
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
        // The screen is built only after a session exists, so it sees a live link from its first
        // frame.
        await(() -> SessionManager.getInstance().hasSession());

        ActivityController<X8sMainActivity> screen = Robolectric.buildActivity(X8sMainActivity.class).setup();
        View button = screen.get().findViewById(R.id.ib_megaphone);
        // Until the camera state with the accessory arrives the button does nothing.
        await(() -> button.getVisibility() == View.VISIBLE && button.performClick()
                && ShadowDialog.getLatestDialog() instanceof MegaphoneDialog);
        // The same dialog that the wait condition matched.
        android.app.Dialog megaphone = ShadowDialog.getLatestDialog();
        assertTrue(megaphone.isShowing());

        // A recorded clip plays on the drone, is saved to the library and listed there.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        View speak = megaphone.findViewById(R.id.tv_speak);
        // The first click starts recording and the second click stops it; the busy wait in between
        // gives a clip of about 1.5 s.
        speak.performClick();
        long until = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > until);
        speak.performClick();
        java.io.File record = new java.io.File(screen.get().getExternalFilesDir(android.os.Environment.DIRECTORY_MUSIC), "record.pcm");
        await(() -> record.length() >= 16000 && standIn.audioFrames > 0);
        megaphone.findViewById(R.id.iv_upload).performClick();
        // The upload asks for confirmation in a second dialog, and its btn_right confirms; the
        // saved clip then appears in the "audio" folder beside record.pcm.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        await(() -> new java.io.File(record.getParentFile(), "audio").list().length == 1);
        ((android.view.ViewGroup) megaphone.findViewById(R.id.th_megaphone)).getChildAt(2).performClick();
        // Read after the tab host's third child is clicked; the library list must then show
        // exactly the one saved clip.
        androidx.recyclerview.widget.RecyclerView list = megaphone.findViewById(R.id.audio_recycler_view);
        await(() -> list.getAdapter().getItemCount() == 1);
        screen.pause().stop().destroy();
    }
}
