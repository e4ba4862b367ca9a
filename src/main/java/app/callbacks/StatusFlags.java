package app.callbacks;

import android.app.Activity;
import android.view.View;

import app.core2.DroneHub;

/**
 * Base of the x8p confirm pages that need the drone's state when they are built. The flags are
 * read once in the constructor and not refreshed.
 */
public class StatusFlags {
    /** Whether GPS is enabled on the aircraft. */
    protected boolean isAvailable;
    /** Whether the compass is enabled. */
    protected boolean isRecording;
    /** Whether the device is connected. */
    protected boolean isConnected;

    public StatusFlags(Activity activity, View contentView) {
        this.isAvailable = DroneHub.getInstance().getAircraft().isGpsEnabled();
        this.isRecording = DroneHub.getInstance().getAircraft().isCompassEnabled();
        this.isConnected = DroneHub.getInstance().getSettingsState().isDeviceConnected();
    }
}
