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

    public AutoRelayLinkType getLinkType() {
        return repeaterState.getLatest();
    }

    public AutoRelayLinkType getRelayLinkType() {
        return repeaterState.getLatest();
    }

    /** The relay's heartbeat state (its signal level is bit 10 of the status word). */
    public SignalState getRelayInfo() {
        return DroneHub.getInstance().getPowerState();
    }
}
