package protocol.checksum;

import java.util.zip.CRC32;

/**
 * Checksum of a frame's message bytes (CRC-32), carried in header bytes 12..15.
 */
public class PayloadChecksum {
    public static int calculate(byte[] data, int len) {
        CRC32 crc = new CRC32();
        crc.update(data, 0, len);
        return (int) crc.getValue();
    }
}
