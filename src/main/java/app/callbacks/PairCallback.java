package app.callbacks;

/**
 * Pairing outcome, with result text and a success flag, or cancellation.
 */
public interface PairCallback {
    void onPairResult(String result, boolean success);
    void onPairCancel();

    /** The flight the page runs has started; the page itself shows it. */
    default void onPairStart() {
    }
}
