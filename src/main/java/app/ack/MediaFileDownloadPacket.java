/*
 * Decodes one media file download packet straight from raw bytes, without the shared header. The
 * packet holds a type byte, a file id, an offset and a data length, then the data. The two helper
 * methods read all multi-byte numbers little-endian.
 */
package app.ack;

/**
 * 多媒体数据包
 */
public class MediaFileDownloadPacket {
    private short fileId;
    private int offset;
    /**
     * 实际传输的数据长度
     */
    private int playDataSize;
    private byte[] data;

    public short getFileId() {
        return fileId;
    }

    public int readInt(int off, byte[] bytes) {
        // Little-endian: the bytes 10 00 00 00 at off give 16.
        return (bytes[off + 3] & 0xff) << 24 | (bytes[off + 2] & 0xff) << 16 | (bytes[off + 1] & 0xff) << 8 | bytes[off] & 0xff;
    }

    public int getOffset() {
        return offset;
    }

    public byte[] getData() {
        return data;
    }

    public int getDataLength() {
        if (null == data) return 0;
        return data.length;
    }

    public short readShort(int off, byte[] bytes) {
        return (short) (((bytes[off + 1] & 0xff) << 8) | bytes[off] & 0xff);
    }

    public void parse(byte[] pkt) {
        // A packet under 10 bytes is ignored, and every field keeps its previous value.
        if (pkt == null || pkt.length < 10) {
            return;
        }
        fileId = readShort(1, pkt);
        offset = readInt(3, pkt);
        // Masked to 0-65535, so the array size is never negative.
        playDataSize = readShort(7, pkt) & 0xFFFF;
        // The array is sized before the type check. If the type matches neither branch, or the
        // packet is too short, it stays zero-filled.
        data = new byte[playDataSize];
        try {
            // Type 0x0d has its data after 11 bytes and type 5 after 9; each length check makes
            // sure the whole data fits before copying.
            if (pkt[0] == 0xd && pkt.length >= playDataSize + 11) {
                System.arraycopy(pkt, 11, data, 0, playDataSize);
            } else if (pkt[0] == 5 && pkt.length >= playDataSize + 9) {
                System.arraycopy(pkt, 9, data, 0, playDataSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "MediaFileDownLoadPacket{" +
                "fileID=" + fileId +
                ", offSet=" + offset +
                ",playDataSize=" + playDataSize +
                '}';
    }
}
