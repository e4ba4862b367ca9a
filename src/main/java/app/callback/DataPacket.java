/*
 * Serializes a payload behind a 10-byte little-endian header: marker 0xff 0x5a, a 16-bit sequence,
 * two zero bytes, the 16-bit payload length, and a 16-bit sum of the unsigned payload bytes.
 */
package app.callback;

public class DataPacket {
    private int sequence;
    private byte[] payload;

    byte[] toBytes() {
        // setPayload must come first, since a null payload throws here; only the low 16 bits of
        // sequence, length and sum are kept.
        int pkLength = payload.length + 10;

        byte[] buffer = new byte[pkLength];

        buffer[0] = (byte) 0xff;
        buffer[1] = (byte) 0x5a;
        buffer[2] = (byte) (sequence & 0xff);
        buffer[3] = (byte) ((sequence >> 8) & 0xFF);
        buffer[4] = (byte) (0 & 0xff);
        buffer[5] = (byte) (0 & 0xff);
        buffer[6] = (byte) (payload.length & 0xff);
        buffer[7] = (byte) ((payload.length >> 8) & 0xFF);

        if (payload.length != 0) {
            int sum = 0;
            for (int i = 0; i < payload.length; i++) {
                byte dataByte = payload[i];
                sum += 0xff & dataByte;
                buffer[i + 10] = dataByte;
            }
            // Example: payload {0x01, 0xff} sums to 256, so bytes 8 and 9 become 0x00 and 0x01.
            int checksum = (sum & 0xffff);
            buffer[8] = (byte) (checksum & 0xff);
            buffer[9] = (byte) ((checksum >> 8) & 0xFF);
        } else {
            buffer[8] = 0x00;
            buffer[9] = 0x00;
        }
        return buffer;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setPayload(byte[] data) {
        this.payload = data;
    }
}
