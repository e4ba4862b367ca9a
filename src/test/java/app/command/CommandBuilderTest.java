package app.command;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The video radio's channel pick: the frequency command carries the frequency as the radio's registers hold it. */
@RunWith(RobolectricTestRunner.class)
public class CommandBuilderTest {

    @Test
    public void frequencyCommandCarriesTheChosenFrequency() {
        byte[] frame = new CommandBuilder().buildFrequencyCommand(2405).getPayload();
        // The data packet closes the frame: [FF 5A][command 2][0 0][length 2][sum 2][whole][fraction of 2^24, 3 bytes].
        int packet = frame.length - 14;
        assertEquals(4, frame[packet + 6] & 0xFF);
        int whole = frame[packet + 10] & 0xFF;
        int fraction = (frame[packet + 11] & 0xFF) << 16 | (frame[packet + 12] & 0xFF) << 8 | frame[packet + 13] & 0xFF;
        // The radio's status frame reads its registers back as (whole + fraction / 2^24) * 26 * 0.75 MHz.
        assertEquals(2405, (whole + fraction / 16777216.0) * 26 * 0.75, 0.001);
    }
}
