package app.ui.panel;

/**
 * ToggleCallback
 * --------------
 * What the firmware version page reports to its host: the upgrade button was tapped, or the page
 * was left with its back button.
 */
public interface ToggleCallback {

    /**
     * Called when the upgrade button is tapped.
     */
    void onUpgrade();

    /**
     * Called after the page has closed itself with its back button.
     */
    void onBack();
}
