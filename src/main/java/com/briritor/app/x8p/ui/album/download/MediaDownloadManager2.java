package com.briritor.app.x8p.ui.album.download;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import app.album.settings.MediaListener;
import app.util2.AppLog;

import com.briritor.album.entity.MediaModel;

import download.DownloadCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handles sequential download of media thumbnails.
 * Downloads items one-by-one.
 */
public class MediaDownloadManager2 implements DownloadCallback {

    private static final MediaDownloadManager2 instance = new MediaDownloadManager2();
    private List<MediaModel> mediaList = new ArrayList<>();
    private int currentIndex;

    private MediaListener listener;

    /**
     * Cleared by stopDownload. downloadNext then ends the queue instead of advancing.
     */
    public volatile boolean isDownloading;

    private ThumbDownloadTask currentTask;

    private MediaDownloadManager2() {
    }

    public static MediaDownloadManager2 getInstance() {
        return instance;
    }

    /**
     * Add media to download queue.
     * Complexity: O(n)
     */
    public void addMedia(MediaModel media) {
        // contains uses equals, so adding the same media twice keeps a single entry.
        if (!mediaList.contains(media)) {
            mediaList.add(media);
        }
    }

    public int getMediaCount() {
        return mediaList.size();
    }

    /**
     * Start downloading next item in queue.
     * Called after a task completes.
     * Complexity: O(1)
     */
    public void downloadNext() {
        // This also covers the last item and an empty list, where size - 1 is -1. In both cases
        // the queue is cleared and the index reset.
        if (!isDownloading || currentIndex >= mediaList.size() - 1) {
            AppLog.debug("aedata___thum_next","data:" + mediaList.size() + "index:" + currentIndex);
            resetQueue();
            return;
        }
        currentIndex++;
        startCurrent();
    }

    public void setListener(MediaListener listener) {
        this.listener = listener;
    }

    /**
     * Start download for the current media item.
     * Complexity: O(1)
     */
    public void startCurrent() {
        if (mediaList.size() > 0 && currentIndex < mediaList.size()) {
            isDownloading = true;
            AppLog.debug("isDownload_start",isDownloading + "-----------------");
            MediaModel current = mediaList.get(currentIndex);
            // The single-thread executor only starts each task. The task finishes through
            // callbacks, which post downloadNext to the handler's thread.
            currentTask = new ThumbDownloadTask(current, this);
            executor.submit(currentTask);
        }
    }

    /**
     * Clear all queue data and reset state.
     */
    public void resetQueue() {
        isDownloading = false;
        currentIndex = 0;
        mediaList.clear();
        AppLog.debug("isDownload11",isDownloading + "-----------------");
    }

    /**
     * Stop current download immediately.
     * Complexity: O(1)
     */
    void stopDownload() {
        isDownloading = false;
        if (currentTask != null) {
            currentTask.stopThumbDownload();
        }
        AppLog.debug("aedata___isDownload_stop",isDownloading + "-----------------");
    }

    @Override
    public void onFailure(Object media) {
        // Message codes: 0 is progress, 1 is success, 2 is failure. They are delivered to the
        // listener on the handler's thread.
        handler.obtainMessage(2, media).sendToTarget();
        handler.post(this::downloadNext);
    }

    @Override
    public void onStop(MediaModel media) {

    }

    @Override
    public void onSuccess(Object object) {
        MediaModel media = (MediaModel) object;
        media.setDownLoadThum(true);
        media.setThumDownloading(false);
        handler.obtainMessage(1, media).sendToTarget();
        handler.post(this::downloadNext);
    }

    /**
     * Progress update callback.
     * Passes the downloaded byte count as arg1.
     */
    @Override
    public void onProgress(Object media, long current, long total) {
        // The byte count is narrowed to int to fit the message argument.
        handler.obtainMessage(0, (int) current, (int) current, media).sendToTarget();
    }

    /**
     * Main thread handler for thumbnail progress/state update.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    listener.onDownloadProgress((MediaModel) msg.obj, msg.arg1);
                    break;
                case 1:
                    listener.onDownloadSuccess((MediaModel) msg.obj);
                    break;
                case 2:
                    listener.onDownloadFailed((MediaModel) msg.obj);
                    break;
            }
        }
    };

    /**
     * One thread, so task starts run in submission order.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
}
