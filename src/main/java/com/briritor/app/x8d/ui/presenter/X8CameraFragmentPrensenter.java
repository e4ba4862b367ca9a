/*
 * Backs the camera tab's grid with the listing of the drone's card. A load result fills the
 * adapter and queues every missing thumbnail on the shared thumbnail queue. Selected files are
 * copied into a batch for the shared download queue, whose events are written onto each MediaModel
 * and repainted through adapter.notifyItem. Deletes go to the drone one file at a time, and each
 * confirmed one drops its cached thumbnail and leaves the grid on the UI thread. A tap outside
 * selection publishes the grid's list as the shared media source before opening the detail screen.
 */
package com.briritor.app.x8d.ui.presenter;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.album.MediaDataManager;
import app.album.MediaSourceState;
import app.ui.adapter.MediaAdapter;
import app.album.settings.MediaListener;
import app.control2.StatusSender;
import callback.AlbumCallback;
import callback.AlbumCallback2;
import app.util2.AppLog;
import app.util2.FileCacheManager;
import media.fragment.MediaPresenter;

import com.briritor.album.entity.MediaModel;
import com.briritor.app.x8d.ui.album.player.DownloadQueue;
import com.briritor.app.x8d.ui.album.player.MediaDownloadQueue;
import com.briritor.app.x8d.ui.album.player.X8MediaDetailActivity;

import fragment.FragmentMediaCollection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera grid: lists the drone's card, fetches each thumbnail (MediaDownloadQueue), downloads
 * the selected originals (DownloadQueue; a download stopped earlier resumes from its partial
 * file) and deletes the selected files on the drone.
 */
public class X8CameraFragmentPrensenter<T extends MediaModel> extends MediaPresenter {

    /** Download events: the managers report progress, success, failure and stop under these names. */
    private final MediaListener downloadListener = new MediaListener() {
        @Override
        public void onDownloadProgress(MediaModel item, int progress) {
            // Every progress event also marks the item as downloading, so a resumed download shows
            // as active from its first tick.
            item.setProgress(progress);
            item.setDownloading(true);
            adapter.notifyItem(item);
        }

        @Override
        public void onDownloadSuccess(MediaModel item) {
            // Success pins progress at 100 and clears any earlier failure mark.
            item.setProgress(100);
            item.setDownloading(false);
            item.setDownloadFail(false);
            adapter.notifyItem(item);
        }

        @Override
        public void onDownloadFailed(MediaModel item) {
            // Progress is left where it stopped.
            item.setDownloading(false);
            item.setDownloadFail(true);
            adapter.notifyItem(item);
        }

        @Override
        public void onDownloadStopped(MediaModel item) {
            // A stop keeps both progress and the failure flag as they were.
            item.setDownloading(false);
            adapter.notifyItem(item);
        }
    };

    public X8CameraFragmentPrensenter(RecyclerView recyclerView, MediaAdapter<MediaModel> adapter, AlbumCallback2 callback, Context context) {
        super(recyclerView, adapter, callback, context);
    }

    /**
     * Outside selection a tap opens the file full screen (X8MediaDetailActivity), paging through
     * the card's files as the grid shows them.
     */
    @Override
    public void handleMediaClick(MediaModel media) {
        if (isSelecting()) {
            super.handleMediaClick(media);
            return;
        }
        // The source type and list are set before the activity starts, so they are in place when
        // the detail screen opens.
        MediaSourceState.sourceType = MediaSourceState.MediaSourceType.CAMERA;
        MediaDataManager.getInstance().setSource(new FragmentMediaCollection<>(adapter.getItems()));
        context.startActivity(new Intent(context, X8MediaDetailActivity.class)
                .putExtra("selectPosition", adapter.getItems().indexOf(media)));
    }

    @Override
    public void refresh() {
        AlbumCallback view = adapter.getCallback();
        if (view != null) {
            // The spinner is hidden again in onLoadResult.
            view.setLoadingVisible(true);
        }
        loadCardList();
    }

    @Override
    protected void onLoadResult(int status) {
        AlbumCallback view = adapter.getCallback();
        // Without a callback the result is dropped and the grid keeps its old data.
        if (view == null) {
            return;
        }
        view.setLoadingVisible(false);
        // Status 1 is success, 2 an empty card and anything else a failure. For example, status 0
        // clears the grid and shows the load-failure message.
        if (status == 1) {
            adapter.setData(mediaList);
            view.setNoDataVisible(false);
            // The buttons follow the number of selected items.
            view.updateButtons(items.size());
            loadThumbnails();
        } else {
            adapter.clear();
            view.setNoDataVisible(true);
            if (status == 2) {
                view.showNoFile();
            } else {
                view.showLoadFailure();
            }
        }
    }

    private void loadThumbnails() {
        MediaDownloadQueue thumbs = MediaDownloadQueue.getInstance();
        // The thumbnail queue is shared, so this replaces whatever listener it had. Only a
        // finished thumbnail repaints its cell.
        thumbs.setListener(new MediaListener() {
            @Override
            public void onDownloadStopped(MediaModel item) {
            }

            @Override
            public void onDownloadSuccess(MediaModel item) {
                adapter.notifyItem(item);
            }

            @Override
            public void onDownloadProgress(MediaModel item, int progress) {
            }

            @Override
            public void onDownloadFailed(MediaModel item) {
                AppLog.debug("X8CameraPresenter", "thumbnail failed: " + item.getThumFileUrl());
            }
        });
        for (MediaModel m : mediaList) {
            if (!m.isDownLoadThum()) {
                thumbs.enqueue(m);
            }
        }
        // A queue that is already running just picks up the new items, so it is not started a
        // second time.
        if (!thumbs.downloading) {
            thumbs.startCurrent();
        }
    }

    @Override
    public void downloadSelected() {
        DownloadQueue manager = DownloadQueue.getInstance();
        manager.setListener(downloadListener);
        // The selection is copied first, since clearSelection resets the list the batch is built
        // from.
        List<MediaModel> selected = new ArrayList<>(items);
        // Selection mode stays on (the screen's Select button keeps its state); the items are unselected.
        clearSelection();
        manager.addBatch(selected);
    }

    /** Each selected file is deleted on the drone; it leaves the grid once the drone confirms. */
    @Override
    public void deleteCameraItems() {
        StatusSender sender = StatusSender.getInstance();
        // One request is sent per file in a snapshot of the selection. A failed delete leaves its
        // file in the grid.
        for (MediaModel m : new ArrayList<>(items)) {
            sender.deleteFile(m.getFileUrl(), (result, response) -> {
                if (result.isSuccess()) {
                    // The cached thumbnail entry goes first, then the thumbnail file when it has a
                    // path.
                    FileCacheManager.getInstance().remove(m.getThumLocalFilePath());
                    if (m.getThumLocalFilePath() != null) {
                        new File(m.getThumLocalFilePath()).delete();
                    }
                    // The removal is posted to the grid's UI thread, since the reply may arrive on
                    // another thread.
                    recyclerView.post(() -> onItemDeleted(m));
                }
            });
        }
    }

    @Override
    public void deleteLocalItems() {
    }

    /** Leaving the grid stops the queues; a stopped original resumes when downloaded again. */
    @Override
    public void release() {
        super.release();
        // After the base release, the shared queue of originals is stopped.
        DownloadQueue.getInstance().stop();
    }
}
