package app.ui.panel;

/**
 * Notifies panel lifecycle events such as opening, closing, dismissing,
 * refreshing its content, or updating its displayed title.
 */
public interface PanelCallback {

    /**
     * Requests navigation back to the previous panel or view.
     */
    void onBack();

    /**
     * Called when the panel finishes opening or becomes visible.
     */
    void onOpen();

    /**
     * Called when the panel begins closing or hiding.
     */
    void onClose();

    /**
     * Triggers a content refresh or data reload within the panel.
     */
    void onRefresh();

    /**
     * Called when the panel is dismissed or removed from the screen.
     */
    void onDismiss();

    /**
     * Updates the panel’s title or header text.
     *
     * @param title the new title value
     */
    void onTitle(String title);
}
