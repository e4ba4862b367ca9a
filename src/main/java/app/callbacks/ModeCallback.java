package app.callbacks;

/**
 * The pages the flight-controller settings tab opens, one call each, with no arguments.
 */
public interface ModeCallback {
    void openCompassCalibration();
    void openRockerExpSetting();
    void openRockerSensitivitySetting();
    void openAvoidanceSetting();
}
