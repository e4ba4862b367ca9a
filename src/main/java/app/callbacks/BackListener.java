package app.callbacks;

/**
 * The way back out of a settings page.
 */
public interface BackListener {
    void onBack();
}
