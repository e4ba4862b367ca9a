/*
 * Snapshots the GPS, compass and device-connection flags from DroneHub once, when constructed.
 */
package app.ui.panel;

import android.app.Activity;
import android.view.View;

import app.core2.DroneHub;

public class SettingsPanel {
    protected boolean isGpsEnabled;
    protected boolean isCompassEnabled;
    protected boolean isDeviceConnected;

    /**
     * DroneHub must already hold an aircraft and a settings state, because both are read here
     * without null checks.
     */
    public SettingsPanel(Activity activity, View contentView) {
        this.isGpsEnabled = DroneHub.getInstance().getAircraft().isGpsEnabled();
        this.isCompassEnabled = DroneHub.getInstance().getAircraft().isCompassEnabled();
        this.isDeviceConnected = DroneHub.getInstance().getSettingsState().isDeviceConnected();
    }
}
