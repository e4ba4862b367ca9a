package app.calibration;

/**
 * Status the aircraft reports for the running calibration step. The app sends and compares these by ordinal, so the order is the wire value.
 */
public enum CalibrationStatusCode {
    CALI_STA_SAMPLE_DONE,
    CALI_STA_DONE,
    CALI_STA_ERR
}
