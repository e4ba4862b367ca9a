/*
 * Shows the aircraft's attitude in one of two layouts, chosen by whether
 * AppContextHolder.columnCount equals 5. With 5 it uses a tilt ball and a home-position view;
 * otherwise it uses a pitch ball and a plane angle seek bar. bindView must run before the other
 * methods, because it looks up every widget. updateAttitude repeats the same columnCount test, so
 * it only writes to the widgets in the visible layout. Clicks on the root view go to an optional
 * listener.
 */
package app.midaro.ui;

import android.view.View;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.BallProgress;
import com.briritor.app.x8d.widget.DeviceNorthView;
import com.briritor.app.x8d.widget.PlaneAngleSeekBar;
import com.briritor.common.widget.DroneAirportView;
import com.briritor.widget.impl.NoDoubleClickListener;

import app.ui.panel.BasePanel;

import app.ack.FlightStatus;
import app.ack.HomeLocation;

import app.core2.DroneHub;

import app.core.AppContextHolder;

import app.util2.GeoDistance;

public class AttitudePanel extends BasePanel {
    private BallProgress pitchProgress;
    private PlaneAngleSeekBar angleSeekBar;
    private DeviceNorthView northView;
    private OnAttitudeClickListener clickListener;
    private BallProgress tiltProgress;
    private DroneAirportView airportView;

    private View rootLayout;

    public AttitudePanel(View view) {
        super(view);
    }

    @Override
    public void initViews() {
    }

    public void setPlaneVisible(boolean isVisible) {
        angleSeekBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        //若改为不可见，则俯仰角显示刷新为0
        if (!isVisible) {
            pitchProgress.setProgress(0.0f);
            pitchProgress.setAngle(0.0f);
        }
    }

    /**
     * The same angle feeds both the north view and the seek bar, so the two widgets rotate
     * together.
     */
    public void setNorthAngle(float angle) {
        northView.setNorthAngle(angle);
        angleSeekBar.setViewAngle(angle);
    }

    public void updateAttitude(FlightStatus status) {

        // This test must match the one in bindView; otherwise the updates land on widgets whose
        // layout is hidden.
        if (AppContextHolder.columnCount != 5) {
            //更新PlaneAngleSeekBar
            double realAngle = angleSeekBar.calculatePlaneAngle(status.getOrientationX(), status.getOrientationY());
            // The computed angle and the heading are truncated to int, so 45.9 becomes 45.
            angleSeekBar.setPlaneOrientation((int) realAngle);
            angleSeekBar.setHeadOrientation((int) status.getHeading());

            //更新BallProgress
            pitchProgress.setAngle(status.getRoll());
            pitchProgress.setProgress(status.getPitch());
        } else {
            //更新BallProgress
            tiltProgress.setAngle(status.getRoll());
            tiltProgress.setProgress(status.getPitch());

            //更新DroneAirportView
            HomeLocation homeLocation = DroneHub.getInstance().getAircraft().getHomeLocation();

            if (homeLocation != null) {
                double bearing = airportView.calculateBearing(homeLocation.getLatitude(), homeLocation.getLongitude(),
                        status.getLatitude(), status.getLongitude());

                double distanceMeters = GeoDistance
                        .distance(homeLocation.getLatitude(), homeLocation.getLongitude(), status.getLatitude(), status.getLongitude());

                // The bearing is shifted by -90 before it is passed on; for example, a bearing of
                // 90 becomes a map angle of 0.
                double mapAngle = bearing - 90;
                // The GeoDistance result is scaled by 1000 before it is passed on; for example,
                // 1.5 becomes 1500.
                airportView.setAirportPosition(mapAngle, distanceMeters * 1000);
            }
            airportView.setHeadOrientation((int) status.getHeading());
        }
    }

    public void setClickListener(OnAttitudeClickListener listener) {
        this.clickListener = listener;
    }

    public void setRootVisible(boolean isVisible) {
        rootLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void bindView(View view) {
        this.rootLayout = view;

        // Clicks within 500 of the previous one are dropped, so the listener runs once per burst
        // of taps; a null listener simply ignores the click.
        view.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            protected void onNoDoubleClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick();
                }
            }
        });

        // Exactly one ball layout is visible: the drone ball when columnCount is 5, the phone ball
        // otherwise.
        if (AppContextHolder.columnCount == 5) {
            view.findViewById(R.id.layout_phone_ball).setVisibility(View.GONE);
            view.findViewById(R.id.layout_drone_ball).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.layout_phone_ball).setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_drone_ball).setVisibility(View.GONE);
        }

        // All five widgets are looked up whichever layout is visible, so both update branches find
        // non-null fields.
        pitchProgress = (BallProgress) view.findViewById(R.id.plane_pitching_progress);
        angleSeekBar = (PlaneAngleSeekBar) view.findViewById(R.id.plane_angle_seek_bar);
        northView = (DeviceNorthView) view.findViewById(R.id.device_north_view);

        tiltProgress = (BallProgress) view.findViewById(R.id.plane_tilt_angle);
        airportView = (DroneAirportView) view.findViewById(R.id.drone_view);
    }

    /**
     * Receives a single callback for a debounced click on the panel root.
     */
    public interface OnAttitudeClickListener {
        void onClick();
    }
}
