/*
 * Runs thumbnail downloads one at a time from a singleton queue. enqueue collects media, and
 * startCurrent submits a ThumbDownloadTask for the item at currentIndex to a single-thread
 * executor. Each task reports back through the DownloadCallback methods, and results reach the
 * listener through a Handler. After every success or failure, playNext is posted so the next item
 * starts, until the last item ends or downloading is cleared, which empties the queue. setListener
 * must be called before any task reports, because the handler calls the listener without a null
 * check.
 */
package com.briritor.app.x8d.ui.album.player;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.briritor.album.entity.MediaModel;

import app.album.settings.MediaListener;
import app.util2.AppLog;

import download.DownloadCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaDownloadQueue implements DownloadCallback {

    private List<MediaModel> pending = new ArrayList<>();
    public volatile boolean downloading;
    private ThumbDownloadTask currentTask;
    private int currentIndex;
    private ExecutorService executor;
    private MediaListener listener;

    private static MediaDownloadQueue instance = new MediaDownloadQueue();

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
                default:
                    break;
            }
        }
    };

    private MediaDownloadQueue() {
        executor = Executors.newFixedThreadPool(1);
    }

    public static MediaDownloadQueue getInstance() {
        return instance;
    }

    public void enqueue(MediaModel media) {
        // Duplicates are found with MediaModel.equals, so adding an item that is already queued
        // leaves the order unchanged.
        if (!pending.contains(media)) {
            pending.add(media);
        }
    }

    public int size() {
        return pending.size();
    }

    public void playNext() {
        // Ends the run after the last index: with three pending items and currentIndex 2, 2 >= 2
        // clears the queue instead of advancing. A cleared downloading flag, as set by
        // stopCurrent, also ends the run here.
        if (!downloading || currentIndex >= pending.size() - 1) {
            AppLog.debug("aedata___thum_next", "data:" + pending.size() + "index:" + currentIndex);
            clearQueue();
            return;
        }
        currentIndex++;
        startCurrent();
    }

    public void setListener(MediaListener l) {
        this.listener = l;
    }

    public void startCurrent() {
        // An empty queue or an index past the end starts nothing and leaves downloading unchanged.
        if (pending.size() <= 0 || currentIndex >= pending.size()) return;
        downloading = true;
        AppLog.debug("isDownload_start", downloading + "-----------------");
        MediaModel media = pending.get(currentIndex);
        currentTask = new ThumbDownloadTask(media, this);
        executor.submit(currentTask);
    }

    public void clearQueue() {
        downloading = false;
        currentIndex = 0;
        pending.clear();
        AppLog.debug("isDownload11", downloading + "-----------------");
    }

    /**
     * Only the active task is cancelled. Pending items stay until the next playNext sees
     * downloading false and clears them.
     */
    void stopCurrent() {
        downloading = false;
        if (currentTask != null) {
            currentTask.cancelRequest();
        }
        AppLog.debug("aedata___isDownload_stop", downloading + "-----------------");
    }

    @Override
    public void onStop(MediaModel media) {

    }

    @Override
    public void onProgress(Object tag, long progress, long total) {
        // The byte count is cut to int and sent as both arg1 and arg2; the handler reads only
        // arg1.
        handler.obtainMessage(0, (int) progress, (int) progress, tag).sendToTarget();
    }

    @Override
    public void onFailure(Object tag) {
        // A failed item still advances the queue, so one failure does not stall later thumbnails.
        // The queue moves on on the main thread, where the grid adds thumbnails.
        handler.obtainMessage(2, tag).sendToTarget();
        handler.post(this::playNext);
    }

    @Override
    public void onSuccess(Object tag) {
        MediaModel media = (MediaModel) tag;
        media.setDownLoadThum(true);
        media.setThumDownloading(false);
        handler.obtainMessage(1, media).sendToTarget();
        handler.post(this::playNext);
    }


}
