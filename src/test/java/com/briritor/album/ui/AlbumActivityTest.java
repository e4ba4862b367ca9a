/*
 * Robolectric tests of the local album, run over real files. setUp writes three files into the
 * folder the album scans: a small JPEG, an older 64-byte MP4 and a text file that is not media.
 * start() builds AlbumActivity and pumps the main looper until the background scan fills the grid.
 * layout() then gives the window a fixed size so cells exist and can be tapped, long-pressed or
 * deleted, and each test checks both the views and the files on disk. Separate tests drive
 * VideoPlayActivity through a shadow media player and check that LocalMediaDataSource keeps a size
 * past the int range.
 */
package com.briritor.album.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import app.album.LocalMediaDataSource;
import app.util2.FilePathResolver;
import app.util2.ImageLoader;

import com.briritor.album.widget.CustomVideoView;
import com.example.album.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;

/**
 * The local album over the app's media folder: files put there are listed, open in the detail
 * pager, a video plays, and select + delete removes the files.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
    /**
     * Both fixtures are written again before each test, so the tests that delete one still start
     * with both files present.
     */
    private File photo;
    private File video;

    @Before
    public void setUp() throws Exception {
        ImageLoader.init(RuntimeEnvironment.getApplication());
        // The media path comes from FilePathResolver, so the files land in the same folder that
        // AlbumActivity and LocalMediaDataSource read.
        File dir = new File(FilePathResolver.getLocalMediaPath());
        photo = new File(dir, "0_20240101_1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8x8 bitmap compressed at quality 90 gives a real, decodable JPEG rather than
            // empty bytes.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        video = new File(dir, "3_20240101_0.MP4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // Sixty-four zero bytes are enough here, because the video is never decoded. The
            // player test gives ShadowMediaPlayer its duration instead.
            out.write(new byte[64]);
        }
        // The video is made one second older than the photo. In the grid, the date header sits at
        // position 0, the photo at 1 and the older video at 2, the positions the tests tap. The
        // assertion also fails if the file system refused the new time.
        assertTrue(video.setLastModified(photo.lastModified() - 1000));
        // The first test's count of 3 (one header and two media) shows that this file is left out
        // of the list.
        new File(dir, "notes.txt").createNewFile();
    }

    /**
     * setup() runs create, start and resume. The scan result is posted back to the main looper, so
     * the loop sleeps 20 ms and idles that looper each turn until the grid has any item, for at
     * most 10 s. After a timeout it returns anyway, and the later count assertions report the
     * failure.
     */
    private AlbumActivity start() throws InterruptedException {
        ActivityController<AlbumActivity> controller = Robolectric.buildActivity(AlbumActivity.class).setup();
        AlbumActivity activity = controller.get();
        // The scan runs on Rx's io thread and posts back to the main looper.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && grid(activity).getAdapter().getItemCount() == 0) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /**
     * findViewById returns the first match under the tab pager, so this is the first tab's list.
     * The Videos tab is reached through the pager's child instead.
     */
    private static RecyclerView grid(AlbumActivity activity) {
        return activity.findViewById(R.id.viewpager_media).findViewById(R.id.recycle_view_media);
    }

    /**
     * An exact 1080x1920 measure and layout. Without this pass the RecyclerView has no size, binds
     * no rows, and findViewHolderForAdapterPosition returns null.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    public void listsOpensPlaysAndDeletes() throws Exception {
        AlbumActivity activity = start();
        RecyclerView grid = grid(activity);
        // One date header and the two media files; the text file is not media.
        assertEquals(3, grid.getAdapter().getItemCount());
        // Layout runs before the taps so that the view holders for positions 1 and 2 exist.
        layout(activity.getWindow().getDecorView());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_media_empty).getVisibility());

        // A tap on the video (second, older cell) opens the detail pager; Play starts the player.
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.simple_drawee_view).performClick();
        // Idling runs the work the tap posted, which opens the detail container.
        shadowOf(Looper.getMainLooper()).idle();
        View detail = activity.findViewById(R.id.container_detail);
        assertNotNull(detail.findViewById(R.id.viewpager_media_detail));
        // A second layout and idle give the newly added detail pager a size and bind its page, so
        // that the Play button has its final visibility.
        layout(activity.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idle();
        View play = detail.findViewById(R.id.btn_play_max);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        // The player is started by intent, with the file path under the "videoPlayUrl" extra. The
        // player test below builds the same intent by hand.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), started.getStringExtra("videoPlayUrl"));
        // Return closes the detail, so the following long press acts on the grid again.
        detail.findViewById(R.id.iv_return).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Long press selects the photo and enters selection mode; Delete removes the file.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.simple_drawee_view).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_menu_layout).getVisibility());
        // Delete removes only the selected photo. The count falls from 3 to 2: the header and the
        // video.
        activity.findViewById(R.id.tv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(photo.exists());
        assertTrue(video.exists());
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void videoPlaysAndClosesAtItsEnd() {
        // MediaInfo(3000, 0) registers a 3000 ms duration with no preparation delay for the
        // video's path, so the shadow player can prepare and play a file that holds no real video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        Intent intent = new Intent().putExtra("videoPlayUrl", video.getAbsolutePath());
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup root = activity.findViewById(R.id.activity_video_play);
        CustomVideoView videoView = (CustomVideoView) root.getChildAt(0);
        // Playback has already started by the end of setup.
        assertTrue(videoView.isPlaying());
        // One tap pauses playback and the next resumes it.
        videoView.performClick();
        assertFalse(videoView.isPlaying());
        videoView.performClick();
        // Four seconds of looper time runs past the 3000 ms end. The completion then finishes the
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteInTheDetailPagerRemovesTheShownFile() throws Exception {
        AlbumActivity activity = start();
        RecyclerView grid = grid(activity);
        layout(activity.getWindow().getDecorView());
        // Position 1 is the photo, the newest file after the header.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.simple_drawee_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View detail = activity.findViewById(R.id.container_detail);
        layout(activity.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(photo.getName(), ((TextView) detail.findViewById(R.id.tv_file_name)).getText().toString());

        // Deleting from the detail removes only the file shown, which is the photo checked just
        // above.
        detail.findViewById(R.id.tv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(photo.exists());
        assertTrue(video.exists());
        assertEquals(2, grid.getAdapter().getItemCount());
        // The detail pager's first child is the RecyclerView that holds its pages. After the
        // delete only the video's page is left in it.
        RecyclerView pages = (RecyclerView) ((ViewGroup) detail.findViewById(R.id.viewpager_media_detail)).getChildAt(0);
        assertEquals(1, pages.getAdapter().getItemCount());
    }

    @Test
    public void eachThumbnailHasTheCellsHeight() throws Exception {
        AlbumActivity activity = start();
        layout(activity.getWindow().getDecorView());
        View thumbnail = grid(activity).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.simple_drawee_view);
        float density = activity.getResources().getDisplayMetrics().density;
        // The expected height is 90 dp in pixels. At density 1.0 that is 90 px, and at 2.0 it is
        // round(180) = 180 px.
        assertEquals(Math.round(90 * density), thumbnail.getHeight());
    }

    /** The Videos tab's only file opened and deleted: the detail closes instead of selecting a page that is gone. */
    @Test
    public void deletingTheLastFileOfATabClosesTheDetail() throws Exception {
        AlbumActivity activity = start();
        layout(activity.getWindow().getDecorView());
        androidx.viewpager.widget.ViewPager tabs = activity.findViewById(R.id.viewpager_media);
        // Index 2 is the third tab, which the method's comment names as Videos.
        tabs.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The pager's child at index 2 is taken as that tab's page once the looper has idled after
        // the switch.
        RecyclerView videos = tabs.getChildAt(2).findViewById(R.id.recycle_view_media);
        // Position 1 is the video, the only file in this tab after its header.
        videos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.simple_drawee_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        layout(activity.getWindow().getDecorView());
        activity.findViewById(R.id.container_detail).findViewById(R.id.tv_delete).performClick();
        layout(activity.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.exists());
        // The detail pager is no longer in the window, so findViewById returns null rather than a
        // pager with no pages.
        assertEquals(null, activity.findViewById(R.id.viewpager_media_detail));
    }

    /** Back after the detail was closed leaves the album (the detail's back handler ended with it). */
    @Test
    public void backAfterTheDetailClosedLeavesTheAlbum() throws Exception {
        AlbumActivity activity = start();
        layout(activity.getWindow().getDecorView());
        grid(activity).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.simple_drawee_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.container_detail).findViewById(R.id.iv_return).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back goes through the dispatcher. With the detail's handler gone, nothing consumes it
        // and the activity finishes.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** A recording of 2 GiB keeps its size (sparse file: no disk is written). */
    @Test
    public void aVideoOfTwoGigabytesKeepsItsSize() throws Exception {
        File big = new File(video.getParentFile(), "3_20240102_0.MP4");
        try (RandomAccessFile out = new RandomAccessFile(big, "rw")) {
            // 1L << 31 is 2,147,483,648 bytes, one more than Integer.MAX_VALUE, so a size held in
            // an int would come out negative. setLength extends the file without writing data.
            out.setLength(1L << 31);
        }
        try {
            // The data source is used without an activity, and the list is read as soon as
            // loadLocalMedia returns.
            LocalMediaDataSource source = new LocalMediaDataSource();
            source.loadLocalMedia(RuntimeEnvironment.getApplication());
            // Size stays at -1 if the file is not listed, so a missing entry also fails the
            // assertion.
            long size = -1;
            for (com.briritor.album.entity.MediaModel model : source.getVideoFiles()) {
                if (big.getAbsolutePath().equals(model.getFileLocalPath())) size = model.getFileSize();
            }
            assertEquals(1L << 31, size);
        } finally {
            // The 2 GiB file is removed even when the assertion fails.
            big.delete();
        }
    }
}
