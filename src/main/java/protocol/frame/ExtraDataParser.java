package protocol.frame;

import app.util2.Crc16;
import protocol.checksum.PayloadChecksum;

/**
 * Reassembles inner frames (16-byte header starting with 0xFE, then the message) from a byte
 * stream fed one byte at a time. A frame whose header CRC or message checksum fails is dropped and
 * the search for 0xFE starts again.
 */
public class ExtraDataParser {
    private final byte[] buf = new byte[512];
    private int count;
    private int total;

    /**
     * Returns the completed frame when this byte finishes one, else null.
     */
    public ExtraData parse(int b) {
        if (count == 0 && (byte) b != PacketHeader.MAGIC) {
            return null;
        }
        buf[count++] = (byte) b;
        if (count == 16) {
            int crc = (buf[10] & 0xFF) | ((buf[11] & 0xFF) << 8);
            int packed = (buf[1] & 0xFF) | ((buf[2] & 0xFF) << 8);
            total = (packed >> 6) & 0x1FF;
            if (crc != Crc16.crc16(buf, 10) || total < 20) {
                count = 0;
                return null;
            }
        }
        if (count < 16 || count < total) {
            return null;
        }
        byte[] frame = new byte[total];
        System.arraycopy(buf, 0, frame, 0, total);
        count = 0;
        int bodyLength = total - 16;
        int sum = (frame[12] & 0xFF) | ((frame[13] & 0xFF) << 8) | ((frame[14] & 0xFF) << 16) | ((frame[15] & 0xFF) << 24);
        byte[] message = new byte[bodyLength];
        System.arraycopy(frame, 16, message, 0, bodyLength);
        if (sum != PayloadChecksum.calculate(message, bodyLength)) {
            return null;
        }
        ExtraData data = new ExtraData();
        data.getHeader().decode(frame);
        data.getPayload().setPayload(message);
        data.setFrame(frame);
        return data;
    }
}
