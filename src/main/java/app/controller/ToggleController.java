/*
 * Wraps a ScrewConfirmPanel that attach() builds; updateData() then sets the MidaRoPanel as its
 * listener.
 */
package app.controller;

import android.app.Activity;
import android.view.View;

import app.ai.panel.ScrewConfirmPanel;
import app.midaro.ui.MidaRoPanel;

public class ToggleController extends BaseController {


    private ScrewConfirmPanel delegate;

    @Override
    public void attach(Activity activity, View view) {
        delegate = new ScrewConfirmPanel(activity, view);
    }

    public void updateData(MidaRoPanel data) {
        // Throws NullPointerException if attach() was not called first.
        delegate.setListener(data);
    }

}
