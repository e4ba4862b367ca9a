package com.briritor.app.x8p.ui.activity.update;

import static dronestandin.StandInLink.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import com.briritor.app.x8p.R;
import com.briritor.host.HostConstants;
import com.briritor.host.LocalFwEntity;
import com.briritor.network.entity.UpfirewareDto;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import app.core.AppConfig;
import dronestandin.DroneStandIn;
import dronestandin.StandInLink;

/**
 * The drone update screen sends a firmware file to the drone stand-in and shows how it ended.
 */
@RunWith(RobolectricTestRunner.class)
public class X8UpdatingActivityTest {
    @Rule
    public final StandInLink link = new StandInLink();
    private DroneStandIn standIn;
    private ActivityController<X8UpdatingActivity> controller;

    @Before
    public void setUp() throws Exception {
        standIn = link.standIn;
        saveFlightControllerFirmware(AppConfig.AircraftModel.X8P, "X8P_FC.bin", 9);
    }

    /** A downloaded flight-controller firmware (version 120) newer than the drone's (110) for the model. */
    private static void saveFlightControllerFirmware(AppConfig.AircraftModel model, String name, int modelId) throws Exception {
        // Sets the global current model; the X8D test switches it and puts X8P back in its finally
        // block.
        AppConfig.currentModel = model;
        UpfirewareDto fc = new UpfirewareDto();
        fc.setSysName(name);
        fc.setType(0);
        fc.setModel(modelId);
        fc.setLogicVersion(120);
        fc.setForceSign("0");
        File file = HostConstants.getFwFile(fc);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[3000]);
        out.close();
        fc.setFileSize(file.length());
        HostConstants.saveFirmwareDetail(Collections.singletonList(fc));
        // Clearing first leaves exactly one local entry, version 110, which the success test
        // expects to find raised to 120 at index 0.
        HostConstants.clearLocalFwEntitys();
        HostConstants.saveLocalFirmware(new LocalFwEntity(0, modelId, 110, ""));
    }

    @After
    public void tearDown() {
        // Only runUpdate sets controller, and several tests never call it, so it can still be null
        // here.
        if (controller != null) {
            controller.destroy();
        }
    }

    private Button runUpdate() throws InterruptedException {
        controller = Robolectric.buildActivity(X8UpdatingActivity.class).setup();
        Button button = controller.get().findViewById(R.id.btn_reconnect);
        // The reconnect button becoming visible marks the end of a run, whether it succeeded or
        // failed; 8 s bounds the whole transfer.
        await(() -> button.getVisibility() == android.view.View.VISIBLE, 8000);
        return button;
    }

    @Test
    public void firmwareTakenShowsSuccessAndKeepsTheNewVersion() throws Exception {
        Button button = runUpdate();
        assertEquals(3000, standIn.upgradeReceived);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.x8_update_success), button.getText().toString());
        assertEquals(120, HostConstants.getLocalFwEntitys().get(0).getLogicVersion());
    }

    @Test
    public void firmwareRefusedShowsTheDevicesReason() throws Exception {
        standIn.upgradeResult = 0x24;
        Button button = runUpdate();
        TextView hint = controller.get().findViewById(R.id.tv_updating);
        // On a refused update the button shows the reconnect text instead of the success text.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.x8_update_connect), button.getText().toString());
        assertTrue(hint.getText().toString(), hint.getText().toString().contains(
                RuntimeEnvironment.getApplication().getString(R.string.x8_error_code_update_24)));
    }

    @Test
    public void x8dScreenSendsItsModelsFirmwareToo() throws Exception {
        // Stores the X8D model's firmware and local entry, which also switches the current model
        // to X8D.
        saveFlightControllerFirmware(AppConfig.AircraftModel.X8D, "X8D_FC.bin", 12);
        ActivityController<com.briritor.app.x8d.ui.activity.update.X8UpdatingActivity> x8d =
                Robolectric.buildActivity(com.briritor.app.x8d.ui.activity.update.X8UpdatingActivity.class).setup();
        try {
            Button button = x8d.get().findViewById(com.briritor.app.x8d.R.id.btn_reconnect);
            await(() -> button.getVisibility() == android.view.View.VISIBLE, 8000);
            assertEquals(3000, standIn.upgradeReceived);
            assertEquals(RuntimeEnvironment.getApplication().getString(com.briritor.app.x8d.R.string.x8_update_success),
                    button.getText().toString());
        } finally {
            x8d.destroy();
            // Restores the model that setUp and the other tests expect.
            AppConfig.currentModel = AppConfig.AircraftModel.X8P;
        }
    }

    /** The drone update screen keeps its start button off while the drone's battery is under 30 % and says why. */
    @Test
    public void droneUpdateRefusedOnALowBattery() throws Exception {
        int normal = standIn.batteryPercent;
        standIn.batteryPercent = 20;
        app.core2.DroneHub hub = app.core2.DroneHub.getInstance();
        hub.startStatusPolling();
        ActivityController<DroneUpdatingActivity> screen = null;
        try {
            // The screen is built only after the hub reports both the drone connection and the 20
            // % battery, so it sees the low value when it is created.
            await(() -> hub.getConnectState().isConnectDrone() && hub.getAircraft().getBatteryState() != null
                    && hub.getAircraft().getBatteryState().getRemainPercentage() == 20, 5000);
            screen = Robolectric.buildActivity(DroneUpdatingActivity.class).setup();
            assertFalse(screen.get().findViewById(R.id.btn_start_update).isEnabled());
            assertEquals(RuntimeEnvironment.getApplication().getString(com.briritor.x8sdk.R.string.x8_update_err_lowpower),
                    ((TextView) screen.get().findViewById(R.id.tv_reason_desc)).getText().toString());
        } finally {
            if (screen != null) {
                screen.pause().stop().destroy();
            }
            // Later tests find the aircraft's usual battery again.
            standIn.batteryPercent = normal;
            // Waiting for the hub to read the restored value before polling stops keeps the stale
            // 20 % out of later tests.
            await(() -> hub.getAircraft().getBatteryState().getRemainPercentage() == normal, 3000);
            hub.stopPolling();
        }
    }

    /** The remote controller's update screen keeps its start button off while the drone flies. */
    @Test
    public void rcUpdateRefusedWhileTheDroneFlies() throws Exception {
        standIn.flightPhase = 3;
        app.core2.DroneHub hub = app.core2.DroneHub.getInstance();
        hub.startStatusPolling();
        await(() -> hub.getConnectState().isConnectRelay() && hub.getAircraft().isInSky(), 5000);
        ActivityController<RcUpdatingActivity> screen = Robolectric.buildActivity(RcUpdatingActivity.class).setup();
        try {
            TextView state = screen.get().findViewById(R.id.tv_connect_state);
            String connected = RuntimeEnvironment.getApplication().getString(R.string.x8s21_rc_connected);
            // The button is checked only after the screen shows the connected text, so a disabled
            // button reflects the flight state and not a missing connection.
            await(() -> connected.equals(state.getText().toString()), 3000);
            assertFalse(screen.get().findViewById(R.id.btn_start_update).isEnabled());
        } finally {
            screen.pause().stop().destroy();
        }
    }
}
