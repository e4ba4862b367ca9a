package com.briritor.app.x8d.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.briritor.app.x8d.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.command.CommandBase;
import app.core2.DroneHub;
import dronestandin.DroneStandIn;
import dronestandin.StandInLink;
import usb.session.SessionManager;

/** With the drone connected, the X8D find-drone screen shows where it is, makes it beep and routes a map app to it. */
@RunWith(RobolectricTestRunner.class)
public class FindDroneActivityTest {
    @Rule
    public final StandInLink link = new StandInLink();
    private DroneStandIn standIn;
    private ActivityController<FindDroneActivity> controller;

    @Before
    public void setUp() throws Exception {
        standIn = link.standIn;
        // Uses the local await, so status polling starts only once the session manager reports a
        // session.
        await(() -> SessionManager.getInstance().hasSession());
        // the flight screen runs the connection check
        DroneHub.getInstance().startStatusPolling();
    }

    @After
    public void tearDown() {
        // The controller is null when a test failed before building the activity, and only a built
        // controller is destroyed.
        if (controller != null) {
            controller.destroy();
        }
    }

    /**
     * Polls done for up to 6000 ms of wall time. Each round advances the main looper by 200 ms so
     * posted work runs, then sleeps 20 ms so other threads can deliver. For example, a condition
     * that turns true after three rounds returns after about 60 ms of sleep and 600 ms of looper
     * time.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 6000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        // The condition is checked again after the loop, so one that turns true right at the
        // deadline still passes; otherwise the test fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void showsTheDronesPositionAndMakesItBeep() throws Exception {
        controller = Robolectric.buildActivity(FindDroneActivity.class).setup();
        FindDroneActivity activity = controller.get();
        TextView coordinate = activity.findViewById(R.id.tv_lost_coordinate);
        await(() -> ("Aircraft location: " + standIn.latitude + "," + standIn.longitude).equals(coordinate.getText().toString()));

        Button chirp = activity.findViewById(R.id.btn_chirp);
        chirp.performClick();
        await(() -> activity.getString(R.string.x8_stop_chirp).contentEquals(chirp.getText()));
        assertArrayEquals(new byte[]{1}, standIn.storedValue(CommandBase.ModuleId.MODULE_FC.ordinal(), 4, 72));
        chirp.performClick();
        await(() -> activity.getString(R.string.x8_start_chirp).contentEquals(chirp.getText()));
        // The second click turns the beep off: the label returns to start-chirp and the stored
        // first byte is 0.
        assertEquals(0, standIn.storedValue(CommandBase.ModuleId.MODULE_FC.ordinal(), 4, 72)[0]);
    }

    /** With Baidu and Google maps installed, the chooser lists both and the Google row opens walking directions to the drone. */
    @Test
    public void navigatesToTheDroneWithTheChosenMapApp() throws Exception {
        // Installing both packages in the shadow package manager is what lets the chooser list
        // them.
        for (String app : new String[]{"com.baidu.BaiduMap", "com.google.android.apps.maps"}) {
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        controller = Robolectric.buildActivity(FindDroneActivity.class).setup();
        FindDroneActivity activity = controller.get();
        TextView coordinate = activity.findViewById(R.id.tv_lost_coordinate);
        await(() -> coordinate.getText().toString().contains(standIn.latitude + "," + standIn.longitude));

        activity.findViewById(R.id.btn_map_navigator).performClick();
        android.widget.ListView maps = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.listview_maps);
        // The looper is idled so the list's adapter is filled before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, maps.getAdapter().getCount());
        // Position 1 is the second row, which the package assertion below expects to be Google
        // Maps.
        maps.performItemClick(null, 1, maps.getAdapter().getItemId(1));
        android.content.Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", route.getPackage());
        // The data string serves as the assertion message, so a failure shows the whole URI.
        assertTrue(route.getDataString(), route.getDataString().contains("destination=" + standIn.latitude + "," + standIn.longitude + "&travelmode=walking"));
    }
}
