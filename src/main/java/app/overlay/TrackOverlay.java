/*
 * Wraps a point confirm view built in attach; setFlags passes both flags to its confirm-enabled
 * setter and bindListener gives it the panel listener, each requiring attach beforehand.
 */
package app.overlay;

import android.app.Activity;
import android.view.View;

import ai.mode.listener.AiPanelListener;
import ai.mode.panel.AiPointConfirmView;

public class TrackOverlay extends BaseOverlay {
    private AiPointConfirmView delegate;

    @Override
    public void attach(Activity activity, View hostView) {
        delegate = new AiPointConfirmView(activity, hostView);
    }

    public void setFlags(boolean flag1, boolean flag2) {
        delegate.setConfirmEnabled(flag1, flag2);
    }

    public void bindListener(AiPanelListener listener) {
        delegate.setListener(listener);
    }
}
