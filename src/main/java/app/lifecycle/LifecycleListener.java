/*
 * The callbacks that LifecycleFragment forwards after each matching fragment lifecycle step.
 */
package app.lifecycle;

public interface LifecycleListener {
    void onDestroy();
    void onDestroyView();
    void onStart();
    void onStop();
}
