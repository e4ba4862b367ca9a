package app.signal;

/** Strength of the aircraft radio link. */
public enum FcConnectionState {
    IDEL,
    NOSIGNAL,
    LOW,
    MIDDLE,
    STRONG
}
