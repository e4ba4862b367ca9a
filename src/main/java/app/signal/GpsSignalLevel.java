package app.signal;

/** Signal strength shown by the status bar. */
public enum GpsSignalLevel {
    IDEL,
    LOW,
    MIDDLE,
    STRONG
}
