/*
 * A single callback that delivers an integer value through onTick.
 */
package app.listener2;

public interface IndexListener {
    void onTick(int s);
}
