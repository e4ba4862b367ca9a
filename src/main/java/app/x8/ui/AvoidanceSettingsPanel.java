/*
 * Wraps an obstacle-avoidance settings widget in a panel. bindView creates the widget and forwards
 * its callback to an optional ActionListener. onHide detaches the widget from rootView and
 * onDestroy attaches it again, and connection changes switch its settings on or off.
 */
package app.x8.ui;

import android.view.View;
import android.view.ViewGroup;

import app.callbacks.ViewGroupPanel;

import com.briritor.app.x8p.widget.AvoidanceObstaclesSettingsView;

public class AvoidanceSettingsPanel extends ViewGroupPanel {

    private AvoidanceObstaclesSettingsView settingsView;
    private ActionListener listener;

    /**
     * Last connection state applied to the widget. It starts false, so a first "disconnected"
     * report while visible changes nothing.
     */
    private boolean wasConnected;
    private boolean ready = false;


    public AvoidanceSettingsPanel(View view) {
        super(view);
    }


    @Override
    public void onHide() {
        visible = false;
        // The parent check makes a second call do nothing more once the widget is detached.
        if (rootView != null && settingsView.getParent() != null) {
            ViewGroup parent = (ViewGroup) rootView;
            parent.removeView(settingsView);
        }
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // Reports that arrive while hidden are dropped, not stored. The next visible report is
        // compared with the state from before hiding.
        if (this.visible) {
            if (connected != wasConnected) {
                wasConnected = connected;
                setSettingsEnabled(connected);
            }
        }

    }

    @Override
    public void onDestroy() {
        visible = true;
        // Attaches only when the widget has no parent, so it is never added twice.
        if (rootView != null && settingsView.getParent() == null) {
            ViewGroup parent = (ViewGroup) rootView;
            parent.addView(settingsView);
        }
    }

    @Override
    public void initViews() {
    }


    @Override
    public void bindView(View view) {
        settingsView = new AvoidanceObstaclesSettingsView(view.getContext());
        ((ViewGroup) view).addView(settingsView);
        settingsView.setListener(() -> notifyListener());
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onAction();
        }
    }


    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setSettingsEnabled(boolean enable) {
        if (settingsView != null) {
            settingsView.setEnable(enable);
        }
    }


    public interface ActionListener {
        void onAction();
    }
}
