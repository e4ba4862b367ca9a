package ack;

/**
 * A camera query's reply that reports a 1-based option index (camera group 2 ids 0x5A and 0x5C,
 * read by app.ack.AckByteValue).
 */
public interface AckIndex {
    byte getIndex();
}
