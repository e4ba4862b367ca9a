/*
 * Runs each requested download as a MediaDownloadTask on one background thread, keeping a handle
 * only to the latest task. stop shuts the executor down, after which it rejects new tasks, and
 * cancels that latest task.
 */
package media.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager2 {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private MediaDownloadTask currentTask;
    private final DownloadCallback callback;

    public DownloadManager2(DownloadCallback callback) {
        this.callback = callback;
    }

    public void startDownload(String fileName) {
        currentTask = new MediaDownloadTask(fileName, callback);
        executor.execute(currentTask);
    }

    public void stop() {
        executor.shutdown();
        if (currentTask != null) {
            currentTask.cancel();
        }
    }
}
