/*
 * Shows or hides the accurate-landing tip and owns a full-size track overlay, which the
 * constructor adds to the parent view. setTrackListener passes rectangle data to that overlay.
 * setTipVisible chooses one of three outcomes: hide the tip, hide it and clear the overlay when
 * the status flags report a timeout, or show one of two texts depending on whether the aircraft
 * reports accurate landing as ready.
 */
package app.ai.panel2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.AccurateLandingTrackView;
import com.briritor.app.x8d.widget.X8AiTipWithCloseView;

import app.ack.AckVcSetRectF;
import app.ack.StatusFlagsAck;
import app.core2.DroneHub;

public class AccurateLandingTipController {
  private X8AiTipWithCloseView tipView;
  private View parentView;
  private final AccurateLandingTrackView landingTrackView;

  public AccurateLandingTipController(View view) {
    this.parentView = view;
    tipView = (X8AiTipWithCloseView) view.findViewById(R.id.x8h_accurateLanding_tip_close_view);
    landingTrackView = new AccurateLandingTrackView(view.getContext());
    // The track overlay covers the whole parent. The parent view must be a
    // ViewGroup or the cast below throws.
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
    ((ViewGroup) view).addView(landingTrackView, lp);
  }

  public void setTrackListener(AckVcSetRectF ack) {
    landingTrackView.setLandingInfo(ack);
  }

  public void setTipVisible(boolean visible) {
    if (!visible) {
      tipView.setVisibility(View.GONE);
      tipView.setClose(false);
    } else if (StatusFlagsAck.isTimedOut()) {
      tipView.setVisibility(View.GONE);
      tipView.setClose(false);
      setTrackListener(null);
    } else if (!tipView.isClose()) {
      if (DroneHub.getInstance().getAircraft().isAccurateLandingReady()) {
        tipView.setTipText(parentView.getContext().getString(R.string.x8_accurate_check_obj1));
        // The close button is offered only while landing is ready; the not-ready tip cannot be
        // dismissed.
        tipView.getvClose().setVisibility(View.VISIBLE);
      } else {
        tipView.setTipText(parentView.getContext().getString(R.string.x8_accurate_check_obj0));
        tipView.getvClose().setVisibility(View.GONE);
      }
      tipView.setVisibility(View.VISIBLE);
    }
  }
}
