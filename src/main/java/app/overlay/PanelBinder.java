/*
 * Wraps an aerial-photo confirm view that attach creates; bindListener sets the view's listener
 * and needs attach to have been called first.
 */
package app.overlay;

import android.app.Activity;
import android.view.View;

import ai.mode.listener.AiPanelListener;
import ai.mode.panel.AerialPhotoConfirmView;

public class PanelBinder extends BaseOverlay {
    private AerialPhotoConfirmView delegate;

    @Override
    public void attach(Activity activity, View hostView) {
        delegate = new AerialPhotoConfirmView(activity, hostView);
    }

    public void bindListener(AiPanelListener listener) {
        delegate.setListener(listener);
    }
}
