/*
 * Wraps an AerialPhotoConfirmPanel that attach() builds; updateData() then sets the MidaRoPanel as
 * its listener.
 */
package app.controller;

import android.app.Activity;
import android.view.View;

import app.ai.panel.AerialPhotoConfirmPanel;
import app.midaro.ui.MidaRoPanel;

public class MapController extends BaseController {

    private AerialPhotoConfirmPanel delegate;

    @Override
    public void attach(Activity activity, View view) {
        delegate = new AerialPhotoConfirmPanel(activity, view);
    }

    public void updateData(MidaRoPanel data) {
        // Throws NullPointerException if attach() has not run.
        delegate.setListener(data);
    }

}
