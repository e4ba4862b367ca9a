package com.briritor.app.x8d.ui.album.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.MediaAdapter;
import media.fragment.CameraFragment;

import com.briritor.album.entity.MediaModel;

import dronestandin.DroneCardSupport;
import com.briritor.app.x8d.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The x8d drone album against the drone stand-in serving files from a temp folder: it lists them
 * with thumbnails, downloads one to the end and deletes one on the drone.
 */
@RunWith(RobolectricTestRunner.class)
public class X8MediaActivityTest extends DroneCardSupport {
    @Override
    protected int videoSize() {
        return 700 * 1024 + 77;
    }

    private static CameraFragment camera(X8MediaActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CameraFragment) {
                return (CameraFragment) f;
            }
        }
        throw new AssertionError("no camera tab");
    }

    @SuppressWarnings("unchecked")
    private static MediaAdapter<MediaModel> grid(X8MediaActivity activity) {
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

    @Test
    public void listsDownloadsAndDeletes() throws Exception {
        ActivityController<X8MediaActivity> first = open();
        MediaAdapter<MediaModel> grid = grid(first.get());
        await(() -> grid.getItems().stream().allMatch(MediaModel::isDownLoadThum), 10000);
        assertTrue(new File(item(grid.getItems(), "P1.JPG").getThumLocalFilePath()).length() > 0);
        MediaModel v1 = item(grid.getItems(), "V1.MP4");
        assertTrue(v1.isVideo());
        assertEquals(video.length(), v1.getFileSize());

        select(first.get(), v1);
        first.get().findViewById(R.id.ibtn_download).performClick();
        await(() -> v1.getProgress() == 100 && v1.isDownloaded(), 30000);

        MediaModel p1 = item(grid.getItems(), "P1.JPG");
        camera(first.get()).onMediaClick(p1);
        first.get().findViewById(R.id.ibtn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        await(() -> grid.getItemCount() == 1, 5000);
        assertFalse(new File(card.getRoot(), "P1.JPG").exists());
        assertTrue(video.exists());
    }
}
