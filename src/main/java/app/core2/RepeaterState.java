package app.core2;

import app.ack.AutoRelayLinkType;
import protocol.frame.ExtraData;

/**
 * The latest relay link report (link type, quality, 4G values).
 */
public class RepeaterState {
    private volatile AutoRelayLinkType latest;

    public void onRelayData(ExtraData data) {
        AutoRelayLinkType type = new AutoRelayLinkType();
        type.unpack(data);
        latest = type;
        DroneHub.getInstance().notifyRelayLink(type);
    }

    public AutoRelayLinkType getLatest() {
        return latest;
    }
}
