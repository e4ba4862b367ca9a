package com.briritor.app.x8p.ui.megaphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.ui.activity.X8sMainActivity;
import com.briritor.app.x8s21.ui.megaphone.TextToSpeechActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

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
 * accessory; there a clip is recorded and played on the drone, saved to the library, listed and renamed,
 * and a typed text is spoken to a file, resampled and played on the drone.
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

    /** Opens the megaphone from the X8P flight screen, linked to a drone that reports it mounted. */
    private Dialog openMegaphone() throws Exception {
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
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void megaphoneRecordsPlaysSavesListsAndRenamesAClip() throws Exception {
        Dialog megaphone = openMegaphone();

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

    /** Deleting a library row while another row plays leaves that clip playing to its end. */
    @Test
    public void deletingALibraryRowThatIsNotPlayingLeavesTheClipPlaying() throws Exception {
        File library = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MUSIC), "audio");
        assertTrue(library.mkdirs() || library.isDirectory());
        // Two clips of 20 frames (2 s) each.
        byte[] clip = new byte[1600 * 20];
        java.nio.file.Files.write(new File(library, "a.pcm").toPath(), clip);
        java.nio.file.Files.write(new File(library, "b.pcm").toPath(), clip);
        Dialog megaphone = openMegaphone();
        ((android.view.ViewGroup) megaphone.findViewById(R.id.th_megaphone)).getChildAt(2).performClick();
        RecyclerView list = megaphone.findViewById(R.id.audio_recycler_view);
        await(() -> list.findViewHolderForAdapterPosition(1) != null);
        CheckBox play = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_play);
        play.setPressed(true);
        play.performClick();
        play.setPressed(false);
        await(() -> standIn.audioFrames > 0 && list.findViewHolderForAdapterPosition(1) != null);

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_play_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertEquals(1, library.list().length);
        await(() -> standIn.audioFrames >= 20);
    }

    /** Without the microphone permission, ticking live shouting leaves the box unticked. */
    @Test
    public void liveShoutingWithoutTheMicrophoneStaysOff() throws Exception {
        Dialog megaphone = openMegaphone();
        ((android.view.ViewGroup) megaphone.findViewById(R.id.th_megaphone)).getChildAt(3).performClick();
        CheckBox speak = megaphone.findViewById(R.id.cb_speak);
        speak.performClick();
        assertFalse(speak.isChecked());
    }

    /**
     * Text to speech: the typed text is saved and the engine's file (the host's, read at the
     * default 16000 Hz) is resampled to 8000 Hz, every other sample, which play sends to the drone.
     */
    @Test
    public void typedTextIsSavedResampledAndPlayedOnTheDrone() throws Exception {
        Dialog megaphone = openMegaphone();
        ((android.view.ViewGroup) megaphone.findViewById(R.id.th_megaphone)).getChildAt(1).performClick();
        megaphone.findViewById(R.id.tv_text).performClick();
        TextToSpeechActivity editor = Robolectric.buildActivity(TextToSpeechActivity.class,
                shadowOf(screen.get()).getNextStartedActivity()).setup().get();
        ((TextView) editor.findViewById(R.id.edt_text)).setText("Keep clear of the landing area");
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        editor.findViewById(R.id.btn_ensure).performClick();
        await(editor::isFinishing);
        assertEquals("Keep clear of the landing area",
                ((TextView) megaphone.findViewById(R.id.tv_text)).getText().toString());

        File music = editor.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        short[] speech = samples(new File(music, "speech.wav"));
        short[] resampled = samples(new File(music, "resample.wav"));
        assertEquals((speech.length + 1) / 2, resampled.length);
        for (int i = 0; i < resampled.length; i++) {
            assertEquals(speech[2 * i], resampled[i]);
        }
        // Coded a byte a sample by the codec stand-in.
        megaphone.findViewById(R.id.iv_play).performClick();
        await(() -> standIn.audioBytes == resampled.length);
    }

    private static short[] samples(File file) throws java.io.IOException {
        java.nio.ShortBuffer pcm = java.nio.ByteBuffer.wrap(java.nio.file.Files.readAllBytes(file.toPath()))
                .order(java.nio.ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        short[] samples = new short[pcm.remaining()];
        pcm.get(samples);
        return samples;
    }
}
