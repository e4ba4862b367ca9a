/*
 * Copies three flags from the DroneHub singleton once, at construction: device enabled, relay
 * connected and sensor presence. Nothing in this class updates them later, and unlike
 * BaseViewController, the getter results are not null-checked here.
 */
package app.callbacks;

import android.app.Activity;
import android.view.View;

import app.core2.DroneHub;

public class MediaListener {
    protected boolean deviceEnabled;
    protected boolean relayConnected;
    protected boolean settingsReady;

    public MediaListener(Activity activity, View rootView) {
        deviceEnabled = DroneHub.getInstance().getAircraft().isDeviceEnabled();
        relayConnected = DroneHub.getInstance().getAircraft().isRelayConnected();
        settingsReady = DroneHub.getInstance().getSettingsState().hasSensor();
    }

}
