package app.x8d.panel;

import static dronestandin.StandInLink.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.briritor.app.x8d.R;
import com.briritor.app.x8s21.widget.X8CustomSeekBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.command.CommandBase.ModuleId;
import app.control2.CommandSender;
import dronestandin.DroneStandIn;
import dronestandin.StandInLink;

/**
 * The x8d sensitivity page against the drone stand-in: it shows what the flight controller holds,
 * writes a changed value and then shows the controller's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class SensitivityPanelTest {
    private static final int FC = ModuleId.MODULE_FC.ordinal();
    @Rule
    public final StandInLink link = new StandInLink();
    private DroneStandIn standIn;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        standIn = link.standIn;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void readsTheControllerWritesAChangeAndShowsTheAnswer() throws Exception {
        // Roll 55, pitch 0, yaw 70, throttle 0: attitude shows 55 and yaw 70.
        standIn.preset(FC, 4, 26, new byte[]{55, 0, 70, 0});
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        SensitivityPanel panel = new SensitivityPanel(root);
        panel.setFlightController(CommandSender.getInstance());
        panel.onResume();
        panel.onRelayChanged(true);
        X8CustomSeekBar attitude = activity.findViewById(R.id.sb_attitude_sens);
        X8CustomSeekBar yaw = activity.findViewById(R.id.sb_yaw_sens);
        await(() -> attitude.getCurValue() == 55 && yaw.getCurValue() == 70, 4000);
        // The last bar's step buttons too have a size.
        assertTrue(yaw.findViewById(R.id.rl_add).getHeight() > 0);

        attitude.findViewById(R.id.rl_add).performClick();
        await(() -> standIn.storedValue(FC, 4, 25) != null, 4000);
        // Attitude sends its value for roll and pitch.
        assertArrayEquals(new byte[]{3, 56, 56, 0, 0}, standIn.storedValue(FC, 4, 25));
        // The read-back shows what the controller now holds: the value it was set to.
        await(() -> standIn.receivedCount(4, 26) >= 2, 4000);
        await(() -> attitude.getCurValue() == 56, 4000);
        assertEquals(70, yaw.getCurValue());
    }
}
