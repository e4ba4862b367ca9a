package protocol.frame;

import app.callback.ResultCallback;
import net.link.Connection;

public class ExtraData {
    private final PacketHeader header = new PacketHeader();
    private final ByteReader payload = new ByteReader();
    /**
     * 回调
     */
    private Connection callback;
    private ResultCallback handler;
    byte[] frame;
    public PacketHeader getHeader() {
        return header;
    }

    /**
     * Encodes the header with whatever length and timestamp were last set. Unlike buildFrame, it
     * does not update them from the payload.
     */
    public byte[] toByteArray() {
       byte[] p1 =  header.encode();
       int length = payload.getBufferPosition();
       byte[] p2 = new byte[p1.length+length];
       System.arraycopy(p1, 0, p2, 0, p1.length);
       System.arraycopy(payload.buffer.array(), 0, p2, p1.length, length);
       return p2;
    }
    public ByteReader getPayload(){
        return payload;
    }
    public Connection getCallback() {
        return callback;
    }

    public ResultCallback getHandler() {
        return handler;
    }

    /**
     * Order matters. The payload is copied and checksummed first because encode reads the
     * timestamp, then the header fills bytes 0..15. Example: 20 payload bytes give a 36-byte
     * frame.
     */
    public byte[] buildFrame() {
        int dataLength = payload.getBufferPosition();
        int totalSize = dataLength + 16;
        header.setCounter(dataLength);
        frame = new byte[totalSize];
        header.setFrameLength(totalSize);
        int num = payload.readEncodedInto(frame, 16);
        header.setTimestamp(num);
        byte[] head = header.encode();
        System.arraycopy(head, 0, frame, 0, 16);
        return frame;
    }
    public void setCallback(Connection callback) {
        this.callback = callback;
    }

    public void setHandler(ResultCallback handler) {
        this.handler = handler;
    }

}
