package app.calibration;

/**
 * Step commands of a sensor calibration. The app sends and compares these by ordinal, so the order is the wire value.
 */
public enum CalibrationCommand {
    CALI_CMD_START,
    CALI_CMD_NEXT_STEP,
    CALI_CMD_ALL_DONE,
    CALI_CMD_QUIT
}
