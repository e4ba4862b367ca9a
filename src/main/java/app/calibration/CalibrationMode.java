package app.calibration;

/**
 * How a calibration is run. The app sends and compares these by ordinal, so the order is the wire value.
 */
public enum CalibrationMode {
    CALI_MODE_MANUALLY
}
