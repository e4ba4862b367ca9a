package pose;

import android.app.Activity;
import android.view.View;

import com.briritor.app.x8p.R;

import app.ack.AutoFcHeart;
import app.ack.AutoFcSignalState;
import app.callbacks.FlightState;

/**
 * The flight screen's attitude ball (pose_ball_container): shown while the aircraft is airborne,
 * its north arrow only with a GPS fix, and a tap on it opens the drone-state page through the
 * screen's FlightState callbacks.
 */
public class BallPoseHelper {
    private final View container;
    private final View northView;
    private FlightState flightState;
    private volatile Activity activity;

    public BallPoseHelper(View rootView) {
        container = rootView.findViewById(R.id.pose_ball_container);
        northView = rootView.findViewById(R.id.device_north_view);
    }

    public void init(Activity activity) {
        this.activity = activity;
        if (container != null) {
            container.setOnClickListener(v -> {
                if (flightState != null) {
                    flightState.onDroneState();
                }
            });
        }
    }

    public void updateFlightState(FlightState flightState) {
        this.flightState = flightState;
    }

    /** Telemetry arrives on the link's thread; views change on the screen's. */
    public void updateSignalState(AutoFcSignalState state) {
        Activity current = activity;
        if (northView != null && state != null && current != null) {
            int visibility = state.getSatelliteNumber() > 0 ? View.VISIBLE : View.INVISIBLE;
            current.runOnUiThread(() -> northView.setVisibility(visibility));
        }
    }

    public void updateHeart(AutoFcHeart heart) {
        Activity current = activity;
        if (container != null && heart != null && current != null) {
            int visibility = heart.isFlightPhaseFlying() ? View.VISIBLE : View.GONE;
            current.runOnUiThread(() -> container.setVisibility(visibility));
        }
    }

    public void release() {
        if (container != null) {
            container.setOnClickListener(null);
        }
        flightState = null;
        activity = null;
    }
}
