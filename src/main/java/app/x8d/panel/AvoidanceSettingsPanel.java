/*
 * Wraps an obstacle-avoidance settings view in a toggleable panel. bindView creates the view, adds
 * it under the root and routes its change events to a SettingsListener. onResume and onStop attach
 * or detach the view and set readyFlag. onRelayChanged returns early unless readyFlag is set, so
 * connection changes enable or disable the view only while it is true.
 */
package app.x8d.panel;

import android.view.View;
import android.view.ViewGroup;

import app.ui.panel.ToggleablePanel;

import com.briritor.app.x8d.widget.AvoidanceObstaclesSettingsView;

public class AvoidanceSettingsPanel extends ToggleablePanel {

    public interface SettingsListener {
        void onSettingsChanged();
    }

    private AvoidanceObstaclesSettingsView obstacleView;
    private SettingsListener listener;

    private boolean attached = false;
    private boolean wasConnected;

    public AvoidanceSettingsPanel(View root) {
        super(root);
    }

    // Forwards events from the settings view to the listener
    private void notifyListener() {
        if (listener != null) listener.onSettingsChanged();
    }

    @Override
    public void bindView(View root) {
        obstacleView = new AvoidanceObstaclesSettingsView(root.getContext());
        ((ViewGroup) root).addView(obstacleView);
        // Through this method reference the view's events reach whatever listener setListener
        // installs later; until one is set, notifyListener drops them.
        obstacleView.setListener(this::notifyListener);
    }

    @Override
    public void initViews() {
    }

    @Override
    public void onRelayChanged(boolean connected) {
        if (!readyFlag) {
            return;
        }
        if (connected == wasConnected) return;
        // wasConnected starts false, so the first connected=true after construction enables the view,
        // while a first false does nothing.
        wasConnected = connected;
        applyEnabled(connected);
    }

    @Override
    public void onResume() {
        readyFlag = true;
        // The parent check keeps a repeated onResume from adding the view a second time, which
        // ViewGroup.addView rejects with an exception for a child that already has a parent.
        if (rootView != null && obstacleView.getParent() == null) {
            ((ViewGroup) rootView).addView(obstacleView);
        }
    }

    @Override
    public void onStop() {
        readyFlag = false;
        if (rootView != null && obstacleView.getParent() != null) {
            ((ViewGroup) rootView).removeView(obstacleView);
        }
    }

    public void setListener(SettingsListener listener) {
        this.listener = listener;
    }

    public void applyEnabled(boolean enabled) {
        // Guards calls made before bindView has created the view.
        if (obstacleView != null) {
            obstacleView.setEnable(enabled);
        }
    }
}
