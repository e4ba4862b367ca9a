package listener;

/**
 * Takes raw bytes to write on the link.
 */
public interface ByteStreamListener {
    void onData(byte[] data);
}
