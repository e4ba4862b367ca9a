package app.upload;

/**
 * The upload task of one file, as the file holds it while queued or running.
 */
public interface TaskRunnable extends Runnable {
}
