package ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.briritor.app.x8d.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.comm.UdpCommManager;
import app.command.CommandBase.ModuleId;
import app.connect.ConnectType;
import app.connect.DeviceLinkManager;
import app.control2.SdkCommandSender;
import app.core.AppContextHolder;
import core.LinkConfig;
import dronestandin.DroneStandIn;
import usb.session.SessionManager;

/**
 * Tap-to-meter on the x8d preview against the drone stand-in: a tap sends the point scaled to the
 * camera's 0..255 grid and shows the marker there.
 */
@RunWith(RobolectricTestRunner.class)
public class InterestMeteringPanelTest {
    private static final int CAMERA = ModuleId.MODULE_CAMERA.ordinal();
    private DroneStandIn standIn;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        try (ServerSocket s = new ServerSocket(0)) {
            LinkConfig.tcpPort = s.getLocalPort();
        }
        standIn = new DroneStandIn(LinkConfig.tcpPort);
        standIn.start();
        DeviceLinkManager.getInstance().openLink(RuntimeEnvironment.getApplication(), ConnectType.Tcp);
        await(() -> SessionManager.getInstance().hasSession(), 3000);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        DeviceLinkManager.getInstance().stopLink();
        UdpCommManager.getInstance().stop();
        standIn.stop();
    }

    private static void await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in " + timeoutMs + " ms");
    }

    @Test
    public void tapSendsThePointAndShowsTheMarker() throws Exception {
        RelativeLayout root = new RelativeLayout(activity);
        RelativeLayout area = new RelativeLayout(activity);
        area.setId(R.id.x8_rl_interest_merering);
        ImageView marker = new ImageView(activity);
        marker.setId(R.id.x8_iv_interest_metering);
        marker.setVisibility(View.GONE);
        area.addView(marker, new RelativeLayout.LayoutParams(60, 60));
        root.addView(area);
        activity.setContentView(root);
        InterestMeteringPanel panel = new InterestMeteringPanel(root, activity);
        panel.setSdkSender(SdkCommandSender.getInstance());
        panel.setScreenSize(1920, 1080);

        panel.onTouchAt(960, 540);
        assertEquals(View.VISIBLE, panel.getMeteringVisibility());
        await(() -> standIn.storedValue(CAMERA, 2, 71) != null, 4000);
        // Mode 2 (spot), then x and y: 960 of 1920 and 540 of 1080 are both 127 of 255.
        assertArrayEquals(new byte[]{2, 127, 127}, standIn.storedValue(CAMERA, 2, 71));
    }
}
