/*
 * Listener for busy and idle events and for two independent boolean flags.
 */
package app.callbacks;

public interface QuadStateCallback {
    void onBusy();

    void onFirstFlag(boolean flag);

    void onSecondFlag(boolean flag);

    void onIdle();
}
