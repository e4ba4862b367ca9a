/*
 * Exercises x8p settings pages against the DroneStandIn held by the StandInLink rule. Each test
 * presets a record on standIn keyed by module, group and command, builds a page inside the
 * activity's root, connects it, and waits until the widgets show the preset values. A user action
 * on a widget then sends a command, which standIn stores so storedValue can be compared byte for
 * byte. Replies may arrive asynchronously, so every check on the aircraft's side goes through
 * await with a timeout.
 */
package app.x8.ui;

import static dronestandin.StandInLink.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.X8TabHost;
import com.briritor.app.x8p.widget.X8TabItem;
import com.briritor.app.x8p.widget.X8ValueSeakBarView;
import com.briritor.app.x8s21.widget.X8CustomSeekBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.callbacks.QuadActionCallback;
import app.command.CommandBase.ModuleId;
import app.control2.CommandSender;
import dronestandin.DroneStandIn;
import dronestandin.StandInLink;

/**
 * The x8p settings pages against the drone stand-in: each page reads its settings from the
 * aircraft, shows them and sends the user's change.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
    /**
     * Module number for the flight controller, passed as the first key of every FC preset and
     * lookup.
     */
    private static final int FC = ModuleId.MODULE_FC.ordinal();
    @Rule
    public final StandInLink link = new StandInLink();
    private DroneStandIn standIn;
    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() throws Exception {
        standIn = link.standIn;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // root is the activity's content view, so dialogs and lookups by id resolve inside the
        // running activity.
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    @Test
    public void sensitivityPageShowsTheAircraftsValuesAndSendsAStep() throws Exception {
        // Attitude and yaw share the sensitivity record (FC 4/26), brake and yaw trip have their own.
        standIn.preset(FC, 4, 26, new byte[]{40, 40, 55, 50});
        standIn.preset(FC, 4, 36, new byte[]{70, 70, 0, 0});
        // Brake comes from the first byte of 4/36 (70) and yaw trip from the third byte of 4/34
        // (80).
        standIn.preset(FC, 4, 34, new byte[]{0, 0, 80, 0});
        SensitivitySettingPanel page = new SensitivitySettingPanel(root);
        page.setController(CommandSender.getInstance());
        page.onDestroy();
        page.onConnectionChanged(true);
        X8CustomSeekBar attitude = root.findViewById(R.id.sb_attitude_sens);
        X8CustomSeekBar brake = root.findViewById(R.id.sb_brake_sens);
        X8CustomSeekBar yawTrip = root.findViewById(R.id.sb_yaw_trip);
        X8CustomSeekBar yaw = root.findViewById(R.id.sb_yaw_sens);
        // All four bars are awaited together, because they fill from three separate reads.
        await(() -> attitude.getCurValue() == 40 && yaw.getCurValue() == 55
                && brake.getCurValue() == 70 && yawTrip.getCurValue() == 80, 4000);

        // One plus step on the attitude bar writes the sensitivity record back through 4/25, not
        // 4/26.
        attitude.findViewById(R.id.rl_add).performClick();
        await(() -> standIn.storedValue(FC, 4, 25) != null, 3000);
        // Both preset 40s became 41 after the single step; the remaining bytes are sent as written
        // here.
        assertArrayEquals(new byte[]{3, 41, 41, 0, 0}, standIn.storedValue(FC, 4, 25));
    }

    @Test
    public void batteryPageShowsTheLowPowerSettings() throws Exception {
        standIn.preset(FC, 4, 67, new byte[]{35, 20, 1, 2});
        // The battery layout is supplied behind a stub with id stub_battery_item, added to root
        // before the holder is built.
        ViewStub stub = new ViewStub(activity, R.layout.x8s21_main_battery_item);
        stub.setId(R.id.stub_battery_item);
        root.addView(stub);
        BatteryViewHolder page = new BatteryViewHolder(root);
        page.setPresenter(CommandSender.getInstance());
        page.onDestroy();
        page.onConnectionChanged(true);
        X8ValueSeakBarView warning = root.findViewById(R.id.vsb_low_power_warning);
        X8ValueSeakBarView serious = root.findViewById(R.id.vsb_low_power_serious_warning);
        X8TabHost seriousAction = root.findViewById(R.id.th_low_power_operation_serious);
        // Only the warning level is awaited: the other three values come from the same 4/67
        // record, so they are checked directly once it has arrived.
        await(() -> (int) warning.getCurrentValue() == 35, 4000);
        assertEquals(20, (int) serious.getCurrentValue());
        // The two action tabs show the preset's third and fourth bytes, indices 1 and 2.
        assertEquals(1, ((X8TabHost) root.findViewById(R.id.th_low_power_operation)).getSelectIndex());
        assertEquals(2, seriousAction.getSelectIndex());
    }

    @Test
    public void compassCalibrationStartsOnTheAircraft() throws Exception {
        // Records which navigator callbacks ran, in order, for the assertions at the end.
        List<String> steps = new ArrayList<>();
        CompassCalibrationHolder page = new CompassCalibrationHolder(root);
        page.setCalibrationService(CommandSender.getInstance());
        page.setCalibrationNavigator(new QuadActionCallback() {
            @Override
            public void onFirst() {
                steps.add("back");
            }

            @Override
            public void onSecond() {
                steps.add("shown");
            }

            @Override
            public void onThird() {
                steps.add("calibrating");
            }

            @Override
            public void onFourth() {
                steps.add("closed");
            }
        });
        // The aircraft reports no step progress (FC 13/6): its first report would make the page send
        // the next step (13/5 {0, 1, 0}) over the start before the check below.
        standIn.leaveUnanswered(13, 6);
        page.onDestroy();
        page.onConnectionChanged(true);
        View start = root.findViewById(R.id.btn_compass_calibration);
        // The start button must be visible before calibration begins.
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        // Magnetometer, start, manual: the calibration command FC 13/5 with the three ordinals.
        await(() -> steps.contains("calibrating"), 4000);
        assertArrayEquals(new byte[]{0, 0, 0}, standIn.storedValue(FC, 13, 5));
        // Starting reports both "shown" and "calibrating" to the navigator.
        assertTrue(steps.contains("shown"));
    }

    @Test
    public void rockerModePageShowsTheRcModeAndSendsTheChosenOne() throws Exception {
        int camera = ModuleId.MODULE_CAMERA.ordinal();
        // Device mode 1 is the second tab (UI index 1).
        standIn.preset(camera, 7, 4, new byte[]{1});
        List<Integer> reported = new ArrayList<>();
        RockerModeViewHolder page = new RockerModeViewHolder(root, reported::add);
        page.setRockerPresenter(CommandSender.getInstance());
        page.onDestroy();
        X8TabItem tabs = root.findViewById(R.id.th_switch_rockers);
        await(() -> tabs.getSelectIndex() == 1, 4000);

        // Selecting a tab opens a confirm dialog; its right button confirms the change.
        tabs.selectTab(0, true);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // The first tab is device mode 2; the RC tab hears the device code, the page keeps the tab.
        await(() -> reported.contains(2), 4000);
        // The write goes through 7/9, and the tab stays on index 0 rather than moving back to the
        // old mode.
        assertArrayEquals(new byte[]{2}, standIn.storedValue(camera, 7, 9));
        assertEquals(0, tabs.getSelectIndex());
    }

    @Test
    public void droneStatePageSendsTheChosenRockerModeAndShowsItsTabAfterTheReadBack() throws Exception {
        int camera = ModuleId.MODULE_CAMERA.ordinal();
        android.widget.RelativeLayout host = new android.widget.RelativeLayout(activity);
        // RcController shows its items inside the view with this id, so it must exist in root
        // first.
        host.setId(R.id.rl_x8_setting_show_view);
        root.addView(host);
        settings.RcController panel = new settings.RcController(root, null, null);
        panel.showItem(app.state.CheckItemType.DRONE_STATE);
        panel.setDroneConnected(true);
        // The controller reports American (mode 1), the second tab.
        X8TabHost tabs = root.findViewById(R.id.th_switch_rockers);
        await(() -> tabs.getSelectIndex() == 1, 4000);

        // Chinese, the third tab, is asked, sent as mode 3 and read back onto the same tab.
        tabs.selectTab(2, true);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // Two or more 7/4 reads mean the initial read and a read back after the write; the tab
        // must then be on index 2.
        await(() -> standIn.receivedCount(7, 4) >= 2 && tabs.getSelectIndex() == 2, 4000);
        assertArrayEquals(new byte[]{3}, standIn.storedValue(camera, 7, 9));
    }

    @Test
    public void droneStatePageShownDisconnectedTakesTheReturnHeightOnceConnected() throws Exception {
        android.widget.RelativeLayout host = new android.widget.RelativeLayout(activity);
        host.setId(R.id.rl_x8_setting_show_view);
        root.addView(host);
        settings.RcController panel = new settings.RcController(root, null, null);
        panel.showItem(app.state.CheckItemType.DRONE_STATE);
        android.widget.SeekBar returnHeight = root.findViewById(R.id.sb_return_altitude);
        // The return-height bar stays disabled until setDroneConnected(true) is called.
        assertFalse(returnHeight.isEnabled());
        panel.setDroneConnected(true);
        assertTrue(returnHeight.isEnabled());
    }

    @Test
    public void firmwarePageListsTheVersionsTheModulesReport() throws Exception {
        FirmwareUpgradeHolder page = new FirmwareUpgradeHolder(root);
        page.onDestroy();
        androidx.recyclerview.widget.RecyclerView list = root.findViewById(R.id.recycler_version_list);
        // The placeholder text a row keeps when its module reports no version.
        String na = activity.getString(R.string.x8_na);
        // The stand-in reports the flight controller's and the camera's versions, not the ESC's.
        await(() -> rowText(list, R.string.x8_fw_fc_name) != null && !na.equals(rowText(list, R.string.x8_fw_fc_name))
                && !na.equals(rowText(list, R.string.x8_fw_camera_name)), 6000);
        assertEquals(na, rowText(list, R.string.x8_fw_esc_name));
    }

    /** The version shown beside the module name, or null while the row is not laid out. */
    private String rowText(androidx.recyclerview.widget.RecyclerView list, int nameId) {
        String name = activity.getString(nameId);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1200);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView label = row.findViewById(R.id.tv_version_name);
            // contentEquals is used because getText returns a CharSequence, not a String.
            if (label != null && name.contentEquals(label.getText())) {
                return ((TextView) row.findViewById(R.id.tv_version_code)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void compassCalibrationReturnWhileCalibratingAsksAndStaysOnThePage() throws Exception {
        List<String> steps = new ArrayList<>();
        CompassCalibrationHolder page = new CompassCalibrationHolder(root);
        page.setCalibrationService(CommandSender.getInstance());
        page.setCalibrationNavigator(new QuadActionCallback() {
            @Override
            public void onFirst() {
                steps.add("back");
            }

            @Override
            public void onSecond() {
                steps.add("shown");
            }

            @Override
            public void onThird() {
                steps.add("calibrating");
            }

            @Override
            public void onFourth() {
                steps.add("closed");
            }
        });
        page.onDestroy();
        page.onConnectionChanged(true);
        View start = root.findViewById(R.id.btn_compass_calibration);
        start.performClick();
        // The aircraft reports its first step: the page shows it in place of the start.
        await(() -> start.getVisibility() == View.GONE, 4000);
        root.findViewById(R.id.img_return).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Return only asks whether to quit; the page stays until the user confirms.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Neither "back" nor "closed" ran: returning only opened the dialog.
        assertEquals(List.of("shown", "calibrating"), steps);
    }
}
