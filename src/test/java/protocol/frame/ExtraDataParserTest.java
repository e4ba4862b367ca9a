/*
 * Builds frames with ExtraData and feeds them byte by byte to one ExtraDataParser. Two copies,
 * each with one flipped bit, must yield nothing, and then a good frame must still decode on the
 * same parser, so a bad frame must not break later parsing.
 */
package protocol.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExtraDataParserTest {

    /**
     * The payload starts with group, message id and two zero bytes, then the body.
     */
    private static byte[] frame(int source, int group, int id, byte... body) {
        ExtraData d = new ExtraData();
        d.getHeader().setVersion((byte) 1);
        d.getHeader().setSourceId((byte) source);
        d.getPayload().writeBytes(new byte[]{(byte) group, (byte) id, 0, 0});
        d.getPayload().writeBytes(body);
        // The clone lets the tests flip bits without changing the array buildFrame returned.
        return d.buildFrame().clone();
    }

    private static ExtraData feed(ExtraDataParser parser, byte[] bytes) {
        ExtraData last = null;
        for (byte b : bytes) {
            // The mask turns a signed byte into 0..255; parse returns non-null only when a frame
            // completes.
            ExtraData d = parser.parse(b & 0xFF);
            if (d != null) {
                last = d;
            }
        }
        return last;
    }

    @Test
    public void corruptFrameIsDroppedAndTheNextOneParses() {
        ExtraDataParser parser = new ExtraDataParser();
        byte[] bad = frame(1, 0x0C, 0x05, (byte) 9);
        bad[17] ^= 0x40;
        assertNull(feed(parser, bad));
        byte[] badHeader = frame(1, 0x0C, 0x05, (byte) 9);
        badHeader[4] ^= 0x01;
        assertNull(feed(parser, badHeader));

        ExtraData good = feed(parser, frame(3, 0x0E, 0x05, (byte) 0xFD, (byte) 0x07));
        assertNotNull(good);
        assertEquals(3, good.route().getModuleId());
        assertEquals(0x0E, good.getPayload().getGroupId());
        assertEquals(0x05, good.getPayload().getMsgId());
        good.getPayload().skip(4);
        // The body bytes 0xFD then 0x07 read back as 0x07FD, so the short is read low byte first.
        assertEquals(0x07FD, good.getPayload().readShort());
    }
}
