package usb.session;

/**
 * Progress counters forwarded by notifyStatus to one registered listener.
 */
public interface StatusListener {
    void onStatus(int total, int block, int packet, int sendFailTimes, int sendSuccTimes);
}
