/*
 * Three separate no-argument events, one callback each, for a listener.
 */
package app.callbacks;

public interface TripleActionCallback {
    void onFirst();
    void onSecond();
    void onThird();
}
