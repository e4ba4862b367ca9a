package com.briritor.app.x8d.ui.album.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.MediaInfo;
import app.util2.FilePathResolver;
import app.ui.adapter.MediaAdapter;
import app.util2.FilePathResolver;
import media.fragment.CameraFragment;

import com.briritor.album.entity.MediaModel;
import com.briritor.media.FimiVideoPlayer;

import dronestandin.DroneCardSupport;
import com.briritor.app.x8d.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * The drone album (both models open this screen) against the drone stand-in serving files from a temp folder: it lists them
 * with thumbnails, downloads one (stopped by leaving the screen, resumed from the partial file to
 * the end) and deletes one on the drone.
 */
@RunWith(RobolectricTestRunner.class)
public class X8MediaActivityTest extends DroneCardSupport {
    @Override
    protected int videoSize() {
        return 3 * 1024 * 1024 + 777;
    }

    private static CameraFragment camera(X8MediaActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CameraFragment) {
                return (CameraFragment) f;
            }
        }
        throw new AssertionError("no camera tab");
    }

    /** The camera tab's grid of the drone's files (both models' album screens). */
    @SuppressWarnings("unchecked")
    public static MediaAdapter<MediaModel> grid(X8MediaActivity activity) {
        RecyclerView list = camera(activity).getView().findViewById(R.id.recycleview);
        return (MediaAdapter<MediaModel>) list.getAdapter();
    }

    private ActivityController<X8MediaActivity> open() throws InterruptedException {
        ActivityController<X8MediaActivity> controller = Robolectric.buildActivity(X8MediaActivity.class).setup();
        await(() -> grid(controller.get()).getItemCount() == 2, 10000);
        return controller;
    }

    private static void select(X8MediaActivity activity, MediaModel m) {
        activity.findViewById(R.id.btn_album_select).performClick();
        camera(activity).onMediaClick(m);
    }

    /** A tap on the file out of selection: its detail screen, started and idled. */
    private static X8MediaDetailActivity detail(X8MediaActivity activity, MediaModel m) {
        camera(activity).onMediaClick(m);
        X8MediaDetailActivity screen = Robolectric.buildActivity(X8MediaDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Leaving the album stops its queue, as the screen's release does: a download's last step may still be on its way when a test ends. */
    @After
    public void leaveTheAlbum() {
        DownloadQueue.getInstance().stop();
    }

    @Test
    public void listsDownloadsWithResumeAndDeletes() throws Exception {
        ActivityController<X8MediaActivity> first = open();
        MediaAdapter<MediaModel> grid = grid(first.get());
        await(() -> grid.getItems().stream().allMatch(MediaModel::isDownLoadThum), 10000);
        assertTrue(new File(item(grid.getItems(), "P1.JPG").getThumLocalFilePath()).length() > 0);
        MediaModel v1 = item(grid.getItems(), "V1.MP4");
        assertTrue(v1.isVideo());
        assertEquals(video.length(), v1.getFileSize());

        select(first.get(), v1);
        first.get().findViewById(R.id.ibtn_download).performClick();
        File partial = new File(FilePathResolver.getDownloadDir(), String.valueOf(v1.getFileUrl().hashCode()));
        await(() -> partial.length() > 0, 10000);
        int cancels = standIn.receivedCount(0x07, 0x13);
        first.pause().stop().destroy();
        // Leaving the screen cancels the transfer on the drone; the packets already sent are
        // still taken (the first one after the stop closes the file): wait for the file to settle.
        await(() -> standIn.receivedCount(0x07, 0x13) > cancels, 10000);
        long[] seen = {-1, 0};
        await(() -> {
            long now = System.currentTimeMillis();
            if (partial.length() != seen[0]) {
                seen[0] = partial.length();
                seen[1] = now;
            }
            return now - seen[1] >= 500;
        }, 10000);
        long stoppedAt = partial.length();
        assertTrue(stoppedAt > 0 && stoppedAt < video.length());

        ActivityController<X8MediaActivity> second = open();
        MediaAdapter<MediaModel> grid2 = grid(second.get());
        MediaModel again = item(grid2.getItems(), "V1.MP4");
        int requestsBefore = standIn.dataRequestOffsets.size();
        select(second.get(), again);
        second.get().findViewById(R.id.ibtn_download).performClick();
        await(() -> again.getProgress() == 100 && again.isDownloaded(), 30000);
        // The second download asked the drone for the rest only, from where the first one stopped.
        assertEquals(stoppedAt, (long) standIn.dataRequestOffsets.get(requestsBefore));

        MediaModel p1 = item(grid2.getItems(), "P1.JPG");
        // Selection stays on after a download: a tap selects the next item.
        camera(second.get()).onMediaClick(p1);
        second.get().findViewById(R.id.ibtn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        await(() -> grid2.getItemCount() == 1, 5000);
        assertFalse(new File(card.getRoot(), "P1.JPG").exists());
        assertTrue(video.exists());
    }

    @Test
    public void aDownloadedVideoOpensFullScreenAndPlays() throws Exception {
        X8MediaActivity activity = open().get();
        MediaModel v1 = item(grid(activity).getItems(), "V1.MP4");
        select(activity, v1);
        activity.findViewById(R.id.ibtn_download).performClick();
        // The finished file is kept where the player and a later listing look for it.
        await(() -> v1.isDownloaded() && new File(v1.getFileLocalPath()).length() == video.length(), 30000);
        // Out of selection, a tap opens the file full screen.
        activity.findViewById(R.id.btn_album_select).performClick();
        X8MediaDetailActivity screen = detail(activity, v1);
        assertEquals(v1.getName(), ((TextView) screen.findViewById(R.id.tv_photo_name)).getText().toString());
        View play = screen.findViewById(R.id.btn_play_max);
        assertEquals(View.VISIBLE, play.getVisibility());

        play.performClick();
        Intent player = shadowOf(screen).getNextStartedActivity();
        MediaInfo info = (MediaInfo) player.getSerializableExtra("FmMediaPlayer_FmMediaInfo");
        assertEquals("file://" + v1.getFileLocalPath(), info.getPath());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(info.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        X8FimiPlayerActivity playing = Robolectric.buildActivity(X8FimiPlayerActivity.class, player).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((FimiVideoPlayer) playing.findViewById(R.id.fimi_video)).isPlaying());
    }

    /** A partial file that already holds the whole video (an earlier run ended before saving it) is downloaded again. */
    @Test
    public void aLeftoverCompletePartialFileIsDownloadedAgain() throws Exception {
        X8MediaActivity activity = open().get();
        MediaModel v1 = item(grid(activity).getItems(), "V1.MP4");
        File partial = new File(FilePathResolver.getDownloadDir(), String.valueOf(v1.getFileUrl().hashCode()));
        java.nio.file.Files.copy(video.toPath(), partial.toPath());
        select(activity, v1);
        activity.findViewById(R.id.ibtn_download).performClick();
        await(() -> v1.getProgress() == 100 && new File(v1.getFileLocalPath()).length() == video.length(), 30000);
    }

    /** A video under 100 bytes downloads whole (progress is its share of the size). */
    @Test
    public void aVideoUnderAHundredBytesDownloads() throws Exception {
        java.nio.file.Files.write(video.toPath(), new byte[60]);
        X8MediaActivity activity = open().get();
        MediaModel v1 = item(grid(activity).getItems(), "V1.MP4");
        select(activity, v1);
        activity.findViewById(R.id.ibtn_download).performClick();
        await(() -> v1.isDownloaded() && new File(v1.getFileLocalPath()).length() == 60, 10000);
        // The x8p queue takes the same sizes.
        com.briritor.app.x8p.ui.album.download.MediaDownloadManager.getInstance().onProgress(v1, 30, 60);
    }

    /** A download that ends on the link's thread moves the queue on on the main thread, where the screen adds and stops tasks. */
    @Test
    public void theQueueMovesOnOnTheMainThread() throws Exception {
        DownloadQueue queue = DownloadQueue.getInstance();
        MediaModel a = new MediaModel(), b = new MediaModel();
        a.setMd5("a");
        b.setMd5("b");
        queue.enqueue(a);
        queue.enqueue(b);
        queue.setRunning(true);
        Thread link = new Thread(() -> queue.onSuccess(a));
        link.start();
        link.join();
        assertFalse(queue.isAtEnd());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(queue.isAtEnd());
    }

    /** The X8P thumbnail queue, too, moves on on the main thread when a thumbnail ends on the link's thread. */
    @Test
    public void theX8pThumbnailQueueMovesOnOnTheMainThread() throws Exception {
        com.briritor.app.x8p.ui.album.download.MediaDownloadManager2 queue =
                com.briritor.app.x8p.ui.album.download.MediaDownloadManager2.getInstance();
        queue.setListener(new app.album.settings.MediaListener() {
            @Override public void onDownloadStopped(MediaModel item) { }
            @Override public void onDownloadSuccess(MediaModel item) { }
            @Override public void onDownloadProgress(MediaModel item, int progress) { }
            @Override public void onDownloadFailed(MediaModel item) { }
        });
        MediaModel a = new MediaModel();
        queue.addMedia(a);
        Thread link = new Thread(() -> queue.onSuccess(a));
        link.start();
        link.join();
        assertEquals(1, queue.getMediaCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, queue.getMediaCount());
    }

    @Test
    public void theDetailDownloadsAPhotoAndDeletesItOnTheDrone() throws Exception {
        X8MediaActivity activity = open().get();
        MediaModel p1 = item(grid(activity).getItems(), "P1.JPG");
        MediaModel v1 = item(grid(activity).getItems(), "V1.MP4");
        X8MediaDetailActivity screen = detail(activity, p1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_download).getVisibility());

        screen.findViewById(R.id.ibtn_download).performClick();
        await(() -> p1.isDownLoadOriginalFile()
                && screen.findViewById(R.id.rl_download).getVisibility() == View.GONE, 10000);

        screen.findViewById(R.id.ibtn_delete).performClick();
        assertEquals("Tip", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        await(() -> !new File(card.getRoot(), "P1.JPG").exists()
                && ((ViewPager) screen.findViewById(R.id.viewpaper)).getAdapter().getCount() == 1, 5000);
        // The next file is shown.
        assertEquals(v1.getName(), ((TextView) screen.findViewById(R.id.tv_photo_name)).getText().toString());
    }

    @Test
    public void theDetailStopsADownloadAndResumesIt() throws Exception {
        X8MediaActivity activity = open().get();
        MediaModel v1 = item(grid(activity).getItems(), "V1.MP4");
        X8MediaDetailActivity screen = detail(activity, v1);
        View start = screen.findViewById(R.id.ibtn_download);
        File partial = new File(FilePathResolver.getDownloadDir(), String.valueOf(v1.getFileUrl().hashCode()));
        start.performClick();
        await(() -> partial.length() > 0, 10000);

        start.performClick();
        assertTrue(v1.isStop());
        // The task notices the stop at its next packet or its once-a-second check.
        long end = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > end, 3000);
        long stoppedAt = partial.length();
        assertTrue(stoppedAt < video.length());

        int requestsBefore = standIn.dataRequestOffsets.size();
        start.performClick();
        await(v1::isDownLoadOriginalFile, 30000);
        assertEquals(stoppedAt, (long) standIn.dataRequestOffsets.get(requestsBefore));
    }

    /** P1 followed by two PANORAMA shots: its detail stitches them into P1's own file, which the page then shows. */
    @Test
    public void aPanoramaIsStitchedFromItsShotsIntoItsLocalFile() throws Exception {
        writeJpeg(card.newFile("PANORAMA_A.JPG"));
        writeJpeg(card.newFile("PANORAMA_B.JPG"));
        X8MediaActivity activity = open().get();
        MediaModel p1 = item(grid(activity).getItems(), "P1.JPG");
        X8MediaDetailActivity screen = detail(activity, p1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_stitch).getVisibility());
        screen.findViewById(R.id.btn_stitch).performClick();
        await(p1::isDownLoadOriginalFile, 15000);
        // The two 8-pixel shots side by side.
        assertEquals(16, android.graphics.BitmapFactory.decodeFile(p1.getFileLocalPath()).getWidth());
    }
}
