/*
 * Fills a reused 8-byte header: 0xaa 0x03, the total length little-endian, a zero byte, the low
 * byte of type, byte 6 left at zero, and a byte-sum checksum of bytes 0 to 6.
 */
package app.callback;

public class HeaderBuilder {
    private int payloadLength;
    private int checksum;
    private int type;
    byte[] buffer = new byte[8];

    public int getPayloadLength() {
        return payloadLength;
    }

    public byte[] toBytes() {
        checksum = 0;
        buffer[0] = (byte) 0xaa;
        buffer[1] = (byte) 0x03;
        // The length includes the header, so a payload of 100 gives 108, written as 0x6c and 0x00.
        buffer[2] = (byte) ((payloadLength + 8)&0xff);
        buffer[3] = (byte) (((payloadLength + 8)>>8)&0xff);
        buffer[4] = 0;
        buffer[5] = (byte) (type & 0xff);


        for (int i = 0; i < 7; i++) {
            checksum += buffer[i];
        }
        buffer[7] = (byte) (checksum & 0xff);

        return buffer;
    }

    public void setPayloadLength(int payloadLength) {
        this.payloadLength = payloadLength;
    }

    public void setType(int type) {
        this.type = type;
    }
}
