package callbacks;

/**
 * The x8d flight screen's tool callbacks: the top bar (settings, back, drone state, live stop),
 * its status icons and the map/video controls open the tool panel's pages through them.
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
