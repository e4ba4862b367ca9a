package app.core;

import java.util.Locale;

/**
 * Ring buffer addressed by long indices that only grow. A byte's slot is index % capacity. Stored
 * data spans max(0, writerIndex - capacity) up to writerIndex, and writeBytes keeps readerIndex <=
 * writerIndex <= readerIndex + capacity.
 */
public final class DynamicByteBuffer {


    private void checkDstIndex(long index, int length, long dstIndex, int srcCapacity) {
        checkIndex(index, length);
        checkRange("dstIndex", dstIndex, length, srcCapacity);
    }

    private void checkIndex(long index, int fieldLength) {
        // With capacity 10 and writerIndex 25, only indices 15 to 25 pass this check, because
        // older bytes have been overwritten.
        if (index < 0 || index < writerIndex - capacity() || index > writerIndex) {
            throw new IndexOutOfBoundsException(String.format(
                    Locale.US,
                    "index: %d, writerIndex: %d (expected: max(0, writerIndex - capacity(%d)) <= index <= writerIndex))",
                    index,
                    writerIndex,
                    capacity()));
        }

        if (fieldLength < 0 || index + fieldLength > writerIndex) {
            throw new IndexOutOfBoundsException(String.format(
                    Locale.US,
                    "index: %d, fieldLength: %d, writerIndex: %d (expected: max(0, writerIndex - capacity(%d)) <= index <= (index + fieldLength) <= writerIndex))",
                    index,
                    fieldLength,
                    writerIndex,
                    capacity()));
        } else {
            return;
        }
    }

    private static void checkReaderIndex(long readerIndex, long writerIndex, int capacity) {
        if (readerIndex < 0 || writerIndex < 0 || readerIndex > writerIndex || readerIndex < writerIndex - capacity) {
            throw new IndexOutOfBoundsException(String.format(
                    Locale.US,
                    "readerIndex: %d, writerIndex: %d (expected: max(0, writerIndex - capacity(%d)) <= readerIndex <= writerIndex)",
                    readerIndex,
                    writerIndex,
                    capacity));
        }
    }

    private static void checkRange(String name, long index, int length, int capacity) {
        if (isOutOfBounds(index, length, capacity)) {
            throw new IndexOutOfBoundsException(String.format(Locale.US, "%s: %d, length: %d (expected: range(0, %d))", name, index, length, capacity));
        }
    }

    private void checkReadable(int minimumReadableBytes) {
        if (minimumReadableBytes < 0 || !this.isReadable(minimumReadableBytes)) {
            throw new IndexOutOfBoundsException(String.format(
                    Locale.US,
                    "minimumReadableBytes: %d, readerIndex: %d, writerIndex: %d "
                            + "(expected: max(0, writerIndex - capacity(%d)) <= readerIndex <= (readerIndex + minimumReadableBytes) <= writerIndex))",
                    minimumReadableBytes, this.readerIndex, this.writerIndex, capacity()));
        }
    }

    private void checkSrcIndex(long index, int length, int srcIndex, int srcCapacity) {
        checkIndex(index, length);
        checkRange("srcIndex", srcIndex, length, srcCapacity);
    }

    private void checkWritable(int minimumWritableBytes) {
        if (minimumWritableBytes < 0 || !isWritable(minimumWritableBytes)) {
            throw new IndexOutOfBoundsException(String.format(
                    Locale.US,
                    "minimumWritableBytes: %d, readerIndex: %d, writerIndex: %d "
                            + "(expected: 0 <= readerIndex <= writerIndex <= (readerIndex + capacity(%d)))",
                    minimumWritableBytes, readerIndex, writerIndex, capacity()));
        }
    }

    private static boolean isOutOfBounds(long index, int length, int capacity) {
        // OR-ing the values gives a negative result if any one is negative. That covers a negative
        // index or length, and an end past capacity: index 8, length 4, capacity 10 gives 10 - 12
        // = -2.
        return (index | length | index + length | capacity - (index + length)) < 0L;
    }

    /**
     * Sets the {@code readerIndex} of this buffer.
     *
     * @param readerIndex the read index
     * @return DynamicByteBuffer
     * @throws IndexOutOfBoundsException if the specified {@code readerIndex} is less than 0 or
     *                                   greater than {@code this.writerIndex} or readerIndex smaller than {@code this.writerIndex - } {@code this.capacity()}
     */
    public DynamicByteBuffer setReaderIndex(long readerIndex) {
        checkReaderIndex(readerIndex, this.writerIndex, capacity());
        this.readerIndex = readerIndex;
        return this;
    }

    public DynamicByteBuffer resetReaderIndex() {
        // The mark starts at 0 and is checked against the current writerIndex. A mark overtaken by
        // more than capacity bytes of writes throws.
        setReaderIndex(this.markedReaderIndex);
        return this;
    }

    public DynamicByteBuffer setBytes(long index, byte[] src, int srcIndex, int length) {
        checkSrcIndex(index, length, srcIndex, src.length);

        // 环形缓冲：索引按容量取模
        index = index % capacity();

        if (index + length <= capacity()) {
            System.arraycopy(src, srcIndex, this.buffer, (int) index, length);
        } else {
            // A write that passes the array end is split. Slot 7 with length 5 and capacity 10
            // puts 3 bytes in slots 7 to 9 and 2 bytes in slots 0 and 1.
            int partLength = (int) (capacity() - index);
            System.arraycopy(src, srcIndex, this.buffer, (int) index, partLength);
            System.arraycopy(src, srcIndex + partLength, this.buffer, 0, length - partLength);
        }

        return this;
    }

    /**
     * Sets the {@code readerIndex} and {@code writerIndex} of this buffer in one shot.
     *
     * @throws IndexOutOfBoundsException if either index is less than 0, if the specified
     *                                   {@code readerIndex} is greater than the specified {@code writerIndex}
     *                                   or if {@code readerIndex} is smaller than
     *                                   {@code writerIndex - this.capacity()}
     */
    public DynamicByteBuffer setIndex(long readerIndex, long writerIndex) {
        checkReaderIndex(readerIndex, writerIndex, capacity());
        this.readerIndex = readerIndex;
        this.writerIndex = writerIndex;
        return this;
    }

    /**
     * Increases the current {@code readerIndex} by the specified {@code length} in this buffer.
     *
     * @return DynamicByteBuffer
     * @throws IndexOutOfBoundsException if {@code length} is greater than {@code this.readableBytes}
     */
    public DynamicByteBuffer skipBytes(int length) {

        checkReadable(length);
        // No wrap handling is needed, since readerIndex is absolute and only mapped to a slot when
        // bytes are accessed.
        readerIndex += length;
        return this;
    }


    public long writerIndexValue() {
        return this.writerIndex;
    }


    /**
     * Returns the number of readable bytes which is equal to
     * <tt>(this.writerIndex - this.readerIndex)</tt>.
     *
     * @return int
     */
    public int readableBytes() {
        // The cast holds because the indices never drift more than capacity apart.
        return (int) (writerIndex - readerIndex);
    }

    /**
     * Returns the number of readable bytes form {index} which is equal to
     * <tt>(this.writerIndex - index)</tt>.
     *
     * @return int
     */
    public int remainingFrom(long index) {
        // Unlike checkIndex, an out-of-range index yields 0 here instead of an exception.
        if (index < 0 || index < writerIndex - capacity() || index > writerIndex) {
            return 0;
        }
        int size = (int) (writerIndex - index);
        return size;
    }

    /**
     * Returns the maximum possible number of writable bytes, which is equal to
     * <tt>(this.capacity - this.writerIndex + this.readerIndex)</tt>.
     *
     * @return int
     */
    public int maxWritableBytes() {
        // With readerIndex 5, writerIndex 12 and capacity 10, 3 bytes can be written before unread
        // data would be overwritten.
        return (int) (readerIndex + capacity() - writerIndex);
    }

    /**
     * Transfers the specified source array's data to this buffer starting at
     * the current {@code writerIndex} and increases the {@code writerIndex} by
     * the number of the transferred bytes (= {@code minLength}).
     *
     * @param src       byte[] source bytes
     * @param srcIndex  read src byte index
     * @param minLength read length from src byte[]
     * @return DynamicByteBuffer
     * @throws IndexOutOfBoundsException if {@code this.maxWritableBytes} is less than
     *                                   {@code minLength}
     */
    public DynamicByteBuffer writeBytes(byte[] src, int srcIndex, int minLength) {
        // Refuses writes that would overwrite unread bytes.
        checkWritable(minLength);

        long index = writerIndex;
        // writerIndex must advance before setBytes. setBytes' index check requires index + length
        // <= writerIndex and would reject the new bytes otherwise.
        writerIndex += minLength;
        return setBytes(index, src, srcIndex, minLength);
    }

    /**
     * Returns the capacity of this buffer.
     */
    public int capacity() {
        return (buffer == null) ? 0 : buffer.length;
    }

    public DynamicByteBuffer clear() {
        return setIndex(0, 0);
    }

    /**
     * Gets a byte at the specified absolute {@code index} in this buffer.
     * This method does not modify {@code readerIndex} or {@code writerIndex} of
     * this buffer.
     *
     * @throws IndexOutOfBoundsException if the specified {@code index} is outside the range
     *                                   {@code max(0, writerIndex - capacity) <= index < writerIndex}
     */
    public byte getByte(long index) {
        // The range is checked on the absolute index, before it is reduced to a slot.
        checkIndex(index, 1);

        index = index % capacity();
        return buffer[(int) index];
    }

    /**
     * Transfers this buffer's data starting at the specified absolute {@code index}
     * to the specified destination until the destination is full.
     * This method does not modify {@code readerIndex} or {@code writerIndex} of
     * this buffer.
     *
     * @throws IndexOutOfBoundsException if the specified {@code index} is outside the stored data
     *                                   or if {@code index + dst.length} is greater than {@code this.writerIndex}
     */
    public DynamicByteBuffer getBytes(long index, byte[] dst) {
        return getBytes(index, dst, 0, dst.length);
    }

    public DynamicByteBuffer getBytes(long index, byte[] dst, int dstIndex, int length) {
        checkDstIndex(index, length, dstIndex, dst.length);

        index = index % capacity();

        if (index + length <= capacity()) {
            System.arraycopy(this.buffer, (int) index, dst, dstIndex, length);
        } else {
            int partLength = (int) (capacity() - index);
            System.arraycopy(this.buffer, (int) index, dst, dstIndex, partLength);
            System.arraycopy(this.buffer, 0, dst, dstIndex + partLength, length - partLength);
        }

        return this;
    }


    /**
     * Gets a short integer at the specified absolute {@code index} in this
     * buffer. This method does not modify {@code readerIndex} or
     * {@code writerIndex} of this buffer.
     *
     * @throws IndexOutOfBoundsException if the specified {@code index} is less than {@code 0} or {@code index + 2}
     *                                   is greater than {@code this.writerIndex}
     */
    public short getShort(long index) {
        checkIndex(index, 2);
        // Little-endian: bytes 0x34 then 0x12 give 0x1234. The sign extension of the high byte is
        // dropped by the cast to short.
        return (short) ((getByte(index) & 0xff) | (getByte(index + 1) << 8));
    }


    /**
     * Gets a unsigned short integer at the specified absolute
     * {@code index} in this buffer.
     *
     * @throws IndexOutOfBoundsException if the specified {@code index} is less than {@code 0} or {@code index + 2}
     *                                   is greater than {@code this.writerIndex}
     */
    public int getUnsignedShort(long index) {
        // The mask maps the signed short to 0..65535, so -1 becomes 65535.
        return getShort(index) & 0xFFFF;
    }

    /** Tells if there are more bytes. */
    public boolean isReadable() {
        return readableBytes() > 0;
    }

    /** Tells if greater than minimumReadableBytes. */
    public boolean isReadable(int minimumReadableBytes) {
        return readableBytes() >= minimumReadableBytes;
    }

    /** Tells if writable bytes more than minimumWritableBytes or not. */
    public boolean isWritable(int minimumWritableBytes) {
        return maxWritableBytes() >= minimumWritableBytes;
    }

    /**
     * Marks the current {@code readerIndex} in this buffer.  You can
     * reposition the current {@code readerIndex} to the marked
     * {@code readerIndex} by calling {@link #resetReaderIndex()}.
     * The initial value of the marked {@code readerIndex} is {@code 0}.
     *
     * @return DynamicByteBuffer
     */
    public DynamicByteBuffer markReaderIndex() {
        markedReaderIndex = readerIndex;
        return this;
    }

    /**
     * Gets a byte at the current {@code readerIndex} and increases
     * the {@code readerIndex} by {@code 1} in this buffer.
     *
     * @throws IndexOutOfBoundsException if {@code this.readableBytes} is less than {@code 1}
     */
    public byte readByte() {
        checkReadable(1);
        byte b = getByte(readerIndex);
        readerIndex += 1;
        return b;
    }

    /**
     * Transfers this buffer's data to the specified destination starting at
     * the current {@code readerIndex} and increases the {@code readerIndex}
     * by the number of the transferred bytes (= {@code dst.length}).
     *
     * @throws IndexOutOfBoundsException if {@code dst.length} is greater than {@code this.readableBytes}
     */
    public DynamicByteBuffer readBytes(byte[] dst) {
        return readBytes(dst, 0, dst.length);
    }

    /**
     * Transfers this buffer's data to the specified destination starting at
     * the current {@code readerIndex} and increases the {@code readerIndex}
     * by the number of the transferred bytes (= {@code length}).
     *
     * @throws IndexOutOfBoundsException if {@code length} is greater than {@code this.readableBytes} or if {@code dstIndex + length} is greater than
     *                                   {@code dst.length}
     */
    public DynamicByteBuffer readBytes(byte[] dst, int dstIndex, int length) {
        checkReadable(length);
        getBytes(readerIndex, dst, dstIndex, length);
        readerIndex += length;
        return this;
    }


    /**
     * Returns current reader index.
     */
    public long readerIndexValue() {
        return readerIndex;
    }


    /** Gets the byte at the specified absolute {@code index} as an unsigned value. */
    public short getByteAsShort(long index) {
        // The mask gives the byte's unsigned value in 0..255.
        return (short) (getByte(index) & 0xFF);
    }

    ///////////////////////////////////// Constructor Method Start /////////////////////////////////////

    public DynamicByteBuffer() {
        // The default capacity is 10 * 1024 = 10240 bytes.
        this(10 * 1024);
    }

    public DynamicByteBuffer(int capacity) {
        this.buffer = new byte[capacity];
    }

    public DynamicByteBuffer(byte[] buffer) {
        this.buffer = buffer;
        // Wraps the given array without copying it, with the whole array readable from readerIndex
        // 0.
        this.writerIndex = this.capacity();
    }

    ///////////////////////////////////// Constructor Method End  ///////////////////////////////////////

    ///////////////////////////////////// Member variable Start /////////////////////////////////////

    private byte[] buffer;
    private long readerIndex;
    private long writerIndex;
    private long markedReaderIndex;

    ///////////////////////////////////// Member variable End ///////////////////////////////////////

    /**
     * Slices the specified portion of this buffer.
     * This method does not modify {@code readerIndex} or {@code writerIndex} of
     * this buffer.
     *
     * @throws IndexOutOfBoundsException if the specified {@code index} is less than 0 or {@code index + length} is
     *                                   greater than {@code this.writerIndex}
     */
    public DynamicByteBuffer slice(long index, int length) {
        checkIndex(index, length);
        // The slice shares this buffer's array, so writes through either one are seen by both. Its
        // indices keep the same absolute values as in this buffer.
        DynamicByteBuffer slice = new DynamicByteBuffer();
        slice.buffer = this.buffer;
        slice.readerIndex = index;
        slice.writerIndex = index + length;
        return slice;
    }


    /**
     * Copies the readable bytes into a new array without moving readerIndex.
     */
    public byte[] toByteArray() {
        byte[] output = new byte[readableBytes()];

        getBytes(readerIndexValue(), output);
        return output;
    }

}
