package app.transfer;

/**
 * A transfer from the drone that can be stopped.
 */
public interface TransferListener {
    void stop();
}
