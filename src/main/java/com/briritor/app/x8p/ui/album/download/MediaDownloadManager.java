/*
 * Keeps a single shared queue of media downloads and runs them one at a time on a one-thread
 * executor. Models go into pendingList, and each model's task is kept in tasks under its md5.
 * currentIndex points at the model being downloaded, and running marks an active chain. Task
 * callbacks post messages to a main-looper handler that forwards them to the listener; success,
 * failure and stop each lead to advance(), which starts the next pending model or resets the queue
 * after the last. stopAll cancels queued tasks and drops the listener, while reset only rewinds
 * the queue.
 */
package com.briritor.app.x8p.ui.album.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.briritor.album.entity.MediaModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util2.AppLog;
import download.DownloadCallback;
import app.album.settings.MediaListener;

public class MediaDownloadManager<T extends MediaModel> implements DownloadCallback {
    /**
     * Created eagerly; getInstance hands out this one object.
     */
    private static final MediaDownloadManager instance = new MediaDownloadManager();
    private MediaListener listener;
    /**
     * Holds models in download order, and currentIndex indexes into it. queuedList is cleared only
     * by stopAll, and completedList is only ever added to.
     */
    private List<MediaModel> pendingList = new ArrayList<>();
    private List<MediaModel> queuedList = new ArrayList<>();
    private List<MediaModel> completedList = new ArrayList<>();
    private HashMap<String, OriginalMediaDownloadTask> tasks = new HashMap<>();
    /**
     * True from the start of a task until reset or stopAll; enqueue and addTask start a task only
     * when it is false.
     */
    public volatile boolean running;
    private int currentIndex;
    /**
     * A value of -1 means nothing has been reported for the current task, so its first value
     * always posts; every end callback sets it back to -1.
     */
    private int lastProgress = -1;
    // Message 0 reports progress, 1 success, 2 failure, 3 a stopped task
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With no listener, messages are dropped, stop messages included, so after stopAll a
            // stopped task neither removes its entry nor advances the queue.
            if (listener == null)
                return;
            switch (msg.what) {
                case 0:
                    // Each message cancels the message 4 that a progress report posts two seconds
                    // ahead, so message 4 stays pending only when reports pause for two seconds;
                    // the switch has no case for it.
                    handler.removeMessages(4);
                    listener.onDownloadProgress((MediaModel) msg.obj, msg.arg1);
                    Message m = new Message();
                    m.what = 4;
                    m.obj = msg.obj;
                    handler.sendMessageDelayed(m, 2000);
                    break;
                case 1:
                    handler.removeMessages(4);
                    listener.onDownloadSuccess((MediaModel) msg.obj);
                    break;
                case 2:
                    handler.removeMessages(4);
                    listener.onDownloadFailed((MediaModel) msg.obj);
                    break;
                case 3:
                    handler.removeMessages(4);
                    MediaModel mediaModel = (MediaModel) msg.obj;
                    listener.onDownloadStopped(mediaModel);
                    // A stop removes that model's task and then moves to the next model.
                    removeTask(mediaModel);
                    advance();
                    break;
            }
        }
    };

    /**
     * With one thread, submitted tasks run one after another.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    private MediaDownloadManager() {

    }

    private void startCurrentTask() {
        // Nothing starts for an empty list, an index past the end, or a model that has no task
        // under its md5.
        if (pendingList.size() <= 0||currentIndex>=pendingList.size())
            return;
        MediaModel model = pendingList.get(currentIndex);
        if (tasks.get(model.getMd5()) == null) {
            return;
        }
        running = true;
        // The returned Future is stored on the model.
        model.setTaskFutrue(executor.submit(tasks.get(model.getMd5())));
    }


    public static MediaDownloadManager getInstance() {
        return instance;
    }

    private void removeTask(MediaModel model) {
        OriginalMediaDownloadTask task = tasks.get(model.getMd5());
        if (task == null) {
            return;
        }
        tasks.remove(model.getMd5());
        AppLog.debug("aedata___stop222","=====");
    }

    @Override
    public void onStop(MediaModel media) {
        lastProgress = -1;
        handler.obtainMessage(3, media).sendToTarget();
    }

    /**
     * totalSize must be nonzero, or the long division below throws ArithmeticException; progress
     * goes out in both arg1 and arg2, with the tag as obj.
     */
    @Override
    public void onProgress(Object tag, long curSize, long totalSize) {
        // For example, 5000 of 20000 bytes gives 5000 * 100 / 20000 = 25. Only changed values are
        // posted.
        int progress = (int) (curSize * 100 / totalSize);
        if (lastProgress != progress) {
            handler.obtainMessage(0, progress, progress, tag).sendToTarget();
            lastProgress = progress;
        }
    }

    public void addToPending(MediaModel mediaModel) {
        // Skips models already downloaded or downloading, and duplicates by equals, so a model is
        // pending at most once.
        if (!mediaModel.isDownloaded() && !mediaModel.isDownloading() && !pendingList.contains(mediaModel))
            pendingList.add(mediaModel);
    }

    public void addAllToPending(List<MediaModel> list) {
        for (MediaModel m : list) {
            addToPending(m);
        }
    }

    /**
     * Looks only at queuedList, which keeps stopped or finished models until stopAll.
     */
    boolean hasDownloading() {
        for (MediaModel m : queuedList) {
            if (m.isDownloading()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onFailure(Object tag) {
        lastProgress = -1;
        handler.obtainMessage(2, tag).sendToTarget();
        // As with onStop, failure and success move the queue on on the main thread, after their
        // posted message is handled.
        handler.post(this::advance);
    }

    /**
     * With three pending models and currentIndex 1, the test 1 < 2 moves to index 2 and starts it;
     * at index 2 the test fails, and reset() clears the queue. When running is false, it resets at
     * once.
     */
    public void advance() {
        if (running && currentIndex < pendingList.size() - 1) {
            currentIndex += 1;
            startCurrentTask();
        } else {
            reset();
        }
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * True for an empty list, or when currentIndex is at or past the last index.
     */
    public boolean isLastTask() {
        return pendingList.isEmpty() || pendingList.size() - 1 <= currentIndex;
    }

    @Override
    public void onSuccess(Object tag) {
        lastProgress = -1;
        // The model is added to completedList on the calling thread, before the success message is
        // handled.
        completedList.add((MediaModel) tag);
        handler.obtainMessage(1, tag).sendToTarget();
        handler.post(this::advance);
    }

    /**
     * An empty hook, called with the queued and completed counts whenever a model is queued.
     */
    public void onQueueChanged(int qSize, int completedSize) {

    }

    public void setListener(MediaListener listener) {
        this.listener = listener;
    }

    public int enqueue(List<MediaModel> list) {
        // The thumbnail queue is stopped before queuing.
        MediaDownloadManager2.getInstance().stopDownload();
        addAllToPending(list);
        // Every pending model not yet downloaded or downloading gets a new task, which replaces
        // any earlier task under the same md5.
        for (int i = 0; i < pendingList.size(); i++) {
            MediaModel model = pendingList.get(i);
            if (model.isDownloaded() || model.isDownloading()) {
                continue;
            }
            if (!queuedList.contains(model))
                queuedList.add(model);
            OriginalMediaDownloadTask task = new OriginalMediaDownloadTask(model, this);
            tasks.put(model.getMd5(), task);
            onQueueChanged(queuedList.size(), completedList.size());
        }
        // If a chain is already running, the new models wait until advance reaches them.
        if (!running) {
            startCurrentTask();
        }
        // Returns the whole pending count, not just the models added by this call.
        return pendingList.size();
    }

    public void addTask(MediaModel mediaModel) {
        MediaDownloadManager2.getInstance().stopDownload();
        // Type 12 models hold a list; their getModels list is queued through enqueue instead.
        if (mediaModel.getType() == 12) {
            enqueue(mediaModel.getModels());
            return;
        }
        addToPending(mediaModel);
        if (!queuedList.contains(mediaModel))
            queuedList.add(mediaModel);
        onQueueChanged(queuedList.size(), completedList.size());
        // A task is registered even when addToPending skipped the model.
        OriginalMediaDownloadTask task = new OriginalMediaDownloadTask(mediaModel, this);
        tasks.put(mediaModel.getMd5(), task);
        if (running) {
            return;
        }
        // startCurrentTask starts the model at currentIndex, which is this model only if it sits
        // at that index; the flags below are set only when no chain was running.
        startCurrentTask();
        mediaModel.setDownloadFail(false);
        mediaModel.setDownloading(true);
        mediaModel.setStop(false);
    }

    /**
     * Unlike reset, this also drops the listener and queuedList and cancels each queued task's
     * pending requests; completedList is kept.
     */
    public void stopAll() {
        running = false;
        currentIndex = 0;
        listener = null;
        for (MediaModel m : queuedList) {
            m.setDownloadFail(false);
            m.setStop(true);
            OriginalMediaDownloadTask task = tasks.get(m.getMd5());
            AppLog.debug("aedata___stop11","=====");
            if (task != null) {
                task.cancelPendingRequests();
            }
        }
        queuedList.clear();
        pendingList.clear();
        tasks.clear();
    }

    /**
     * Rewinds the index and empties pending and tasks, but keeps the listener, queuedList and
     * completedList, so a later enqueue reports to the same listener.
     */
    public void reset() {
        running = false;
        currentIndex = 0;
        pendingList.clear();
        tasks.clear();
    }
}
