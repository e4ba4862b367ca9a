/*
 * Panel base whose showing clears the shared static MapConfigurator.configReady flag and whose
 * hiding sets it back to true, after the parent toggles panelView.
 */
package app.callbacks;

import android.view.View;

import app.mapconfig.MapConfigurator;

public abstract class BrakeStopDialog extends BaseViewController {
    public BrakeStopDialog(View rootView) {
        super(rootView);
    }

    @Override
    public void onHide() {
        super.onHide();
        MapConfigurator.configReady = true;
    }

    @Override
    public void onShow() {
        super.onShow();
        MapConfigurator.configReady = false;
    }

}
