package app.core2;

/**
 * The app-side flags the x8d screen keeps in the hub: the two flags the error listeners report
 * (onEnable/onDisable, which the x8p screen stores on the aircraft as its enable/disable flags),
 * and whether the video view takes gestures (only while the aircraft is connected).
 */
public class AppState {
    private volatile boolean aiType;
    private volatile boolean tabOff;

    public boolean isFpvReady() {
        return DroneHub.getInstance().getAircraft().isConnected();
    }

    public void setAiType(boolean aiType) {
        this.aiType = aiType;
    }

    public void setTabOff(boolean tabOff) {
        this.tabOff = tabOff;
    }

    /** The aircraft asks for a settings (no-fly-zone) sync: the enable flag. */
    public boolean needsSettingsSync() {
        return aiType;
    }

    /** The aircraft reports the sync done: the disable flag. */
    public boolean isSettingsReset() {
        return tabOff;
    }
}
