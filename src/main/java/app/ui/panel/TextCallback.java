package app.ui.panel;

/**
 * Provides callbacks for obtaining text input results.
 */
public interface TextCallback {

    /**
     * Called when the user submits or confirms a text entry.
     * @param text the entered text
     */
    void onText(String text);

    /**
     * Called when the text entry is cancelled.
     */
    void onCancel();
}
