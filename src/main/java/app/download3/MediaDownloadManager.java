/*
 * Runs media downloads one at a time on a single background thread. startDownload wraps a file
 * name in a MediaDownloadTask and queues it, and cancel shuts the executor down and then stops the
 * most recent task.
 */
package app.download3;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaDownloadManager {
    private final DownloadListener listener;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private MediaDownloadTask currentTask;

    public MediaDownloadManager(DownloadListener listener) {
        this.listener = listener;

    }


    public void startDownload(String fileName) {
        currentTask = new MediaDownloadTask(fileName,listener);
        executor.execute(currentTask);
    }


    public void cancel() {
        // Once the executor is shut down, any later startDownload call on this manager is rejected
        // by it.
        executor.shutdown();
        if (currentTask != null) {
            currentTask.stopDownload();
        }
    }
}
