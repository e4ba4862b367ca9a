package app.listener;

/**
 * A listener that hands a transfer on; ForwardingHandler passes forward to the one it is given.
 */
public interface TransferListener {
    void forward();
}
