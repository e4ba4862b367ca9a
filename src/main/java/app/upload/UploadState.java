package app.upload;

/**
 * Upload state of a log file: idle, waiting in the queue, uploading, done, failed or stopped.
 */
public enum UploadState {
    IDLE,
    WAIT,
    LOADING,
    SUCCESS,
    FAILED,
    STOP
}
