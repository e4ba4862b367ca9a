/*
 * Pushes the phone's pressure altitude and GPS fix to a ControlSender from a Timer thread. start
 * creates the Timer only once until stop cancels and clears it, so repeated start calls are
 * harmless. setListener may be called at any time, because each tick reads the listener afresh and
 * does nothing while it is null. Each tick sends altitude before GPS, and either send is skipped
 * when its source has no data.
 */
package app.map;

import com.briritor.x8sdk.entity.GpsInfoCmd;

import app.control2.ControlSender;
import x8.display.PressureGpsInfo;

import java.util.Timer;
import java.util.TimerTask;

public class LocationReporter {

    private Timer timer;
    private ReportTask reportTask;
    private ControlSender listener;

    private void sendGpsInfo() {
        boolean gpsOk = PressureGpsInfo.getInstance().hasLocation();
        if (gpsOk) {
            GpsInfoCmd cmd = new GpsInfoCmd();
            cmd.mLongitude = PressureGpsInfo.getInstance().getLongitude();
            cmd.mLatitude = PressureGpsInfo.getInstance().getLatitude();
            cmd.mAltitude = PressureGpsInfo.getInstance().getAltitude();
            // Accuracy and bearing are truncated to int, e.g. 4.8 metres becomes 4.
            cmd.mHorizontalAccuracyMeters = (int)PressureGpsInfo.getInstance().getHorizontalAccuracy();
            cmd.mVerticalAccuracyMeters = (int)PressureGpsInfo.getInstance().getVerticalAccuracy();
            cmd.mSpeed = PressureGpsInfo.getInstance().getSpeed();
            cmd.mBearing = (int)PressureGpsInfo.getInstance().getBearing();
            listener.sendGpsInfo(cmd);
        }
    }
    private void sendAltitudeInfo() {
        boolean altitudeOk = PressureGpsInfo.getInstance().hasPressure();
        if (altitudeOk) {
            float altitude = PressureGpsInfo.getInstance().getAltitude();
            float hpa = PressureGpsInfo.getInstance().getHPa();
            listener.sendDirection(altitude, hpa);
        }
    }
    public void setListener(ControlSender listener) {
        this.listener = listener;
    }

    public void start() {
        if (timer != null) return;
        timer = new Timer();
        reportTask = new ReportTask();
        // The first run is after 50 ms, then every 500 ms, so about two reports a second.
        timer.schedule(reportTask, 50, 500);
    }

    public void stop() {
        // A cancelled Timer cannot be rescheduled, so both fields are nulled to let start build a
        // fresh one.
        if (timer != null) timer.cancel();
        if (reportTask != null) reportTask.cancel();
        timer = null;
        reportTask = null;
    }

    // Periodically pushes the phone's pressure and GPS data to the listener.
    public class ReportTask extends TimerTask {
        @Override
        public void run() {
            if (listener != null) {
                sendAltitudeInfo();
                sendGpsInfo();
            }
        }
    }
}
