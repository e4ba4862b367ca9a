package app.core2;

/**
 * The phone-side 4G state the x8d screen reports from the relay's link type: whether the 4G
 * module is unavailable and whether the phone has no network.
 */
public class FourGState {
    private volatile boolean fourGUnavailable;
    private volatile boolean noNetwork;

    public void setFourGUnavailable(boolean fourGUnavailable) {
        this.fourGUnavailable = fourGUnavailable;
    }

    public void setNoNetwork(boolean noNetwork) {
        this.noNetwork = noNetwork;
    }

    public void reset() {
        fourGUnavailable = false;
        noNetwork = false;
    }
}
