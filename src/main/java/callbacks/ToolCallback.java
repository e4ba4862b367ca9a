package callbacks;

/**
 * Taps on the flight screen's top status icons (battery, GPS, signals, mode, avoidance) and its
 * tool entries: each opens its page of the tool panel.
 */
public interface ToolCallback {
    void onRcClick();

    void onFcClick();

    void onStopLive();

    void onCompassClick();

    void onExit();

    void onGimbalClick();

    void onBatteryClick();

    void onImuClick();

    void onFcAdvancedClick();

    void onDroneStateClick();

    void onChannelClick();
}
