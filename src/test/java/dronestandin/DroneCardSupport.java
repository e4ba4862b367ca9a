package dronestandin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import app.util2.ImageLoader;

import com.briritor.album.entity.MediaModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up of the drone album tests: the drone stand-in serving a temp folder as its card
 * (P1.JPG, V1.MP4 of videoSize() bytes and its V1.THM thumbnail) over the app's TCP link; the card
 * files are written once the link is open, before each test.
 */
public abstract class DroneCardSupport {
    @Rule(order = 0)
    public TemporaryFolder card = new TemporaryFolder();
    @Rule(order = 1)
    public final StandInLink link = new StandInLink(s -> s.serveMedia(card.getRoot()));
    protected DroneStandIn standIn;
    protected File video;

    protected abstract int videoSize();

    @Before
    public void setUp() throws Exception {
        ImageLoader.init(RuntimeEnvironment.getApplication());
        writeJpeg(card.newFile("P1.JPG"));
        writeJpeg(card.newFile("V1.THM"));
        video = card.newFile("V1.MP4");
        byte[] data = new byte[videoSize()];
        new Random(7).nextBytes(data);
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(data);
        }
        standIn = link.standIn;
    }

    protected static void writeJpeg(File f) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Runs the main looper until the condition holds. */
    protected static void await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("timed out");
    }

    protected static MediaModel item(List<MediaModel> items, String name) {
        for (MediaModel m : items) {
            if (m.getFileUrl().endsWith(name)) {
                return m;
            }
        }
        throw new AssertionError(name);
    }
}
