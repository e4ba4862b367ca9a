package app.ui.panel;

/**
 * What the general settings page asks of the flight screen: open the pages it leads to and apply
 * the map and unit choices made on it.
 */
public interface SettingsController {

    void openFrequency();

    void openDebugParams();

    /** Puts the map source back to the given map type (the page's reset). */
    void resetOption(int mapType);

    void setUnityEnabled(boolean metric);

    void setGaodeMap(boolean gaode);

    void openUpdate();

    void openModify();

    void openLive();

    void openFlightLog();
}
