/*
 * Wraps an AiGravitationConfirmPanel created in attach(), and passes it a MidaRoPanel listener and
 * the two enable flags.
 */
package app.controller;

import android.app.Activity;
import android.view.View;

import app.ai.panel.AiGravitationConfirmPanel;

public class RecordController extends BaseController {

    private AiGravitationConfirmPanel delegate;

    @Override
    public void attach(Activity activity, View view) {
        delegate = new AiGravitationConfirmPanel(activity, view);
    }

    public void updateData(app.midaro.ui.MidaRoPanel listener) {
        delegate.setListener(listener);
    }

    public void applyFlags(boolean missionsEnabled, boolean stateChanged) {
        // Both flags go unchanged to setConfirmEnabled(); attach() must have created the panel.
        delegate.setConfirmEnabled(missionsEnabled, stateChanged);
    }


}
