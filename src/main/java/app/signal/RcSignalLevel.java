package app.signal;

/** Signal strength shown by the status bar. */
public enum RcSignalLevel {
    IDEL,
    LOW,
    MIDDLE,
    STRONG
}
