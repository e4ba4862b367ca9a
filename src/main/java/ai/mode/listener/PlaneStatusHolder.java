/*
 * Drives an attitude indicator with two layouts, chosen by AppContextHolder.columnCount. When the
 * count is 5, a tilt ball and a home-relative position view are shown; otherwise a pitch ball, an
 * angle seek bar and a north view. bindView finds both sets of views and shows the matching
 * layout. updateAttitude feeds each FlightStatus into the layout chosen by the same test, and
 * setViewAngle updates the north view and the seek bar. A click on the container goes through
 * NoDoubleClickListener to the optional BallClickListener.
 */
package ai.mode.listener;

import android.view.View;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.BallProgress;
import com.briritor.app.x8p.widget.DeviceNorthView;
import com.briritor.app.x8p.widget.PlaneAngleSeekBar;
import com.briritor.common.widget.DroneAirportView;
import com.briritor.widget.impl.NoDoubleClickListener;

import app.ack.FlightStatus;
import app.ack.HomeLocation;
import app.callbacks.BaseViewController;
import app.core.AppContextHolder;
import app.core2.DroneHub;
import app.util2.GeoDistance;

public class PlaneStatusHolder extends BaseViewController {
    private BallProgress pitchProgress;
    private PlaneAngleSeekBar angleSeekBar;
    private DeviceNorthView northView;
    private View containerView;
    private BallClickListener ballListener;
    private BallProgress tiltProgress;
    private DroneAirportView airportView;

    public PlaneStatusHolder(View container) {
        super(container);
    }

    @Override
    public void initViews() {
    }

    /**
     * Hiding also zeroes the pitch ball, so old attitude values do not appear when it is shown
     * again.
     */
    public void setPlaneViewVisible(boolean visible) {
        angleSeekBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            pitchProgress.setProgress(0);
            pitchProgress.setAngle(0);
        }
    }

    public void setViewAngle(float degree) {
        northView.setNorthAngle(degree);
        angleSeekBar.setViewAngle(degree);
    }

    public void updateAttitude(FlightStatus droneData) {
        if (AppContextHolder.columnCount != 5) {
            // The plane's orientation comes from the horizontal velocity components; heading is
            // set on its own.
            double angleH = angleSeekBar.calculateAngle(droneData.getVelocityX(), droneData.getVelocityY());
            angleSeekBar.setPlaneOrientation((int) angleH);
            angleSeekBar.setHeadOrientation((int) droneData.getHeading());
            pitchProgress.setAngle(droneData.getRoll());
            pitchProgress.setProgress(droneData.getPitch());
        } else {
            tiltProgress.setAngle(droneData.getRoll());
            tiltProgress.setProgress(droneData.getPitch());
            // Without a home location only the ball and the heading update; the position is left
            // as it was.
            HomeLocation homeLocation = DroneHub.getInstance().getAircraft().getHomeLocation();
            if (homeLocation != null) {
                double angleH = airportView.calculateBearing(homeLocation.getLatitude(),
                        homeLocation.getLongitude(), droneData.getLatitude(), droneData.getLongitude());
                double meter = GeoDistance.distance(homeLocation.getLatitude(), homeLocation.getLongitude(), droneData.getLatitude(), droneData.getLongitude());
                // The bearing is shifted by -90 degrees, so a bearing of 90 is passed as 0. The
                // distance is multiplied by 1000 before it is passed.
                airportView.setAirportPosition(angleH - 90, meter * 1000);
            }
            airportView.setHeadOrientation((int) droneData.getHeading());
        }
    }

    public void setBallListener(BallClickListener ballListener) {
        this.ballListener = ballListener;
    }

    public void setRootVisible(boolean visible) {
        this.containerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void bindView(View container) {
        containerView = container;
        container.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            protected void onNoDoubleClick(View v) {
                // Clicks made before setBallListener is called do nothing.
                if (ballListener != null) ballListener.onBallClick();
            }
        });
        // This is the same columnCount test updateAttitude uses, so the visible layout is the one
        // that gets updated.
        if (AppContextHolder.columnCount == 5) {
            container.findViewById(R.id.layout_phone_ball).setVisibility(View.GONE);
            container.findViewById(R.id.layout_drone_ball).setVisibility(View.VISIBLE);
        } else {
            container.findViewById(R.id.layout_phone_ball).setVisibility(View.VISIBLE);
            container.findViewById(R.id.layout_drone_ball).setVisibility(View.GONE);
        }

        pitchProgress = container.findViewById(R.id.plane_pitching_progress);
        angleSeekBar = (PlaneAngleSeekBar) container.findViewById(R.id.plane_angle_seek_bar);
        northView = container.findViewById(R.id.device_north_view);

        // Views for both layouts are looked up whichever layout is visible, so both exist for the
        // methods above.
        tiltProgress = (BallProgress) container.findViewById(R.id.plane_tilt_angle);
        airportView = (DroneAirportView) container.findViewById(R.id.drone_view);
    }

    public interface BallClickListener {
        void onBallClick();
    }
}
