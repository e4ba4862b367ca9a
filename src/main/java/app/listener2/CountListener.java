/*
 * Receives an integer count through onCount and a reset signal through onReset.
 */
package app.listener2;

public interface CountListener {
    void onCount(int s);

    void onReset();
}
