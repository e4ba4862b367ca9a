package app.ui.panel;

/**
 * Clicks on the flight screen's top bar: the settings and back buttons, the drone-state label
 * and the status icons (remote controller, compass/GPS, gimbal, battery, IMU, flight-controller
 * mode, channel), plus the live-stop request. The flight screen opens the matching tool-panel
 * page for each.
 */
public interface MainTopBarListener {
    void onRcClick();

    void onSettingClick();

    void onStopLive();

    void onCompassClick();

    void onBackClick();

    void onGimbalClick();

    void onBatteryClick();

    void onImuClick();

    void onFcAdvancedClick();

    void onStateClick();

    void onChannelClick();
}
