package ui.camera;

import static dronestandin.StandInLink.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.briritor.app.x8d.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.command.CommandBase.ModuleId;
import app.control2.SdkCommandSender;
import dronestandin.DroneStandIn;
import dronestandin.StandInLink;

/**
 * Tap-to-meter on the x8d preview against the drone stand-in: a tap sends the point scaled to the
 * camera's 0..255 grid and shows the marker there.
 */
@RunWith(RobolectricTestRunner.class)
public class InterestMeteringPanelTest {
    private static final int CAMERA = ModuleId.MODULE_CAMERA.ordinal();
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
    public void tapSendsThePointAndShowsTheMarker() throws Exception {
        RelativeLayout root = new RelativeLayout(activity);
        RelativeLayout area = new RelativeLayout(activity);
        area.setId(R.id.x8_rl_interest_merering);
        ImageView marker = new ImageView(activity);
        marker.setId(R.id.x8_iv_interest_metering);
        // The marker starts GONE, so VISIBLE after the tap shows the tap was handled.
        marker.setVisibility(View.GONE);
        area.addView(marker, new RelativeLayout.LayoutParams(60, 60));
        root.addView(area);
        activity.setContentView(root);
        InterestMeteringPanel panel = new InterestMeteringPanel(root, activity);
        panel.setSdkSender(SdkCommandSender.getInstance());
        // The panel scales taps against this size.
        panel.setScreenSize(1920, 1080);

        panel.onTouchAt(960, 540);
        assertEquals(View.VISIBLE, panel.getMeteringVisibility());
        await(() -> standIn.storedValue(CAMERA, 2, 71) != null, 4000);
        // Mode 2 (spot), then x and y: 960 of 1920 and 540 of 1080 are both 127 of 255.
        assertArrayEquals(new byte[]{2, 127, 127}, standIn.storedValue(CAMERA, 2, 71));
    }
}
