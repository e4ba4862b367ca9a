package app.ui.panel;

/**
 * Delivers two separate text values, each through its own method.
 */
public interface TextPairCallback {

    /**
     * Called with the first text.
     */
    void onFirst(String text);

    /**
     * Called with the second text.
     */
    void onSecond(String text);
}
