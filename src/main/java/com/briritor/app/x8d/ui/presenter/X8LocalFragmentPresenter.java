/*
 * Backs the local tab's grid with the phone's album folder, rebuilt from disk on each refresh.
 * Files are listed newest first, entries that are not media are skipped, and each remaining file
 * becomes a MediaModel with its path, size and date. Delete removes files on the phone; the camera
 * actions do nothing here.
 */
package com.briritor.app.x8d.ui.presenter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.MediaAdapter;
import app.album.MediaFileFilter;
import callback.AlbumCallback;
import callback.AlbumCallback2;
import app.util2.FilePathResolver;
import media.fragment.MediaPresenter;

import com.briritor.album.entity.MediaModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The local grid: the photos and videos in the phone's album folder (where originals from the
 * drone are kept); delete removes the files.
 */
public class X8LocalFragmentPresenter<T extends MediaModel> extends MediaPresenter {

    public X8LocalFragmentPresenter(RecyclerView recyclerView, MediaAdapter<MediaModel> adapter, AlbumCallback2 callback, Context context) {
        super(recyclerView, adapter, callback, context);
    }

    @Override
    public void refresh() {
        // The list is cleared first so a refresh does not append to the last listing.
        mediaList.clear();
        MediaFileFilter filter = MediaFileFilter.getInstance();
        File[] files = new File(FilePathResolver.getLocalDir()).listFiles();
        // A missing or unreadable folder yields an empty grid with the no-data view.
        if (files != null) {
            // Newest first by modification time.
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File f : files) {
                // The filters get the upper-cased name, so extensions match regardless of case.
                String upper = f.getName().toUpperCase();
                boolean video = filter.isVideoFileStrict(upper);
                // Directories, and files that are neither video nor image, are skipped.
                if (!f.isFile() || !(video || filter.isImageFile(upper))) {
                    continue;
                }
                MediaModel m = new MediaModel();
                m.setName(f.getName());
                m.setFileLocalPath(f.getAbsolutePath());
                m.setVideo(video);
                m.setFileSize(f.length());
                m.setCreateDate(f.lastModified());
                mediaList.add(m);
            }
        }
        adapter.setData(mediaList);
        AlbumCallback view = adapter.getCallback();
        if (view != null) {
            view.setLoadingVisible(false);
            view.setNoDataVisible(mediaList.isEmpty());
        }
    }

    @Override
    public void deleteLocalItems() {
        for (MediaModel m : new ArrayList<>(items)) {
            // A file leaves the grid only when its deletion succeeds; the others stay.
            if (new File(m.getFileLocalPath()).delete()) {
                onItemDeleted(m);
            }
        }
    }

    @Override
    public void deleteCameraItems() {
    }

    @Override
    public void downloadSelected() {
    }
}
