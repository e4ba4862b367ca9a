package app.callback;

import java.nio.ByteBuffer;

/**
 * Append-only byte accumulator with a fixed capacity of 1425 bytes.
 */
public class PayloadBuffer {
    public ByteBuffer buffer;
    private int checksum;

    public PayloadBuffer() {
        this.buffer = ByteBuffer.allocate(1425);
    }

    public byte[] toByteArray() {
        int size = this.size();
        byte[] out = new byte[size];
        // Copies only the written prefix of the backing array.
        System.arraycopy(buffer.array(), 0, out, 0, size);
        return out;
    }

    /**
     * Writing past the remaining capacity makes ByteBuffer throw BufferOverflowException, and
     * nothing here resets the position.
     */
    public void write(byte[] data) {
        this.buffer.put(data);
        for (int i : data) {
            checksum += i & 0xff;
        }
    }

    public int size() {
        return buffer.position();
    }

}
