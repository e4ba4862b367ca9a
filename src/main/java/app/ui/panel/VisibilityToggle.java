package app.ui.panel;

/**
 * VisibilityToggle
 * ----------------
 * Provides callbacks for visibility state changes.
 */
public interface VisibilityToggle {

    /**
     * Called when the component becomes visible.
     */
    void onStart();

    /**
     * Called when the visibility state changes.
     */
    void setSelected(boolean visible);

    /**
     * Called when the component becomes hidden.
     */
    void onStop();
}
