package com.briritor.app.x8p.ui.megaphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.ui.activity.X8sMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import app.audio.RenameAudioDialog;
import app.connect.ConnectType;
import app.connect.DeviceLinkManager;
import core.LinkConfig;
import dronestandin.DroneStandIn;
import usb.session.SessionManager;

/**
 * The X8P flight screen's megaphone button opens the megaphone once the drone reports the
 * accessory; there a clip is recorded and played on the drone, saved to the library, listed and renamed.
 */
@RunWith(RobolectricTestRunner.class)
public class MegaphoneEntryTest {
    private DroneStandIn standIn;
    private ActivityController<X8sMainActivity> screen;

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        // The X8P screen saves its model; it goes back to the main screen's first page.
        com.briritor.kernel.store.shared.SPStoreManager.getInstance().saveInt("sp_key_product_type",
                app.core.AppConfig.AircraftModel.X8D.ordinal());
        DeviceLinkManager.getInstance().stopLink();
        if (standIn != null) {
            standIn.stop();
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        dronestandin.StandInLink.await(done, 8000);
    }

    @Test
    public void megaphoneRecordsPlaysSavesListsAndRenamesAClip() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            LinkConfig.tcpPort = s.getLocalPort();
        }
        standIn = new DroneStandIn(LinkConfig.tcpPort);
        standIn.accessory = true;
        standIn.start();
        DeviceLinkManager.getInstance().openLink(RuntimeEnvironment.getApplication(), ConnectType.Tcp);
        await(() -> SessionManager.getInstance().hasSession());

        screen = Robolectric.buildActivity(X8sMainActivity.class).setup();
        View button = screen.get().findViewById(R.id.ib_megaphone);
        await(() -> button.getVisibility() == View.VISIBLE && button.performClick()
                && ShadowDialog.getLatestDialog() instanceof MegaphoneDialog);
        Dialog megaphone = ShadowDialog.getLatestDialog();

        // Record about two seconds, then save the clip to the library.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        TextView speak = megaphone.findViewById(R.id.tv_speak);
        speak.performClick();
        assertEquals(screen.get().getString(R.string.x8s21_stop_speak), speak.getText().toString());
        long until = System.currentTimeMillis() + 2100;
        await(() -> System.currentTimeMillis() > until);
        speak.performClick();
        File record = new File(screen.get().getExternalFilesDir(Environment.DIRECTORY_MUSIC), "record.pcm");
        await(() -> record.length() >= 16000);
        // Stopping plays the clip once on the drone.
        await(() -> standIn.audioFrames > 0);
        megaphone.findViewById(R.id.iv_upload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        File library = new File(record.getParentFile(), "audio");
        await(() -> library.list().length == 1);

        // The library tab lists it; a long press renames it, keeping the extension.
        ((android.view.ViewGroup) megaphone.findViewById(R.id.th_megaphone)).getChildAt(2).performClick();
        RecyclerView list = megaphone.findViewById(R.id.audio_recycler_view);
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.performLongClick();
        RenameAudioDialog rename = (RenameAudioDialog) ShadowDialog.getLatestDialog();
        rename.nameInput.setText("greeting");
        rename.findViewById(R.id.btn_right).performClick();
        await(() -> "1. greeting".contentEquals(((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_name)).getText()));
        assertTrue(new File(library, "greeting.pcm").isFile());
    }
}
