/*
 * Forwards the MidaRoPanel to a SarConfirmPanel; attach() builds that panel, so it must run before
 * updateData().
 */
package app.controller;

import android.app.Activity;
import android.view.View;

import app.ai.panel.SarConfirmPanel;
import app.midaro.ui.MidaRoPanel;

public class AlertController extends BaseController {


    private SarConfirmPanel delegate;

    @Override
    public void attach(Activity activity, View view) {
        delegate = new SarConfirmPanel(activity, view);
    }


    public void updateData(MidaRoPanel data) {
        // Throws NullPointerException if attach() has not yet created the delegate.
        delegate.setListener(data);
    }

}
