/*
 * Wraps a lazily created FlightStatePlayback and derives readiness from its flight phase.
 */
package app.core2;

import app.playback.FlightStatePlayback;

public class LinkState extends StateBase {
    FlightStatePlayback link;
    private int pollIntervalMs = 1500;
    private int retryCount = 1;
    private int retryLimit;
    private int sendRate;
    private int recvRate;
    private int errorCount;
    private int lastError;
    private int lastStatus;
    private int lastSeq;
    private int lastCode;

    public LinkState() {
        this.retryLimit = this.retryCount;
        this.sendRate = 10;
        this.recvRate = 10;
        this.errorCount = 0;
        this.lastError = 0;
        this.lastStatus = -1;
        this.lastSeq = -1;
        this.lastCode = -1;
    }

    /**
     * Creates a playback on first use, so getLink and isReady never see null; after setLink(null),
     * the next call builds a fresh instance.
     */
    public FlightStatePlayback getLink() {
        if(this.link == null) {
            this.link = new FlightStatePlayback();
        }

        return this.link;
    }

    /**
     * Ready in flight phases 0, 1 and 5. Each of the three getLink calls returns the same instance
     * once it has been created.
     */
    public boolean isReady() {
        return this.getLink().getFlightPhase() == 0 || this.getLink().getFlightPhase() == 1 || this.getLink().getFlightPhase() == 5;
    }

    public void setLink(FlightStatePlayback link) {
        this.link = link;
    }
}
