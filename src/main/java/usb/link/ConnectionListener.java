package usb.link;

/**
 * Session lifecycle, as SessionManager reports it on the main thread.
 */
public interface ConnectionListener {
    void onSessionStarted(String reason);

    void onSessionRemoved(String reason);

    void onSessionPaused();

    void onSessionResumed();

    void onSessionError(String reason);
}
