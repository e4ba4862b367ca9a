package dronestandin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.comm.UdpCommManager;
import app.connect.ConnectType;
import app.connect.DeviceLinkManager;
import app.core.AppContextHolder;
import app.core2.DroneHub;

import core.LinkConfig;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ConcurrentModificationException;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import usb.session.SessionManager;

/**
 * The drone stand-in on a free port with the app's TCP link open to it before each test (after the
 * given set-up of the stand-in); after it (and after the class's own tear-down) the polling, the
 * link and the stand-in stop and the app-wide aircraft state is dropped, so that later tests start
 * from an aircraft that is not there.
 */
public class StandInLink extends ExternalResource {
    public DroneStandIn standIn;
    private final Consumer<DroneStandIn> setUp;

    public StandInLink() {
        this(s -> { });
    }

    public StandInLink(Consumer<DroneStandIn> setUp) {
        this.setUp = setUp;
    }

    @Override
    protected void before() throws Throwable {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        try (ServerSocket s = new ServerSocket(0)) {
            LinkConfig.tcpPort = s.getLocalPort();
        }
        standIn = new DroneStandIn(LinkConfig.tcpPort);
        setUp.accept(standIn);
        standIn.start();
        DeviceLinkManager.getInstance().openLink(RuntimeEnvironment.getApplication(), ConnectType.Tcp);
        await(() -> SessionManager.getInstance().hasSession(), 3000);
    }

    @Override
    protected void after() {
        DroneHub.getInstance().stopPolling();
        DroneHub.getInstance().clearAllListeners();
        DeviceLinkManager.getInstance().stopLink();
        UdpCommManager.getInstance().stop();
        standIn.stop();
        DroneHub.getInstance().refresh();
    }

    /**
     * The avoidance radar's beeps for the stand-in's obstacles: one 3 m ahead beeps fast (and not
     * slowly), one at 6 m slowly.
     */
    public void assertObstaclesBeep(ShadowSoundPool sound, int fastId, int slowId) throws InterruptedException {
        standIn.obstacles = new int[]{900, 300};
        await(() -> played(sound, fastId), 3000);
        if (played(sound, slowId)) {
            throw new AssertionError("an obstacle 3 m ahead beeped slowly");
        }
        standIn.obstacles = new int[]{900, 600};
        await(() -> played(sound, slowId), 3000);
    }

    /** The radar beeps from its own thread: a read that meets a beep being added tries again. */
    private static boolean played(ShadowSoundPool sound, int resId) {
        try {
            return sound.wasResourcePlayed(resId);
        } catch (ConcurrentModificationException e) {
            return false;
        }
    }

    /** Flight updates handed to the screens' listeners (the pages read the drone's mode in them). */
    private static final java.util.concurrent.atomic.AtomicInteger flightUpdates = new java.util.concurrent.atomic.AtomicInteger();
    private static final app.listener2.AttachListener UPDATE_COUNTER = new app.listener2.AttachListener() {
        @Override
        public void onAttach(app.core2.GimbalState s) {
        }

        @Override
        public void onChange(app.ack.FlightStatus s) {
            flightUpdates.incrementAndGet();
        }
    };

    /** Runs the main looper until a flight update reaches the screen: the pages have heard the drone's mode as it is now. */
    public static void awaitFlightUpdate() throws InterruptedException {
        DroneHub.getInstance().addFlightListener(UPDATE_COUNTER);
        int updates = flightUpdates.get();
        await(() -> flightUpdates.get() > updates, 4000);
    }

    /** Runs the main looper, 250 ms at a time, until the condition holds. */
    public static void await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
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
}
