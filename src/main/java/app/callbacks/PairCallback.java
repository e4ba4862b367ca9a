package app.callbacks;

/**
 * Pairing outcome, with result text and a success flag, or cancellation.
 */
public interface PairCallback {
    void onPairResult(String result, boolean success);
    void onPairCancel();

    /** The flight started (the flight-state page went running); nothing by default. */
    default void onPairStart() {
    }
}
