/*
 * Drives the audio library's list adapter, rename dialog and playback inside a plain Robolectric
 * activity, with StandInLink as a JUnit rule supplying the device the audio reaches. Each test
 * writes zero-filled .pcm files into the "audio" folder under the activity's external music
 * directory. It then has AudioListAdapter scan that folder and binds rows, either by hand or
 * through a RecyclerView laid out by the local layout helper. Finally it checks row texts, play
 * check boxes, the item count or the frames the device counted.
 */
package app.audio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8d.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import dronestandin.StandInLink;

/**
 * The x8d audio library lists saved recordings with their length, renames them keeping the extension
 * and deletes one while another plays on the drone stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioLibraryTest {
    /**
     * Gives each test a running device reachable as link.standIn; the last test reads its
     * audioFrames counter through StandInLink.await.
     */
    @Rule
    public final StandInLink link = new StandInLink();

    @Test
    public void listsAndRenamesRecordings() throws Exception {
        // setup() takes the activity through create, start and resume, so it can serve as the
        // Context for files, inflated rows and the dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "audio");
        // mkdirs() returns false when the folder already exists, so the isDirectory() fallback
        // keeps the assert passing when an earlier test made it.
        assertTrue(dir.mkdirs() || dir.isDirectory());
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a.pcm"))) {
            // At 1600 bytes per frame and 20 frames per 2 s (as the last test states), 160000
            // bytes are 100 frames, or 10 s, which the duration row must show as 00:10.
            out.write(new byte[160000]);
        }

        AudioListAdapter adapter = new AudioListAdapter(activity, new AudioManager2());
        adapter.loadAudioFiles();
        assertEquals(1, adapter.getItemCount());
        // Creating and binding a holder by hand checks the row texts without a RecyclerView or a
        // layout pass.
        AudioListAdapter.AudioViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        // The row shows the 1-based position, a dot and the file name without its .pcm extension.
        assertEquals("1. a", ((TextView) holder.itemView.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("00:10", ((TextView) holder.itemView.findViewById(R.id.tv_duration)).getText().toString());

        String[] renamed = new String[1];
        AudioRenameDialog dialog = new AudioRenameDialog(activity, "a.pcm");
        // The one-slot array lets the lambda hand a result back; it holds null on failure, so the
        // assert below fails both on a failed rename and on a listener that never fires.
        dialog.setListener((success, name) -> renamed[0] = success ? name : null);
        dialog.show();
        // Only the base name is typed, so the dialog must add the original .pcm extension back to
        // give b.pcm.
        dialog.nameEditText.setText("b");
        dialog.findViewById(R.id.btn_right).performClick();
        // Runs work posted to the main looper, so a callback the click posts has reached the
        // listener before the asserts.
        ShadowLooper.idleMainLooper();
        assertEquals("b.pcm", renamed[0]);
        assertTrue(new File(dir, "b.pcm").exists());
    }

    @Test
    public void playbackMovedByTheDeviceUnticksTheRowPlayedBefore() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "audio");
        assertTrue(dir.mkdirs() || dir.isDirectory());
        for (String name : new String[]{"a.pcm", "b.pcm"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                // 16000 bytes is 1 s at the frame size above; only the rows' play state matters
                // here.
                out.write(new byte[16000]);
            }
        }
        AudioListAdapter adapter = new AudioListAdapter(activity, new AudioManager2());
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        adapter.loadAudioFiles();
        // Stream 1 maps to adapter position 0 and stream 2 to position 1, so the device's stream
        // numbers are 1-based; the state is set before layout so the first bind already shows it.
        adapter.updatePlayState(1, true, 1);
        // RecyclerView creates view holders only during measure and layout, so
        // findViewHolderForAdapterPosition would return null without this pass.
        layout(list);
        CheckBox first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_play);
        assertTrue(first.isChecked());

        // The device reports the second stream playing now.
        adapter.updatePlayState(2, true, 1);
        layout(list);
        assertTrue(((CheckBox) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cb_play)).isChecked());
        // Only one row may stay ticked: the earlier row is cleared although nobody clicked it.
        assertFalse(((CheckBox) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_play)).isChecked());
    }

    @Test
    public void deletingARowThatIsNotPlayingLeavesTheClipPlaying() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "audio");
        assertTrue(dir.mkdirs() || dir.isDirectory());
        // Two clips of 20 frames (2 s) each.
        byte[] clip = new byte[1600 * 20];
        java.nio.file.Files.write(new File(dir, "a.pcm").toPath(), clip);
        java.nio.file.Files.write(new File(dir, "b.pcm").toPath(), clip);
        AudioManager2 manager = new AudioManager2();
        // startSend() comes before any row is clicked, the same order AudioManager2Test keeps
        // before initVoice.
        manager.startSend();
        AudioListAdapter adapter = new AudioListAdapter(activity, manager);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        adapter.loadAudioFiles();
        layout(list);
        CheckBox play = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_play);
        // The click is wrapped in setPressed(true) and setPressed(false) so the check box is in a
        // pressed state during the click, as with a real touch.
        play.setPressed(true);
        play.performClick();
        play.setPressed(false);
        // At least one frame must have arrived before the delete, so the delete happens
        // mid-playback.
        StandInLink.await(() -> link.standIn.audioFrames > 0, 4000);

        // The second row is deleted while the first plays: the first plays on to its last frame.
        layout(list);
        // Layout runs again so the second row's holder is bound before its delete icon is clicked.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_play_delete).performClick();
        // The delete icon opens a confirmation dialog whose right button confirms; the row is gone
        // from the adapter right after.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertEquals(1, adapter.getItemCount());
        // 20 frames is the whole of a.pcm, so this waits for the clip to be sent to its end after
        // the other row was removed.
        StandInLink.await(() -> link.standIn.audioFrames >= 20, 6000);
        manager.release();
    }

    private static void layout(RecyclerView list) {
        // The list is never attached to a window, so it is measured and laid out at a fixed 800 by
        // 600 with EXACTLY specs to create its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 600);
    }
}
