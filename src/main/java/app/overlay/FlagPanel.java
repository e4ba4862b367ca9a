/*
 * Wraps a fixed-wing confirm view that attach builds; setFlags forwards both flags to its
 * confirm-enabled update and bindListener sets its listener, both needing attach first, while
 * onEvent accepts a flight status and does nothing with it.
 */
package app.overlay;

import android.app.Activity;
import android.view.View;

import ai.mode.listener.AiPanelListener;
import ai.mode.panel.FixedWingConfirmView;
import app.ack.FlightStatus;

public class FlagPanel extends BaseOverlay {
    private FixedWingConfirmView delegate;

    @Override
    public void attach(Activity activity, View hostView) {
        delegate = new FixedWingConfirmView(activity, hostView);
    }

    public void setFlags(boolean flag1, boolean flag2) {
        delegate.updateConfirmEnabled(flag1, flag2);
    }

    public void bindListener(AiPanelListener listener) {
        delegate.setListener(listener);
    }

    public void onEvent(FlightStatus event) {
    }
}
