/*
 * Base class that does nothing for three callbacks. Subclasses must still implement onDestroyView,
 * which it leaves abstract.
 */
package app.lifecycle;

public abstract class  LifecycleAdapter implements LifecycleListener {
    @Override
    public void onDestroy() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
