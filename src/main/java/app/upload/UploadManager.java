package app.upload;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The upload queue of the log files: one file at a time, each through the task it holds.
 */
public class UploadManager {
    private static final UploadManager INSTANCE = new UploadManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<FdsFile> tasks = new ArrayList<>();

    public static UploadManager getInstance() {
        return INSTANCE;
    }

    /** Queues the file's upload task; it waits until the ones before it are done. */
    public synchronized void addTask(FdsFile file) {
        file.setState(UploadState.WAIT);
        tasks.add(file);
        Future future = executor.submit(() -> {
            file.setState(UploadState.LOADING);
            file.getRunable().run();
            synchronized (UploadManager.this) {
                tasks.remove(file);
            }
        });
        file.setTaskFutrue(future);
    }

    /** Some file is waiting or being uploaded. */
    public synchronized boolean isUploading() {
        return !tasks.isEmpty();
    }

    /** Stops every queued and running upload. */
    public synchronized void stop() {
        for (FdsFile file : tasks) {
            if (file.getTaskFutrue() != null) {
                file.getTaskFutrue().cancel(true);
            }
            file.setState(UploadState.STOP);
        }
        tasks.clear();
    }
}
