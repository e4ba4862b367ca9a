/*
 * Wraps a TtipodConfirmPanel that attach() builds; updateData() then sets the MidaRoPanel as its
 * listener.
 */
package app.controller;

import android.app.Activity;
import android.view.View;

import app.ai.panel.TtipodConfirmPanel;
import app.midaro.ui.MidaRoPanel;

public class LabelController extends BaseController {

    private TtipodConfirmPanel delegate;

    @Override
    public void attach(Activity activity, View view) {
        delegate = new TtipodConfirmPanel(activity, view);
    }

    public void updateData(MidaRoPanel data) {
        // Throws NullPointerException if attach() was not called first.
        delegate.setListener(data);
    }


}
