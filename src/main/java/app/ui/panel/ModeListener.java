package app.ui.panel;

import app.ack.AckCameraCurrentParameters;

/**
 * Callback interface for receiving mode, level, progress and state updates.
 */
public interface ModeListener {

    /**
     * Called when the currently selected mode changes.
     *
     * @param newMode the newly selected mode identifier
     */
    void onModeChanged(int newMode);

    /**
     * Called when a numeric level or level index changes.
     *
     * @param level the updated level value
     */
    void onLevelChanged(int level);

    /**
     * Called to report progress of an ongoing operation.
     *
     * @param percent progress value
     */
    void onProgress(int percent);

    /**
     * Called when the current parameter state changes.
     *
     * @param state object containing the updated parameter values
     */
    void onStateChanged(AckCameraCurrentParameters state);

    /**
     * Called to reset the component state.
     */
    void onReset();

    /**
     * Called when a switch or toggle state changes.
     *
     * @param enabled true if the state is active, false otherwise
     */
    void onSwitch(boolean enabled);

    /**
     * Called when a selection index changes within the component.
     *
     * @param index the selected index position
     */
    void onIndexChanged(int index);

    /**
     * Status or informational message update.
     *
     * @param message textual status or feedback message
     */
    void onMessage(String message);
}
