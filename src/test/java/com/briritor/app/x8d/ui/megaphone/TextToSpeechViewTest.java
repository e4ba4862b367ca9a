/*
 * Checks that selecting index 1 of the megaphone dialog's tab host puts a TextToSpeechView into
 * layout_content. It then feeds TextToSpeechView.resample a WAV file built by hand with a 44-byte
 * header and compares the raw output bytes. The input is 16000 Hz stereo 16-bit, so keeping the
 * left channel of every other frame turns the frames 100, 200, 300, 400 into 100, 300. Finally the
 * header's bit depth is changed to 8, and resample must then return false.
 */
package com.briritor.app.x8d.ui.megaphone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.X8TabHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * The megaphone's text tab: the dialog shows it under its tab, and spoken text reaches the
 * megaphone as 8000 Hz mono 16-bit samples.
 */
@RunWith(RobolectricTestRunner.class)
public class TextToSpeechViewTest {
    /**
     * Gives each test a fresh directory, which is deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theTextTabShowsAndSpeechIsResampledToTheMegaphoneFormat() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MegaphoneDialog dialog = new MegaphoneDialog(activity);
        dialog.show();
        ViewGroup content = dialog.findViewById(R.id.layout_content);
        ((X8TabHost) dialog.findViewById(R.id.th_megaphone)).setSelectIndex(1, true);
        // Index 1 was selected with the boolean flag set, and the text view must be the first
        // child of the content area.
        assertTrue(content.getChildAt(0) instanceof TextToSpeechView);

        // 16000 Hz stereo, four frames: every other frame's left sample is kept.
        short[] left = {100, 200, 300, 400};
        // The canonical 44-byte header plus 16 data bytes: 4 frames × 2 channels × 2 bytes.
        ByteBuffer wav = ByteBuffer.allocate(44 + 16).order(ByteOrder.LITTLE_ENDIAN);
        // The header fields in order: RIFF size 36+16, fmt chunk size 16, PCM format 1, 2
        // channels, 16000 Hz, byte rate 64000 (16000 × 4), block align 4, 16 bits, then a data
        // chunk of 16 bytes.
        wav.put("RIFF".getBytes()).putInt(36 + 16).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 2).putInt(16000).putInt(64000)
                .putShort((short) 4).putShort((short) 16).put("data".getBytes()).putInt(16);
        for (short sample : left) {
            // Every right sample is -1, so any right-channel data that leaked into the output
            // would break the byte comparison.
            wav.putShort(sample).putShort((short) -1);
        }
        File in = folder.newFile("speech.wav");
        Files.write(in.toPath(), wav.array());
        File out = new File(folder.getRoot(), "resample.wav");

        assertTrue(TextToSpeechView.resample(in.getPath(), out.getPath()));
        // Two little-endian shorts and no header, because the assertion compares the whole output
        // file.
        ByteBuffer expected = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 100).putShort((short) 300);
        assertArrayEquals(expected.array(), Files.readAllBytes(out.toPath()));

        // Offset 34 is bits-per-sample: 12 RIFF bytes, 8 for the fmt chunk header, then format 2,
        // channels 2, rate 4, byte rate 4 and align 2. Setting it to 8 makes the input no longer
        // 16-bit.
        wav.putShort(34, (short) 8);
        Files.write(in.toPath(), wav.array());
        // The same input path is overwritten, and only the false return is checked.
        assertFalse(TextToSpeechView.resample(in.getPath(), out.getPath()));
    }
}
