/*
 * Four separate no-argument events, one callback each, for a listener.
 */
package app.callbacks;

public interface QuadActionCallback {
    void onFirst();

    void onSecond();

    void onThird();

    void onFourth();
}
