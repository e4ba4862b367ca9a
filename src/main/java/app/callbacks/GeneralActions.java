package app.callbacks;

/**
 * What the general settings page asks of the flight screen: the pages it opens and the changes
 * (parameter reset, units, map engine) the screen must follow.
 */
public interface GeneralActions {
    /** After a parameter reset; mapType is the map type the reset restored. */
    void onParamsReset(int mapType);

    void onUnityChanged(boolean metric);

    void openFrequencyPoint();

    void onMapSwitch(boolean switched);

    void openUpdate();

    void openModify();

    void openLive();

    void openFlightLog();
}
