package app.codec;

import android.os.Handler;
import android.os.Looper;

import app.ack.AutoFcBattery;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.command2.StatusHandler;
import app.core2.DroneHub;
import com.briritor.x8sdk.R;

/**
 * Watches whether the aircraft may take a firmware update and tells the bound StatusHandler: true
 * when it may, else false with the reason (a string resource id): not connected, in the air, or
 * battery below 30 %. A handler gets one report when it is bound; while started the check repeats
 * every second.
 */
public class ServiceController {
    private static final int MIN_BATTERY = 30;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private StatusHandler listener;
    private boolean started;
    private int mode;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            report();
            if (started) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public void start() {
        if (!started) {
            started = true;
            handler.post(tick);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(tick);
    }

    public void release() {
        stop();
        mode = 0;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setListener(StatusHandler listener) {
        this.listener = listener;
        if (listener != null) {
            report();
        }
    }

    public void request(ResultCallback callback) {
        int reason = check();
        if (callback != null) {
            callback.onResult(new CmdResult(reason == 0, reason), mode);
        }
    }

    /**
     * 0 when an update may start, else the reason's string id.
     */
    private int check() {
        DroneHub hub = DroneHub.getInstance();
        if (!hub.getConnectState().isConnectDrone()) {
            return R.string.x8_update_err_connect;
        }
        if (hub.getAircraft().isInSky()) {
            return R.string.x8_update_err_insky;
        }
        AutoFcBattery battery = hub.getAircraft().getBatteryState();
        if (battery != null && battery.getRemainPercentage() < MIN_BATTERY) {
            return R.string.x8_update_err_lowpower;
        }
        return 0;
    }

    private void report() {
        if (listener == null) {
            return;
        }
        int reason = check();
        listener.onStatus(reason == 0, reason);
    }
}
