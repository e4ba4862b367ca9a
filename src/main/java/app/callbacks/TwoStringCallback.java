/*
 * Two separate callbacks, each carrying one text string, for a listener.
 */
package app.callbacks;

public interface TwoStringCallback {
    void onFirst(String text);
    void onSecond(String text);
}
