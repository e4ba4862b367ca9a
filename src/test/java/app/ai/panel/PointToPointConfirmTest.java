/*
 * Drives the x8d point-to-point confirm flow through PlaybackController against DroneStandIn.
 * setUp attaches the controller to a blank activity and registers a lifecycle callback whose
 * onStop counts finished flows. It then binds a map point and moves the speed bar. The tests press
 * confirm and read back what the drone side stored for each command, little-endian. They also
 * check that the mode command is sent only after the point is answered.
 */
package app.ai.panel;

import static dronestandin.StandInLink.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.briritor.app.x8d.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import app.command.CommandBase.ModuleId;
import app.control2.ControlSender;
import app.controller.PlaybackController;
import app.ui.panel.LifecycleCallback;
import dronestandin.DroneStandIn;
import dronestandin.StandInLink;
import map.model.MapPoint;

/**
 * The x8d point-to-point confirm page against the drone stand-in: the point, height and speed go
 * out first; the fly-to mode is entered only once the point is accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class PointToPointConfirmTest {
    /**
     * Module index used to read values stored on the drone side for the flight controller.
     */
    private static final int FC = ModuleId.MODULE_FC.ordinal();
    /**
     * The rule supplies a fresh DroneStandIn link for each test.
     */
    @Rule
    public final StandInLink link = new StandInLink();
    private DroneStandIn standIn;
    private Activity activity;
    /**
     * Each onStop marks a finished confirm flow, and the tests wait for this count to reach 1.
     */
    private final AtomicInteger stops = new AtomicInteger();
    private PlaybackController controller;
    private MapPoint point;

    @Before
    public void setUp() throws Exception {
        standIn = link.standIn;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        controller = new PlaybackController();
        controller.attach(activity, root);
        // updateTrack hands over both the lifecycle callback and the ControlSender the commands
        // are sent through.
        controller.updateTrack(new LifecycleCallback() {
            @Override public void onStart() { }
            @Override public void onPause() { }
            @Override public void onStop() { stops.incrementAndGet(); }
        }, ControlSender.getInstance());
        point = new MapPoint();
        point.longitude = 113.95;
        point.latitude = 22.55;
        point.distance = 120;
        point.altitude = 30.7f;
        // The point is bound before the speed bar is moved, so binding does not reset the chosen
        // speed.
        controller.setItem(point);
        // 1.0 + 2.5 = 3.5 speed units.
        ((SeekBar) activity.findViewById(R.id.sb_value)).setProgress(25);
    }

    @Test
    public void confirmSendsPointThenEntersFlyTo() throws Exception {
        activity.findViewById(R.id.btn_ai_follow_confirm_ok).performClick();
        // Waiting for onStop means the whole sequence, point and mode, has finished.
        await(() -> stops.get() == 1, 4000);
        byte[] body = standIn.storedValue(FC, 3, 52);
        // The point body is little-endian, so getDouble and getShort are read at fixed offsets.
        ByteBuffer b = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        // Longitude comes first at offset 0, then latitude at offset 8.
        assertEquals(113.95, b.getDouble(0), 1e-9);
        assertEquals(22.55, b.getDouble(8), 1e-9);
        // The height is sent in tenths: 30.7 m is sent as 307.
        assertEquals(307, b.getShort(16));
        // The 3.5 speed set in setUp goes out in tenths as 35.
        assertEquals(35, body[20]);
        // The mode command is stored only after the point command was answered.
        assertArrayEquals(new byte[]{4}, standIn.storedValue(FC, 1, 21));
    }

    @Test
    public void unansweredPointEntersNoMode() throws Exception {
        // The point command gets no reply from the drone side, so the flow cannot go on.
        standIn.leaveUnanswered(3, 52);
        activity.findViewById(R.id.btn_ai_follow_confirm_ok).performClick();
        await(() -> standIn.receivedCount(3, 52) >= 1, 4000);
        // Advancing the clock five seconds lets any wait for the reply run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The mode command was never sent, and the flow never reached onStop.
        assertEquals(0, standIn.receivedCount(1, 21));
        assertEquals(0, stops.get());
    }

    @Test
    public void aBoundPlanSendsTheDefaultSpeed() throws Exception {
        // Binding the plan again puts the speed bar back to its default, 2.0 speed units.
        controller.setItem(point);
        activity.findViewById(R.id.btn_ai_follow_confirm_ok).performClick();
        await(() -> stops.get() == 1, 4000);
        // The default 2.0 goes out in tenths as 20.
        assertEquals(20, standIn.storedValue(FC, 3, 52)[20]);
    }
}
