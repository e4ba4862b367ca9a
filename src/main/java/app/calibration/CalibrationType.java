package app.calibration;

/**
 * Which sensor a calibration command is for. The app sends and compares these by ordinal, so the order is the wire value.
 */
public enum CalibrationType {
    CALI_MAG
}
