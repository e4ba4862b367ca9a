/*
 * Fragment that passes its onDestroyView, onDestroy, onStart and onStop to one optional listener,
 * always after the framework's own handling.
 */
package app.lifecycle;

import android.app.Fragment;

import app.util2.AppLog;

public class LifecycleFragment extends Fragment {

    /**
     * Null until setListener is called. While null, the callbacks only log or do nothing.
     */
    LifecycleListener listener;

    /**
     * Replaces any earlier listener, so only one receives callbacks.
     */
    public void setListener(LifecycleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listener != null)
            listener.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.debug("LifecycleFragment", "onDestroy: ");
        if (listener != null)
            listener.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLog.debug("LifecycleFragment", "onStart: ");
        if (listener != null)
            listener.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (listener != null)
            listener.onStop();
    }
}
