/*
 * Three distinct no-argument actions, one callback each, for a listener.
 */
package app.callbacks;

public interface TripleCallback {
    void onFirstAction();
    void onSecondAction();
    void onThirdAction();
}
