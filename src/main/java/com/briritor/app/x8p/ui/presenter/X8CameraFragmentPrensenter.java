package com.briritor.app.x8p.ui.presenter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MediaAdapter;
import app.album.settings.MediaListener;
import app.control2.StatusSender;
import app.listener.AlbumCallback;
import app.listener.AlbumCallback2;
import app.util2.AppLog;
import app.util2.FileCacheManager;
import app.x8media.album.MediaPresenter;

import com.briritor.album.entity.MediaModel;
import com.briritor.app.x8p.ui.album.download.MediaDownloadManager;
import com.briritor.app.x8p.ui.album.download.MediaDownloadManager2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera grid: lists the drone's card, fetches each thumbnail (MediaDownloadManager2), downloads
 * the selected originals (MediaDownloadManager; a download stopped earlier resumes from its partial
 * file) and deletes the selected files on the drone.
 */
public class X8CameraFragmentPrensenter<T extends MediaModel> extends MediaPresenter {

    /** Download events: the managers report progress, success, failure and stop under these names. */
    private final MediaListener downloadListener = new MediaListener() {
        @Override
        public void onMediaChecked(MediaModel item, int progress) {
            item.setProgress(progress);
            item.setDownloading(true);
            adapter.notifyItem(item);
        }

        @Override
        public void onMediaLongClick(MediaModel item) {
            item.setProgress(100);
            item.setDownloading(false);
            item.setDownloadFail(false);
            adapter.notifyItem(item);
        }

        @Override
        public void onMediaDeleted(MediaModel item) {
            item.setDownloading(false);
            item.setDownloadFail(true);
            adapter.notifyItem(item);
        }

        @Override
        public void onMediaClick(MediaModel item) {
            item.setDownloading(false);
            adapter.notifyItem(item);
        }
    };

    public X8CameraFragmentPrensenter(RecyclerView recyclerView, MediaAdapter<MediaModel> adapter, AlbumCallback2 callback, Context context) {
        super(recyclerView, adapter, callback, context);
    }

    @Override
    public void loadMedia() {
        AlbumCallback view = adapter.getCallback();
        if (view != null) {
            view.setLoadingVisible(true);
        }
        loadCardList();
    }

    @Override
    protected void onLoadStatus(int status) {
        AlbumCallback view = adapter.getCallback();
        if (view == null) {
            return;
        }
        view.setLoadingVisible(false);
        if (status == 1) {
            adapter.setData(mediaList);
            view.setNoDataVisible(false);
            view.refreshButtonsState(selectedItems.size());
            loadThumbnails();
        } else {
            adapter.clear();
            view.setNoDataVisible(true);
            if (status == 2) {
                view.showNoFileToast();
            } else {
                view.showLoadFailToast();
            }
        }
    }

    private void loadThumbnails() {
        MediaDownloadManager2 thumbs = MediaDownloadManager2.getInstance();
        thumbs.setListener(new MediaListener() {
            @Override
            public void onMediaClick(MediaModel item) {
            }

            @Override
            public void onMediaLongClick(MediaModel item) {
                adapter.notifyItem(item);
            }

            @Override
            public void onMediaChecked(MediaModel item, int position) {
            }

            @Override
            public void onMediaDeleted(MediaModel item) {
                AppLog.debug("X8CameraPresenter", "thumbnail failed: " + item.getThumFileUrl());
            }
        });
        for (MediaModel m : mediaList) {
            if (!m.isDownLoadThum()) {
                thumbs.addMedia(m);
            }
        }
        if (!thumbs.isDownloading) {
            thumbs.startCurrent();
        }
    }

    @Override
    public void downloadSelected() {
        MediaDownloadManager manager = MediaDownloadManager.getInstance();
        manager.setListener(downloadListener);
        List<MediaModel> items = new ArrayList<>(selectedItems);
        setCheckable(false);
        manager.enqueue(items);
    }

    /** Each selected file is deleted on the drone; it leaves the grid once the drone confirms. */
    @Override
    public void deleteRemoteFiles() {
        StatusSender sender = StatusSender.getInstance();
        for (MediaModel m : new ArrayList<>(selectedItems)) {
            sender.deleteFile(m.getFileUrl(), (result, response) -> {
                if (result.isSuccess()) {
                    FileCacheManager.getInstance().remove(m.getThumLocalFilePath());
                    if (m.getThumLocalFilePath() != null) {
                        new File(m.getThumLocalFilePath()).delete();
                    }
                    recyclerView.post(() -> onItemDeleted(m));
                }
            });
        }
    }

    @Override
    public void deleteLocalFiles() {
    }

    /** Leaving the grid stops the queues; a stopped original resumes when downloaded again. */
    @Override
    public void release() {
        super.release();
        MediaDownloadManager.getInstance().stopAll();
    }
}
