/*
 * Each test first runs the helper newerFirmwareOnTheServer. It serves one firmware entry and its
 * file from the test server, lets DownFwService download them and stops the server. It then starts
 * a DroneStandIn on a free port reporting version 110 and waits for the session and the stored
 * installed version. Only after that is the flight activity built under Robolectric. The test
 * clicks through the prompt dialog, checks the intent that was started, builds that activity in
 * turn, and steps the main looper until the transfer ends. The current model, HostConstants
 * records, the saved product type and LinkConfig.tcpPort are all app-wide, so stopDrone resets
 * them after every test.
 */
package firmware.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.briritor.host.HostConstants;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.network.DownFwService;
import com.briritor.network.FwManager;
import com.briritor.network.ServerTestSupport;
import com.briritor.network.entity.NetModel;
import com.briritor.network.entity.UpfirewareDto;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.command.CommandBase;
import app.connect.ConnectType;
import app.connect.DeviceLinkManager;
import app.core.AppConfig;
import core.LinkConfig;
import dronestandin.DroneStandIn;
import update.ui.UpdatePromptDialog;
import usb.session.SessionManager;

/**
 * Each flight screen offers the flight-controller firmware the server has when the drone reports
 * an older one, and its update screens send the file to the drone; the X8P screen does the same
 * for the remote controller's firmware. The settings' firmware pages open the same screens.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightScreenUpdateTest extends ServerTestSupport {
    private DroneStandIn standIn;

    @After
    public void stopDrone() {
        // The saved model goes back to the main screen's first page, so later tests start clean.
        SPStoreManager.getInstance().saveInt("sp_key_product_type", AppConfig.AircraftModel.X8D.ordinal());
        DeviceLinkManager.getInstance().stopLink();
        // standIn is still null when a test fails before the helper creates it.
        if (standIn != null) {
            standIn.stop();
        }
        // Installed-firmware records and the current model are shared statics; clearing them keeps
        // one test's versions out of the next test's check.
        HostConstants.clearLocalFwEntitys();
        AppConfig.currentModel = AppConfig.AircraftModel.X8P;
    }

    /**
     * Steps Robolectric's paused main looper by 250 ms of fake time per round so posted UI work
     * and timers run, and sleeps 20 ms of real time so the link threads can progress. The
     * condition is tested once more after the loop, so a condition met in the final round still
     * passes.
     */
    private static void idle(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The server offers the FC firmware (type 0) of the model, version 130; the app downloads it; the drone reports 110. */
    private void newerFirmwareOnTheServer(AppConfig.AircraftModel model, int modelId, String force) throws Exception {
        // Flight-controller firmware: reported by MODULE_FC, firmware type 0.
        newerFirmwareOnTheServer(model, CommandBase.ModuleId.MODULE_FC, 0, modelId, force);
    }

    /** The same for the firmware of the given type and model, reported by the given module. */
    private void newerFirmwareOnTheServer(AppConfig.AircraftModel model, CommandBase.ModuleId module, int type, int modelId,
                                          String force) throws Exception {
        write("firmware/fc.bin", new String(new char[5000]).replace('\0', 'x'));
        // A single entry, always named FC at version 130, so the reported 110 is older; forceSign
        // comes from the caller.
        write("firmware/firmware.json", "[{\"type\":" + type + ",\"model\":" + modelId + ",\"sysName\":\"FC\",\"logicVersion\":130,"
                + "\"forceSign\":\"" + force + "\",\"file\":\"fc.bin\"}]");
        // The FwManager request is answered by the test server. Its JSON body is parsed as a
        // NetModel, and the data array is stored as the firmware detail list.
        NetModel net = JSON.parseObject(answer(new FwManager()::getX9FwNetDetail).toString(), NetModel.class);
        HostConstants.saveFirmwareDetail(JSON.parseArray(net.getData().toString(), UpfirewareDto.class));
        // The download state is static and is reset before the service starts, so a Finish left by
        // an earlier test cannot satisfy the wait below.
        DownFwService.setState(DownFwService.DownState.UnStart);
        Robolectric.buildService(DownFwService.class, new Intent()).create().startCommand(0, 1);
        await(() -> DownFwService.getState() == DownFwService.DownState.Finish);
        // Downloaded: the flight screen runs offline (its no-fly-zone fetch fails and stores nothing).
        server.stop();

        AppConfig.currentModel = model;
        try (ServerSocket s = new ServerSocket(0)) {
            LinkConfig.tcpPort = s.getLocalPort();
        }
        standIn = new DroneStandIn(LinkConfig.tcpPort);
        standIn.reportVersion(module.ordinal(), type, modelId, 110);
        standIn.start();
        DeviceLinkManager.getInstance().openLink(RuntimeEnvironment.getApplication(), ConnectType.Tcp);
        idle(() -> SessionManager.getInstance().hasSession(), 3000);
        // The screen checks once, as soon as the hub reports the drone (from the last test's state, too):
        // the version the drone reports is kept as its installed firmware before the screen opens.
        idle(() -> HostConstants.getLocalFwEntitys().stream().anyMatch(f -> f.getType() == type && f.getModel() == modelId), 3000);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call yields a later one, or
     * null when none is left.
     */
    private static Intent next(ActivityController<? extends Activity> screen) {
        return shadowOf(screen.get()).getNextStartedActivity();
    }

    @Test
    public void x8pOffersTheUpdateAndSendsTheFirmwareToTheDrone() throws Exception {
        newerFirmwareOnTheServer(AppConfig.AircraftModel.X8P, 9, "0");
        ActivityController<com.briritor.app.x8p.ui.activity.X8sMainActivity> screen =
                Robolectric.buildActivity(com.briritor.app.x8p.ui.activity.X8sMainActivity.class).setup();
        // The prompt only appears after the version check and the screen's posted work, so the
        // looper is stepped for up to 10 s.
        idle(() -> ShadowDialog.getLatestDialog() instanceof UpdatePromptDialog, 10000);
        ShadowDialog.getLatestDialog().findViewById(com.briritor.app.x8p.R.id.btn_update_now).performClick();
        Intent open = next(screen);
        assertEquals(com.briritor.app.x8p.ui.activity.update.DroneUpdatingActivity.class.getName(),
                open.getComponent().getClassName());
        ActivityController<com.briritor.app.x8p.ui.activity.update.DroneUpdatingActivity> updating =
                Robolectric.buildActivity(com.briritor.app.x8p.ui.activity.update.DroneUpdatingActivity.class, open).setup();
        Button start = updating.get().findViewById(com.briritor.app.x8p.R.id.btn_start_update);
        idle(start::isEnabled, 5000);
        start.performClick();
        idle(() -> start.getVisibility() == android.view.View.VISIBLE, 20000);
        assertEquals(RuntimeEnvironment.getApplication().getString(com.briritor.app.x8p.R.string.x8_update_success), start.getText().toString());
        assertEquals(5000, standIn.upgradeReceived);
        assertEquals(130, HostConstants.getLocalFwEntitys().get(0).getLogicVersion());
        updating.pause().stop().destroy();
        screen.pause().stop().destroy();
    }

    /** The remote controller reports RC firmware 1/6 at 110: the X8P screen offers 130 and RcUpdatingActivity sends it in blocks. */
    @Test
    public void x8pOffersTheRcUpdateAndSendsTheFirmwareToTheRc() throws Exception {
        // RC firmware: reported by MODULE_RC, firmware type 1, model 6.
        newerFirmwareOnTheServer(AppConfig.AircraftModel.X8P, CommandBase.ModuleId.MODULE_RC, 1, 6, "0");
        ActivityController<com.briritor.app.x8p.ui.activity.X8sMainActivity> screen =
                Robolectric.buildActivity(com.briritor.app.x8p.ui.activity.X8sMainActivity.class).setup();
        // For the RC the X8P screen prompts with a CustomDoubleDialog; its right button opens
        // RcUpdatingActivity.
        idle(() -> ShadowDialog.getLatestDialog() instanceof com.briritor.app.x8p.widget.CustomDoubleDialog, 10000);
        ShadowDialog.getLatestDialog().findViewById(com.briritor.app.x8p.R.id.btn_right).performClick();
        Intent open = next(screen);
        assertEquals(com.briritor.app.x8p.ui.activity.update.RcUpdatingActivity.class.getName(), open.getComponent().getClassName());
        // The settings' firmware page offers the same: its upgrade button opens the RC screen first.
        screen.get().menuListener.openUpdate();
        android.view.View upgrade = screen.get().findViewById(com.briritor.app.x8p.R.id.tv_firmware_upgrade);
        androidx.recyclerview.widget.RecyclerView versions = screen.get().findViewById(com.briritor.app.x8p.R.id.recycler_version_list);
        // Waits until the version list has rows and the upgrade button is enabled before clicking.
        idle(() -> versions.getAdapter().getItemCount() > 0 && upgrade.isEnabled(), 5000);
        upgrade.performClick();
        // Only the components are compared: both paths must open the same screen.
        assertEquals(open.getComponent(), next(screen).getComponent());
        ActivityController<com.briritor.app.x8p.ui.activity.update.RcUpdatingActivity> updating =
                Robolectric.buildActivity(com.briritor.app.x8p.ui.activity.update.RcUpdatingActivity.class, open).setup();
        Button start = updating.get().findViewById(com.briritor.app.x8p.R.id.btn_start_update);
        idle(start::isEnabled, 5000);
        start.performClick();
        // The RC transfer is given 30 s.
        idle(() -> start.getVisibility() == android.view.View.VISIBLE, 30000);
        assertEquals(RuntimeEnvironment.getApplication().getString(com.briritor.app.x8p.R.string.x8_update_success), start.getText().toString());
        assertEquals(13, standIn.receivedCount(0x10, 0xC6));
        assertEquals(130, HostConstants.getLocalFwEntitys().get(0).getLogicVersion());
        updating.pause().stop().destroy();
        screen.pause().stop().destroy();
    }

    @Test
    public void x8dOffersTheUpdateAndSendsTheFirmwareToTheDrone() throws Exception {
        newerFirmwareOnTheServer(AppConfig.AircraftModel.X8D, 12, "0");
        ActivityController<com.briritor.app.x8d.ui.activity.X8sMainActivity> screen =
                Robolectric.buildActivity(com.briritor.app.x8d.ui.activity.X8sMainActivity.class).setup();
        // On X8D the prompt is a DoubleButtonDialog, and its right button opens
        // X8UpdateDetailActivity.
        idle(() -> ShadowDialog.getLatestDialog() instanceof com.briritor.app.x8d.widget.DoubleButtonDialog, 10000);
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(com.briritor.app.x8d.R.id.btn_right).performClick();
        Intent detail = next(screen);
        assertEquals(com.briritor.app.x8d.ui.activity.update.X8UpdateDetailActivity.class.getName(),
                detail.getComponent().getClassName());
        // The settings' firmware page (ToolPanel.openAboutPage) opens the same detail screen.
        screen.get().settingsController.openUpdate();
        android.view.View upgrade = screen.get().findViewById(com.briritor.app.x8d.R.id.tv_firmware_upgrade);
        androidx.recyclerview.widget.RecyclerView versions = screen.get().findViewById(com.briritor.app.x8d.R.id.recycler_version_list);
        idle(() -> versions.getAdapter().getItemCount() > 0 && upgrade.isEnabled(), 5000);
        upgrade.performClick();
        assertEquals(detail.getComponent(), next(screen).getComponent());

        ActivityController<com.briritor.app.x8d.ui.activity.update.X8UpdateDetailActivity> detailScreen =
                Robolectric.buildActivity(com.briritor.app.x8d.ui.activity.update.X8UpdateDetailActivity.class, detail).setup();
        Button start = detailScreen.get().findViewById(com.briritor.app.x8d.R.id.btn_start_update);
        idle(start::isEnabled, 5000);
        start.performClick();
        // peekNextStartedActivity leaves the intent in place, so next(detailScreen) below can
        // still take it.
        idle(() -> shadowOf(detailScreen.get()).peekNextStartedActivity() != null, 6000);
        ActivityController<com.briritor.app.x8d.ui.activity.update.X8UpdatingActivity> updating =
                Robolectric.buildActivity(com.briritor.app.x8d.ui.activity.update.X8UpdatingActivity.class, next(detailScreen)).setup();
        Button done = updating.get().findViewById(com.briritor.app.x8d.R.id.btn_reconnect);
        // On X8D the reconnect button appearing marks the end; its text must be the success
        // string.
        idle(() -> done.getVisibility() == android.view.View.VISIBLE, 15000);
        assertEquals(RuntimeEnvironment.getApplication().getString(com.briritor.app.x8d.R.string.x8_update_success), done.getText().toString());
        assertEquals(5000, standIn.upgradeReceived);
        assertEquals(130, HostConstants.getLocalFwEntitys().get(0).getLogicVersion());
        updating.destroy();
        detailScreen.destroy();
        screen.pause().stop().destroy();
    }

    /** A forced update offers only "update now" or leaving: leaving closes the X8D flight screen. */
    @Test
    public void x8dDecliningAForcedUpdateClosesTheFlightScreen() throws Exception {
        // forceSign "2" here, against "0" in the other tests. The same right button must now
        // leave, and the flight screen must be finishing as soon as it is clicked.
        newerFirmwareOnTheServer(AppConfig.AircraftModel.X8D, 12, "2");
        ActivityController<com.briritor.app.x8d.ui.activity.X8sMainActivity> screen =
                Robolectric.buildActivity(com.briritor.app.x8d.ui.activity.X8sMainActivity.class).setup();
        idle(() -> ShadowDialog.getLatestDialog() instanceof com.briritor.app.x8d.widget.DoubleButtonDialog, 10000);
        ShadowDialog.getLatestDialog().findViewById(com.briritor.app.x8d.R.id.btn_right).performClick();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }
}
