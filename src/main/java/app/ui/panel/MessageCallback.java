package app.ui.panel;

/**
 * Delivers a text message, with onClear signalling that the shown message goes.
 */
public interface MessageCallback {

    /**
     * Called with a generic text message.
     * @param msg message text
     */
    void onMessage(String msg);

    /**
     * Called when the message should be cleared.
     */
    void onClear();
}
