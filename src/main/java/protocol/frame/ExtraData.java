/*
 * Pairs a PacketHeader with a ByteReader body, plus the Connection and ResultCallback tied to one
 * command. buildFrame fills the header's length and checksum fields from the body, encodes the
 * header and joins it with the body into one array, which it also stores. getData returns that
 * stored array, or otherwise encodes the header and body as they stand. Several accessors return
 * the same header, body or connection object under different names.
 */
package protocol.frame;

import app.callback.ResultCallback;
import app.connection.Connection;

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

    public byte[] toByteArray() {
       // Encodes the header with its current fields and does not update the frame length or
       // checksum first; buildFrame does that.
       byte[] headerBytes =  header.encode();
       int length = payload.getBufferPosition();
       byte[] frame = new byte[headerBytes.length+length];
       System.arraycopy(headerBytes, 0, frame, 0, headerBytes.length);
       System.arraycopy(payload.buffer.array(), 0, frame, headerBytes.length, length);
       return frame;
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

    public byte[] buildFrame() {
        int dataLength = payload.getBufferPosition();
        // Adds the 16 header bytes to the body length; a 5-byte body gives counter 5 and frame
        // length 21.
        int totalSize = dataLength + 16;
        header.setCounter(dataLength);
        frame = new byte[totalSize];
        header.setFrameLength(totalSize);
        // The body goes into the frame after the header slot, and its checksum is stored in the
        // header. Both the length and the checksum must be set before encode, because encode reads
        // them.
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


    public ByteReader reader() {
        return payload;
    }

    public ByteReader getReader() {
        return payload;
    }

    /** The message body holder a command writes into. */
    public ByteReader getBody() {
        return payload;
    }

    public PacketHeader route() {
        return header;
    }

    public PacketHeader header() {
        return header;
    }

    /** The message bytes: group, id, version/report, then the body. */
    public byte[] payload() {
        return payload.readByteArray();
    }

    /** The session a reply belongs to; null for frames no command of this app waits for. */
    public Connection session() {
        return callback;
    }

    public void setSession(Connection session) {
        this.callback = session;
    }

    public int getSeq() {
        return header.getSeq();
    }

    /** The whole frame: as received, or as last built. */
    public byte[] getData() {
        // A stored frame wins even if the body changed after it was stored; otherwise the header
        // and body are encoded now.
        return frame != null ? frame : toByteArray();
    }

    public byte[] toBytes() {
        return buildFrame();
    }

    /**
     * Package-private, so only code in protocol.frame can store a frame here.
     */
    void setFrame(byte[] frame) {
        this.frame = frame;
    }
}
