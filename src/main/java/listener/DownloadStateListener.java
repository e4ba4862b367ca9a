package listener;

/**
 * Marks a screen that follows the app's download and update checks (see app.update.UpdateChecker).
 */
public interface DownloadStateListener {
}
