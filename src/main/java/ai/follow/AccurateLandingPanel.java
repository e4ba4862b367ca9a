/*
 * Shows precise-landing feedback over a root view: a full-size track view that draws the landing
 * target box, and a tip with a close button. The constructor adds the track view to the root.
 * onRelayChanged drives the tip from the status-flag timeout and from whether the aircraft reports
 * a landing target, and shows the focus-mode toast once per stretch. setTrackTarget hands a box to
 * the track view.
 */
package ai.follow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.ack.AckVcSetRectF;
import app.ack.StatusFlagsAck;
import app.core2.DroneHub;
import app.ui.panel.BasePanel;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.AccurateLandingTrackView;
import com.briritor.app.x8d.widget.X8AiTipWithCloseView;
import com.briritor.widget.X8ToastUtil;

public class AccurateLandingPanel extends BasePanel {
    /**
     * Created in the constructor and added to the root there, so it exists for the panel's whole
     * life; setTrackTarget(null) clears its box.
     */
    private final AccurateLandingTrackView trackView;
    private View rootView11;
    private X8AiTipWithCloseView closeTipView;
    /**
     * Set by the first active, non-timed-out relay update. Only the timeout branch clears it, so
     * an inactive relay does not re-arm the toast.
     */
    private boolean focusToastShown;

    public AccurateLandingPanel(View root) {
        super(root);
        rootView11 = root;
        closeTipView = root.findViewById(R.id.x8h_accurateLanding_tip_close_view);
        trackView = new AccurateLandingTrackView(root.getContext());
        // The root must be a ViewGroup, or the cast below throws.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ((ViewGroup) root).addView(trackView, layoutParams);
    }

    @Override public void initViews() {}

    @Override
    public void onRelayChanged(boolean active) {
        if (!active) {
            closeTipView.setVisibility(View.GONE);
            closeTipView.setClose(false);
            return;
        }
        // Landing over (no status flags for 1 s) clears the track box and re-arms the one-time
        // focus-mode toast for the next stretch.
        if (StatusFlagsAck.isTimedOut()) {
            closeTipView.setVisibility(View.GONE);
            closeTipView.setClose(false);
            setTrackTarget(null);
            focusToastShown = false;
        } else {
            // Once the user has closed the tip, its text and visibility are left alone until
            // setClose(false) runs on an inactive relay or a timeout.
            if (!closeTipView.isClose()) {
                boolean targetFound = DroneHub.getInstance().getAircraft().hasLandingTarget();
                // The close button shows only when a target is reported, so the "no target" tip
                // cannot be dismissed.
                if (targetFound) {
                    closeTipView.setTipText(rootView11.getContext().getString(R.string.x8_accurate_check_obj1));
                    closeTipView.getvClose().setVisibility(View.VISIBLE);
                } else {
                    closeTipView.setTipText(rootView11.getContext().getString(R.string.x8_accurate_check_obj0));
                    closeTipView.getvClose().setVisibility(View.GONE);
                }
                closeTipView.setVisibility(View.VISIBLE);
            }
            if (!focusToastShown) {
                focusToastShown = true;
                X8ToastUtil.showToast(context, R.string.x8d_not_support_focus_mode, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override public void bindView(View view) { }

    /**
     * Pass null to clear the drawn box, as the timeout branch of onRelayChanged does.
     */
    public void setTrackTarget(AckVcSetRectF target) {
        trackView.setLandingInfo(target);
    }
}
