package app.controller;

import android.app.Activity;
import android.view.View;

import app.ai.panel.AiGravitationConfirmPanel;

/**
 * This controller only forwards flags; it has no updateData() like the other confirm controllers.
 */
public class RecordController extends BaseController {

    private AiGravitationConfirmPanel delegate;

    @Override
    public void attach(Activity activity, View view) {
        delegate = new AiGravitationConfirmPanel(activity, view);
    }

    public void applyFlags(boolean z, boolean z2) {
        delegate.setConfirmEnabled(z, z2);
    }


}
