package app.connect;

/**
 * A link DeviceLinkManager opened and stops when the connection ends.
 */
public interface DownloadTask {
    void stop();
}
