/*
 * Pushes the phone's barometer and GPS readings from the shared PressureGpsInfo singleton to a
 * ControlSender twice a second. start creates a Timer that runs ReportTask, stop cancels it, and
 * nothing is sent until setListener supplies a sink.
 */
package app.agps;

import com.briritor.x8sdk.entity.GpsInfoCmd;

import app.control2.ControlSender;
import x8.display.PressureGpsInfo;

import java.util.Timer;
import java.util.TimerTask;

/**
 * GPS 上报工具。
 */
public class GpsReporter {

    private Timer timer;
    private ReportTask reportTask;

    private ControlSender sink;

    private void reportGps() {

        // Skips the whole GPS command while no location has been recorded.
        if (PressureGpsInfo.getInstance().hasLocation()) {

            GpsInfoCmd cmd = new GpsInfoCmd();
            cmd.mLongitude = PressureGpsInfo.getInstance().getLongitude();
            cmd.mLatitude = PressureGpsInfo.getInstance().getLatitude();
            cmd.mAltitude = PressureGpsInfo.getInstance().getAltitude();
            // The int casts truncate toward zero, e.g. an accuracy of 4.9 m is sent as 4.
            cmd.mHorizontalAccuracyMeters = (int) PressureGpsInfo.getInstance().getHorizontalAccuracy();
            cmd.mVerticalAccuracyMeters = (int) PressureGpsInfo.getInstance().getVerticalAccuracy();
            cmd.mSpeed = PressureGpsInfo.getInstance().getSpeed();
            cmd.mBearing = (int) PressureGpsInfo.getInstance().getBearing();

            sink.sendGpsInfo(cmd);
        }
    }

    private void reportBarometer() {

        if (PressureGpsInfo.getInstance().hasPressure()) {

            sink.sendDirection(PressureGpsInfo.getInstance().getAltitude(), PressureGpsInfo.getInstance().getHPa());
        }
    }

    public void setListener(ControlSender listener) {
        sink = listener;
    }

    public void start() {
        // A non-null timer means reporting is already running, so repeated start calls do not
        // schedule a second task.
        if (timer == null) {

            timer = new Timer();

            reportTask = new ReportTask();

            // First run after 50 ms, then every 500 ms, on the Timer's own background thread.
            timer.schedule(reportTask, 50, 500);
        }
    }

    public void stop() {

        if (timer != null) {
            // A cancelled Timer cannot be rescheduled, so both fields are cleared below and the
            // next start builds new ones.
            timer.cancel();
        }

        if (reportTask != null) {

            reportTask.cancel();
        }


        timer = null;

        reportTask = null;
    }

    public class ReportTask extends TimerTask {

        @Override
        public void run() {

            // Checked on every tick, so starting before setListener only skips reports; the
            // barometer is sent before the GPS.
            if(sink!=null){
                reportBarometer();
                reportGps();
            }
        }
    }

}
