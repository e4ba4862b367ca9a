package app.callbacks;

/**
 * Taps on the top status bar and its status icons, each opening a settings page of the flight
 * screen (or leaving it).
 */
public interface FlightState {
    void onRcSettings();

    void onFcSettings();

    void onStopLive();

    void onFlightSettings();

    void onExit();

    void onGimbalSettings();

    void onBatterySettings();

    void onSafetySettings();

    void onCalibration();

    void onDroneState();

    void onChannelSettings();
}
