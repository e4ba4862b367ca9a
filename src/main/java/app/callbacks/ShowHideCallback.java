/*
 * Listener for show and hide events and for a visibility change given as a boolean.
 */
package app.callbacks;

public interface ShowHideCallback {
    void onShow();

    void onChanged(boolean visible);

    void onHide();
}
