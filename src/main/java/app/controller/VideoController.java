package app.controller;

import android.app.Activity;
import android.view.View;

import app.ai.panel.AutoPhotoConfirmPanel;
import app.midaro.ui.MidaRoPanel;

public class VideoController extends BaseController {
    private AutoPhotoConfirmPanel delegate;

    @Override
    public void attach(Activity activity, View view) {
        delegate = new AutoPhotoConfirmPanel(activity, view);
    }

    /**
     * Both flags reach the panel unchanged and in the same order; attach() must run first.
     */
    public void applyFlags(boolean z, boolean z2) {
        delegate.setConfirmEnabled(z, z2);
    }

    public void updateData(MidaRoPanel data) {
        delegate.setListener(data);
    }

}
