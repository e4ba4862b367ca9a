package transfer;

/**
 * A transfer from the drone that is started (or started again) by load.
 */
public interface TransferListener {
    void load();
}
