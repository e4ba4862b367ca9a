/*
 * Four distinct no-argument notifications, named one to four, for a listener.
 */
package app.callbacks;

public interface QuadCallback {
    void onOne();

    void onTwo();

    void onThree();

    void onFour();
}
