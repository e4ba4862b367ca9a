/*
 * Checks that recorded PCM audio reaches DroneStandIn, counted through its audioFrames, audioBytes
 * and receivedCount. Two tests go through AudioManager2 and one calls MegaPhonePresenter.sendAudio
 * directly. Each test writes a PCM file to the app cache or fills a buffer, starts sending, and
 * polls with the local await. The manager a test creates is kept in a field so tearDown releases
 * it even when an assert fails.
 */
package app.audio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import dronestandin.DroneStandIn;
import dronestandin.StandInLink;

/**
 * The megaphone plays a recording on the drone: the PCM file is encoded frame by frame and the
 * frames reach the drone stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioManager2Test {
    @Rule
    public final StandInLink link = new StandInLink();
    private DroneStandIn standIn;
    private AudioManager2 manager;

    @Before
    public void setUp() throws Exception {
        standIn = link.standIn;
    }

    @After
    public void tearDown() {
        if (manager != null) {
            manager.release();
        }
    }

    /**
     * Polls until the condition holds or time runs out, returning quietly either way, so each
     * caller follows it with its own assert. Each round advances the main looper clock by 250 ms,
     * running posted and delayed main-thread work, then sleeps 20 ms so background threads can
     * progress.
     */
    private static void await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end && !condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
        }
    }

    @Test
    public void recordingIsEncodedAndSentToTheDrone() throws Exception {
        File pcm = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.pcm");
        // Three 1600-byte frames of 16-bit little-endian samples: each sample's low byte comes
        // first, then the high byte from v >> 8.
        byte[] samples = new byte[1600 * 3];
        for (int i = 0; i < samples.length; i += 2) {
            // A sine of amplitude 8000 stays well inside the short range, so the clip is not
            // silent.
            short v = (short) (8000 * Math.sin(i / 20.0));
            samples[i] = (byte) v;
            samples[i + 1] = (byte) (v >> 8);
        }
        FileOutputStream out = new FileOutputStream(pcm);
        out.write(samples);
        out.close();

        manager = new AudioManager2();
        manager.setFilePath(pcm.getPath());
        manager.startSend();
        manager.initVoice(1, 1, 0);
        // One frame per 1600 bytes written gives at least 3; the assert message prints the count
        // when fewer came.
        await(() -> standIn.audioFrames >= 3, 8000);
        assertTrue("frames=" + standIn.audioFrames, standIn.audioFrames >= 3);
    }

    @Test
    public void aShorterFrameSentFromTheSameBufferIsTakenByTheDrone() throws Exception {
        // One buffer for two frames: 300 bytes, then 100; the second leaves the first's tail behind it.
        byte[] buffer = new byte[1600];
        // Only the first 300 bytes are marked, so bytes 100 to 299 are still in the buffer when
        // the 100-byte frame is sent.
        java.util.Arrays.fill(buffer, 0, 300, (byte) 7);
        app.codec.MegaPhonePresenter presenter = new app.codec.MegaPhonePresenter();
        presenter.sendAudio(buffer, 300, 0);
        presenter.sendAudio(buffer, 100, 1);
        await(() -> standIn.audioFrames >= 2, 4000);
        // 300 + 100 = 400: each frame carries exactly its given length, not the buffer's 1600
        // bytes nor the leftover tail.
        assertEquals(400, standIn.audioBytes);
    }

    @Test
    public void loopPlaybackOfAMissingFileSendsNoVoiceInit() throws Exception {
        File pcm = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.pcm");
        FileOutputStream out = new FileOutputStream(pcm);
        out.write(new byte[1600 * 3]);
        out.close();

        manager = new AudioManager2();
        manager.startSend();
        // The path is set after startSend to a file never written, so this initVoice has nothing
        // to play.
        manager.setFilePath(new File(pcm.getParentFile(), "gone.pcm").getPath());
        manager.initVoice(2, 1, 0);
        // A playable file after it: once its frames arrive, any earlier init has arrived too.
        manager.setFilePath(pcm.getPath());
        manager.initVoice(1, 1, 0);
        await(() -> standIn.audioFrames >= 3, 8000);
        // receivedCount(20, 32) counts the voice init messages; exactly 1 means only the playable
        // file's initVoice reached the device.
        assertEquals(1, standIn.receivedCount(20, 32));
    }
}
