/*
 * Once a second, on its own thread, works out whether the relay and the drone are connected and
 * posts the result through DroneHub. A link counts as connected only when it is not timed out or
 * disconnected and reports a software version above zero. In alternate mode only the aircraft is
 * checked, and both flags follow it. start must run before any update happens, and stop ends the
 * polling.
 */
package app.connect;

import com.briritor.x8sdk.entity.ConectState;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.ack.AckVersion;
import app.core2.DroneHub;

import app.errors.ErrorMessages;

public class ConnectStateMonitor {
    /**
     * The same instance is changed and posted on every tick, so each postConnectState call
     * receives this one object.
     */
    private final ConectState connectState = new ConectState();
    private ScheduledExecutorService scheduler;

    private void updateConnectState() {
        boolean power = false;
        boolean drone = false;
        // Both flags start false, so a missing version or a lost link reports not connected.
        if (ErrorMessages.alternateMode) {
            if (!DroneHub.getInstance().getAircraft().isDisconnected()) {
                AckVersion version = DroneHub.getInstance().getAircraft().getVersion();
                if (version != null) {
                    power = version.getSoftVersion() > 0;
                    drone = power;
                }
            }
        } else {
            if (!DroneHub.getInstance().getPowerState().isSignalTimeout()) {
                AckVersion v = DroneHub.getInstance().getPowerState().getVersion();
                if (v != null) {
                    power = v.getSoftVersion() > 0;
                }
            }
            if (!DroneHub.getInstance().getAircraft().isDisconnected()) {
                AckVersion version = DroneHub.getInstance().getAircraft().getVersion();
                if (version != null) {
                    drone = version.getSoftVersion() > 0;
                }
            }
            // The link mode and altitude state are set only outside alternate mode: -1 for a
            // direct link, 1 otherwise.
            if (DroneHub.getInstance().getLinkManager().isDirectLink()) {
                DroneHub.getInstance().getLinkManager().setLinkMode(-1);
                DroneHub.getInstance().updateAltitudeState(-1);
            } else {
                DroneHub.getInstance().getLinkManager().setLinkMode(1);
                DroneHub.getInstance().updateAltitudeState(1);
            }
        }
        connectState.setConnectRelay(power);
        connectState.setConnectDrone(drone);
        DroneHub.getInstance().postConnectState(connectState);
    }

    public void stop() {
        if (scheduler != null) {
            // With the default executor policy, shutdown also cancels the pending periodic run.
            scheduler.shutdown();
        }
    }

    public void start() {
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // Fixed delay: the first update runs after one second, and each later one runs a second
        // after the previous one ends.
        scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                updateConnectState();
            }
        }, 1, 1, TimeUnit.SECONDS);
    }
}
