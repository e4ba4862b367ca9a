package app.ui.panel;

/**
 * A unified callback interface for receiving state events from the drone system.
 */
public interface FlightEventListener {

    /**
     * Called when takeoff begins.
     */
    void onTakeoff();

    /**
     * Called when landing begins.
     */
    void onLand();

    /**
     * Called when the aircraft returns home.
     */
    void onReturnHome();

    /**
     * Called when the armed and flying states change.
     *
     * @param isArmed Indicates whether motors are armed.
     * @param isFlying Indicates whether the aircraft is in a flying state.
     */
    void onStateChanged(boolean isArmed, boolean isFlying);

    /**
     * Provides a level value.
     *
     * @param level Numeric level value.
     */
    void onLevel(int level);

    /**
     * Provides a speed value.
     *
     * @param speed Current speed.
     */
    void onSpeed(int speed);

    /**
     * Provides the active mode.
     *
     * @param modeId Encoded mode identifier.
     */
    void onMode(int modeId);

    /**
     * Called when the aircraft is paused.
     */
    void onPause();

    /**
     * Called to stop.
     */
    void onStop();

    /**
     * Called when the aircraft resumes.
     */
    void onResume();

    /**
     * Provides track information.
     */
    void onTrack(int satellites, long glonass_satellites, int beidou_satellites, int value);
}
