package app.core2;

import ack.RepeaterDeviceInfoAck;
import app.ack.AutoRelayLinkType;

/**
 * What the relay on the aircraft side reports: its link state and its device information.
 */
public class ImageState {
    private final RepeaterState repeaterState = new RepeaterState();
    private final RepeaterDeviceInfoAck repeaterDeviceState = new RepeaterDeviceInfoAck();

    public RepeaterState getRepeaterState() {
        return repeaterState;
    }

    public RepeaterDeviceInfoAck getRepeaterDeviceState() {
        return repeaterDeviceState;
    }

    public AutoRelayLinkType getRelayLink() {
        return repeaterState.getLatest();
    }

    public AutoRelayLinkType getLatest() {
        return repeaterState.getLatest();
    }
}
