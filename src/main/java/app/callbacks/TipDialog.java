package app.callbacks;

/**
 * Handle the flight screen gives the map options panel; the panel keeps it and calls nothing on it.
 */
public interface TipDialog {
}
