/*
 * The same three callbacks as StartStopCallback, declared as a separate, unrelated type.
 */
package app.callbacks;

public interface StartStopCallback2 {
    void onStart();

    void onEnable(boolean enabled);

    void onStop();
}
