package app.util2;

/**
 * CRC-16/CCITT-FALSE (poly 0x1021, init 0xFFFF) over the first len bytes; the frame header carries
 * it in bytes 10..11.
 */
public class Crc16 {
    public static int crc16(byte[] data, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
