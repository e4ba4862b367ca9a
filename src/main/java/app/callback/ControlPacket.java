/*
 * Builds a 5-byte control header in one array that each toBytes call overwrites: marker 0xae, a
 * 12-bit count split over bytes 1 and 2 beside the low nibble field, the low byte of value, then a
 * byte-sum checksum.
 */
package app.callback;

public class ControlPacket {


    int checksum;
    int highNibble;
    int value;
    int lowNibble;
    byte[] buffer = new byte[5];

    public byte[] toBytes() {
        checksum = 0;
        buffer[0] = (byte) 0xae;
        // For highNibble 20 (0x14) and lowNibble 1 this byte is 0x41, and byte 2 becomes 0x01.
        buffer[1] = (byte) ((lowNibble & 0x0f) | ((highNibble & 0x0f) << 4));
        buffer[2] = (byte) ((highNibble >> 4) & 0xff);
        buffer[3] = (byte) (value & 0xff);


        for (int i = 0; i < 4; i++) {
            checksum += buffer[i];
        }

        buffer[4] = (byte) (checksum & 0xff);

        return buffer;
    }

    public void setHighNibble(int highNibble) {
        this.highNibble = highNibble;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setLowNibble(int lowNibble) {
        this.lowNibble = lowNibble;
    }
}
