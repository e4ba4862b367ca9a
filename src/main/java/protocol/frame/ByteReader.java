/*
 * Holds one message in a single 1024-byte ByteBuffer that is written and read through two separate
 * cursors. Writes append through the buffer's own position, which also counts the message length.
 * Reads use the public position field with absolute gets, so reading never moves the write end.
 * Multi-byte reads are little-endian, and the header helpers read fixed offsets 0..3 regardless of
 * position.
 */
package protocol.frame;

import java.nio.ByteBuffer;

import protocol.checksum.PayloadChecksum;

public class ByteReader {
    public ByteBuffer buffer;
    public int position;

    public ByteReader(){
        // The size is fixed at 1024; writing past it throws BufferOverflowException.
        buffer = ByteBuffer.allocate(1024);
    }
    public void writeByte(byte b){
        buffer.put(b);
    }
    public byte readByte(){
        // Reads with an absolute get at position, so the buffer's write position is left alone.
        byte r = (byte)(0xFF & buffer.get(position));
        position++;
        return r;
    }
    public void readBytes(byte[] bytes){
        // Copies straight from the backing array, so it is not limited to the bytes written so
        // far.
        System.arraycopy(buffer.array(), position, bytes, 0, bytes.length);
        position += bytes.length;
    }
    public Double readDouble(){
        return Double.longBitsToDouble(readLong());
    }
    public float readFloat(){
        return Float.intBitsToFloat(readInt());
    }
    public int readFirstByte(){
        return buffer.get(0) & 0xFF;
    }
    public int readInt(){
        // Little-endian: bytes 01 02 03 04 at position give 0x04030201.
        int r = (((buffer.get(position + 3) & 0xFF)) << 24) | ((buffer.get(position + 2) & 0xFF) << 16) | (((buffer.get(position + 1) & 0xFF)) << 8) | (buffer.get(position) & 0xFF);
        position += 4;
        return r;
    }
    public int readEncodedInto(byte[] out, int writePos){
        // Copies all written bytes (from 0, not from position) into out at writePos and returns
        // their PayloadChecksum; position does not move.
        int length = getBufferPosition();
        byte[] b = new byte[length];
        System.arraycopy(buffer.array(), 0, b, 0, length);
        System.arraycopy(buffer.array(), 0, out, writePos, b.length);
        return PayloadChecksum.calculate(b, b.length);
    }
    public int readString(){
        // Computes the same checksum as readEncodedInto without the copy and returns it as an int.
        int length = getBufferPosition();
        byte[] b = new byte[length];
        System.arraycopy(buffer.array(), 0, b, 0, length);
        return PayloadChecksum.calculate(b, b.length);
    }
    public long readLong(){
        long v = ((((long) buffer.get(position + 7) & 0xFF)) << 56) |
                ((((long) buffer.get(position + 6) & 0xFF)) << 48) |
                ((((long) buffer.get(position + 5) & 0xFF)) << 40) |
                ((((long) buffer.get(position + 4) & 0xFF)) << 32) |
                ((((long) buffer.get(position + 3) & 0xFF)) << 24) |
                ((((long) buffer.get(position + 2) & 0xFF)) << 16) |
                ((((long) buffer.get(position + 1) & 0xFF)) << 8) |
                (((long) buffer.get(position) & 0xFF));
        position += 8;
        return v;
    }

    public int peekByte1(){
        return buffer.get(1) & 0xFF;
    }

    public int readHighNibble() {
        // Takes bits 4..7 of byte 2 plus byte 3 shifted left by 4. For example, byte 2 = 0x5A and
        // byte 3 = 0x01 give 0x15 = 21.
        return ((buffer.get(2) >> 4) & 0xF) | (((buffer.get(3) & 0xFF)) << 4);
    }
    public byte[] readByteArray(){
        int length = getBufferPosition();
        byte[] b = new byte[length];
        System.arraycopy(buffer.array(), 0, b, 0, b.length);
        return b;
    }
    public short readShort(){
        // Little-endian: 0x34 then 0x12 give 0x1234.
        short v = (short)(((short)((buffer.get(position+1) & 0xFF)<<8)) | (((int)buffer.get(position) & 0xFF)));
        position += 2;
        return v;
    }

    public int readLowNibble() {
        // The low four bits of byte 2. With readHighNibble this splits bytes 2..3 into 4 + 12
        // bits.
        return (buffer.get(2) & 0xF);
    }

    public void writeBytes(byte[] bytes) {
        buffer.put(bytes);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getBufferPosition(){
        // Returns the count of bytes written, which this package uses as the message length.
        return buffer.position();
    }

    public void skip(int n) {
        // Has no bounds check; a later get at or past the buffer limit throws
        // IndexOutOfBoundsException.
        position += n;
    }

    /** Message byte 0. */
    public int getGroupId() {
        return buffer.get(0) & 0xFF;
    }

    /** Message byte 1. */
    public int getMsgId() {
        return buffer.get(1) & 0xFF;
    }

    public int getVersion() {
        return readLowNibble();
    }

    public int getMsgRpt() {
        return readHighNibble();
    }

    /** Every written byte: the whole message. */
    public byte[] getData() {
        return readByteArray();
    }

    /** The bytes from position to the write end; position moves to the end. */
    public byte[] readRemaining() {
        int length = getBufferPosition() - position;
        if (length <= 0) {
            return new byte[0];
        }
        byte[] b = new byte[length];
        System.arraycopy(buffer.array(), position, b, 0, length);
        position += length;
        return b;
    }

    /** Replaces the content with the given message bytes and rewinds reading. */
    public void setPayload(byte[] bytes) {
        // clear sets the write position back to 0, so old bytes beyond the new length stay in the
        // array but are no longer counted. More than 1024 bytes throws.
        buffer.clear();
        buffer.put(bytes);
        position = 0;
    }
}
