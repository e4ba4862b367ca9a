package app.ui.panel;

/**
 * The fixed-wing flight panel's start, completion and stop.
 */
public interface FixedWingListener {

    void onComplete(boolean isSuccess);

    void onStart();

    void onStop();
}
