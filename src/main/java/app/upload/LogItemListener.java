package app.upload;

/**
 * Told how the upload of each queued log file goes.
 */
public interface LogItemListener {
    void onUploadStarted(FdsFile f);

    void onUploadFinished(FdsFile f);

    void onUploadFailed(FdsFile f);

    void onItemProgress(FdsFile f, int progress);
}
