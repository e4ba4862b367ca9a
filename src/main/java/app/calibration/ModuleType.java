package app.calibration;

/**
 * Aircraft module a calibration status query is for. The app sends and compares these by ordinal, so the order is the wire value.
 */
public enum ModuleType {
    MAGM
}
