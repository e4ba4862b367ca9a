/*
 * Builds framed byte packets for the link. buildPacket puts 19 bytes of overhead around a frame: a
 * start byte, the frame length, three header words, a header checksum and an end byte.
 * buildHeartbeat uses an empty frame, and buildDataPacket puts up to 1020 data bytes behind a
 * four-byte frame header, each with its own fixed sid.
 */
package app.usb.host;

public class PacketBuilder {
    private int sendCount = 0;
    private int sessionId = 1;
    private int frameSeq = 1;
    private final byte[] buffer;
    private int recvCount = 0;

    public PacketBuilder() {
        buffer = new byte[1536000];
    }

    // Layout: 0xAA, little-endian length, big-endian sid/seq/ack, XOR checksum, frame, 0xBB.
    private byte[] buildPacket(long sid, int seq, int ack, byte[] frame, int frameLength) {
        // The 19 bytes are 17 header bytes, one checksum byte and one end byte. For example, a
        // heartbeat is 19 bytes with 0xBB at index 18, and 10 data bytes make frameLength 14, a
        // 33-byte packet with 0xBB at index 32.
        int packetLength = 19 + frameLength;
        byte[] packet = new byte[packetLength];
        packet[0] = (byte) 0xAA;
        packet[1] = (byte) (frameLength & 0xFF);
        packet[2] = (byte) ((frameLength >> 8) & 0xFF);
        packet[3] = (byte) ((frameLength >> 16) & 0xFF);
        packet[4] = (byte) ((frameLength >> 24) & 0xFF);
        packet[5] = (byte) ((sid >> 24) & 0xFF);
        packet[6] = (byte) ((sid >> 16) & 0xFF);
        packet[7] = (byte) ((sid >> 8) & 0xFF);
        packet[8] = (byte) (sid & 0xFF);
        packet[9] = (byte) ((seq >> 24) & 0xFF);
        packet[10] = (byte) ((seq >> 16) & 0xFF);
        packet[11] = (byte) ((seq >> 8) & 0xFF);
        packet[12] = (byte) (seq & 0xFF);
        packet[13] = (byte) ((ack >> 24) & 0xFF);
        packet[14] = (byte) ((ack >> 16) & 0xFF);
        packet[15] = (byte) ((ack >> 8) & 0xFF);
        packet[16] = (byte) (ack & 0xFF);
        // The checksum covers only the header bytes 0 to 16, not the frame.
        packet[17] = checksum(packet, 17);
        int endPos = 18;
        if (frameLength > 0) {
            System.arraycopy(frame, 0, packet, 18, frameLength);
            endPos += frameLength;
        }
        packet[endPos] = (byte) 0xBB;
        return packet;
    }

    public byte[] buildHeartbeat() {
        return buildPacket(0x3010008, 0, 0, null, 0);
    }

    public byte[] buildDataPacket(byte[] data, int length) {
        byte[] frame = new byte[1024];
        frame[0] = 0x06;
        frame[1] = 0x00;
        frame[2] = 0x00;
        frame[3] = 0x00;
        // Callers must handle null for more than 1020 bytes; data must also hold at least length
        // bytes.
        if (length > 1020) {
            return null;
        }
        System.arraycopy(data, 0, frame, 4, length);
        int frameLength = length + 4;

        return buildPacket(0x20000C9, 0, 0, frame, frameLength);
    }

    public byte checksum(byte[] data, int length) {
        // The sum starts at 0xFF and XORs in each byte. For example, {0xAA} gives 0xFF ^ 0xAA =
        // 0x55, and the final mask drops the high bits that sign extension of negative bytes adds.
        int sum = 0xFF;
        for (int i = 0; i < length; i++) {
            sum ^= data[i];
        }
        return (byte) (sum & 0xFF);
    }


}
