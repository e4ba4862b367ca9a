/*
 * Keeps an ordered list of media to download and runs their tasks one at a time on a single-thread
 * executor, moving through the list as each one ends. Items come in through addTask or addBatch,
 * which build one task per item keyed by its MD5 and start the item at index when nothing is
 * running. Worker callbacks repost progress, success, failure and stop to the main thread for the
 * listener and then call advance, which moves index on or clears the queues at the end. stop
 * cancels every queued task and drops the listener.
 */
package com.briritor.app.x8d.ui.album.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.briritor.album.entity.MediaModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import download.DownloadCallback;
import app.album.settings.MediaListener;
import app.util2.AppLog;

public class DownloadQueue<T extends MediaModel> implements DownloadCallback {

    /**
     * Items in download order; index points into this list and is reset to 0 whenever the list is
     * cleared.
     */
    private List<MediaModel> pending = new ArrayList<>();
    /**
     * Every item that has had a task created; stop walks this list to flag and cancel them, while
     * clearQueues leaves it intact.
     */
    private List<MediaModel> queued = new ArrayList<>();
    /**
     * Items whose download succeeded; nothing in this class clears it.
     */
    private List<MediaModel> finished = new ArrayList<>();
    /**
     * Tasks keyed by the item's MD5, so a second task built for the same item replaces the first.
     */
    private HashMap<String, OriginalDownloadTask> tasks = new HashMap<>();
    private MediaListener listener;
    //当前正在下载任务在任务列表中的位置
    private int index;
    /**
     * Last percent posted, or -1 when no download is reporting, so the first progress call of a
     * download always posts.
     */
    private int lastProgress = -1;
    private ExecutorService executor;
    private static final DownloadQueue INSTANCE = new DownloadQueue();
    /**
     * Set true when a task is submitted and false by stop, clearQueues or setRunning; advance
     * clears the queues instead of moving on when it is false.
     */
    public volatile boolean running;

    /**
     * Download callbacks are reposted here so the listener runs on the main thread; after stop
     * clears the listener they are dropped. what 0 is progress, 1 success, 2 failure and 3 stop.
     * A what-4 message queued 2 s after each progress update is removed by any later message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (listener == null) {
                return;
            }

            switch (msg.what) {
                case 0:
                    handler.removeMessages(4);
                    listener.onDownloadProgress((MediaModel) msg.obj, msg.arg1);
                    Message message = new Message();
                    message.what = 4;
                    message.obj = msg.obj;
                    handler.sendMessageDelayed(message, 2000);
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
                    MediaModel media = (MediaModel) msg.obj;
                    listener.onDownloadStopped(media);
                    // A stopped item loses its task and the queue moves on to the next entry.
                    removeTask(media);
                    advance();
                    break;
            }
        }
    };

    public static DownloadQueue getInstance() {
        return INSTANCE;
    }

    /**
     * With one worker thread, submitted tasks run strictly one after another.
     */
    private DownloadQueue() {
        executor = Executors.newFixedThreadPool(1);
    }

    private void removeTask(MediaModel modelDb) {
        OriginalDownloadTask downloadTask = tasks.get(modelDb.getMd5());
        if (downloadTask == null) {
            return;
        }
        tasks.remove(modelDb.getMd5());
        AppLog.debug("aedata___stop222","=====");
    }

    @Override
    public void onStop(MediaModel modelDb) {
        // Resets the percent tracker for the next download and leaves task removal and advancing
        // to the main thread.
        lastProgress = -1;
        handler.obtainMessage(3, modelDb).sendToTarget();
    }

    /**
     * Takes bytes done and total; count must be nonzero, since the long division throws
     * ArithmeticException on zero.
     */
    @Override
    public void onProgress(Object modelLocal, long progress, long count) {

        // e.g. 5000 of 20000 bytes: 5000 * 100 / 20000 = 25. A message is posted only when the
        // whole percent changes.
        int percent = (int) (progress * 100 / count);
        if (lastProgress != percent) {
            // arg1 and arg2 both carry the percent; the handler reads arg1.
            handler.obtainMessage(0, percent, percent, modelLocal).sendToTarget();
            lastProgress = percent;
        }
    }

    @Override
    public void onSuccess(Object modelLocal) {
        lastProgress = -1;
        // Recorded here on the calling thread, before the main-thread listener hears of it.
        finished.add((MediaModel) modelLocal);

        handler.obtainMessage(1, modelLocal).sendToTarget();
        // Posted after the success message on the same looper, so the listener sees the result
        // before the next task is submitted.
        handler.post(this::advance);
    }

    @Override
    public void onFailure(Object modelLocal) {
        lastProgress = -1;
        handler.obtainMessage(2, modelLocal).sendToTarget();
        handler.post(this::advance);

    }

    /**
     * Submits the task for pending[index]; an item with no task entry starts nothing and leaves
     * running as it was.
     */
    private void startCurrent() {
        if (pending.size() <= 0) {
            return;
        }
        if (index >= pending.size()) {
            return;
        }
        MediaModel modelDb = pending.get(index);
        if (tasks.get(modelDb.getMd5()) == null) {
            return;
        }
         running = true;
        modelDb.setTaskFutrue(executor.submit(tasks.get(modelDb.getMd5())));
    }

    public void enqueue(MediaModel modelDb) {
        // Duplicates are found with List.contains, so through the model's equals.
        if (!(modelDb.isDownloaded()
                || modelDb.isDownloading()

                || pending.contains(modelDb)
        )) {
            pending.add(modelDb);
        }
    }

    public void enqueueAll(List<MediaModel> modelDbs) {
        for (MediaModel modelDb : modelDbs) {
            enqueue(modelDb);
        }
    }

    boolean hasDownloading() {
        for (MediaModel mediaModel : queued) {
            if (mediaModel.isDownloading()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断队列是否到尾部
     */
    public boolean isAtEnd() {

        // e.g. with 3 items and index 2, 3 - 1 <= 2 holds and the queue is at its end.
        return (pending.isEmpty() || pending.size() - 1 <= index);
    }

    /**
     * 前进到下一个任务
     */
    public void advance() {
        if (!running) {

            clearQueues();
            return;
        }
        // e.g. with 3 pending items, index 1 steps to 2 and starts it; at index 2 the queues are
        // cleared instead.
        if (index < pending.size() - 1) {
            index++;

            startCurrent();
        } else {
            clearQueues();
        }
    }

    public void onQueueChanged(int queued, int finished) {


    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setListener(MediaListener listener) {
        this.listener = listener;
    }

    /**
     * Stops MediaDownloadQueue's current download, enqueues the list and builds a fresh task for
     * each pending item not downloaded or downloading; returns the pending count, earlier entries
     * included.
     */
    public int addBatch(List<MediaModel> modelDbs) {
        MediaDownloadQueue.getInstance().stopCurrent();
        enqueueAll(modelDbs);

        OriginalDownloadTask downloadTask;
        MediaModel modelDb;
        for (int i = 0; i < pending.size(); i++) {
            modelDb = pending.get(i);
            if((modelDb.isDownloaded()|| modelDb.isDownloading())){
                continue;
            }
            if (!queued.contains(modelDb)) {
                queued.add(modelDb);
            }
            downloadTask = new OriginalDownloadTask( modelDb, this);
            tasks.put(modelDb.getMd5(), downloadTask);
            onQueueChanged(queued.size(), finished.size());
        }
        // While a download runs, the new tasks wait until advance reaches them.
        if (!running) {

            startCurrent();
        }

        return pending.size();
    }


    public void addTask(MediaModel modelDb) {

        MediaDownloadQueue.getInstance().stopCurrent();
        // 若为批量下载，则将其包含的任务加入队列
        if (modelDb.getType() == 12) {
            // A batch item is never enqueued itself; only its child models are.
            addBatch(modelDb.getModels());
            return;
        }
        enqueue(modelDb);

        if (!queued.contains(modelDb)) {
            queued.add(modelDb);
        }
        onQueueChanged(queued.size(), finished.size());
        OriginalDownloadTask downloadTask = new OriginalDownloadTask( modelDb, this);
        tasks.put(modelDb.getMd5(), downloadTask);
        // While running, creating the task is enough; advance submits it when index reaches the
        // item.
        if (running) {
            return;
        }

        // 如果没有运行，则从当前任务开始下载
        startCurrent();

        // The state flags are set only when this call itself started the download.
        modelDb.setDownloadFail(false);
        modelDb.setDownloading(true);
        modelDb.setStop(false);

    }

    /**
     * The listener is cleared first, so callbacks already posted to the handler are dropped.
     */
    public void stop() {
        running = false;
        index = 0;
        listener = null;
        OriginalDownloadTask downloadTask;
        for (MediaModel mediaModel : queued) {
            mediaModel.setDownloadFail(false);

            // 停止可能正在下载的任务
            mediaModel.setStop(true);
            // 取消任务
            downloadTask = tasks.get(mediaModel.getMd5());
            AppLog.debug("aedata___stop11","=====");
            if (downloadTask != null) {
                downloadTask.cancelRequest();
            }
        }
        queued.clear();
        pending.clear();
        tasks.clear();

    }

    /**
     * Ends the run without cancelling anything; queued, finished and the listener are kept.
     */
    public void clearQueues() {
        running = false;
        index = 0;
        pending.clear();
        tasks.clear();
    }
}
