/*
 * Reads a relay heartbeat: a two-byte status word and a signal byte after the header. On each
 * unpack it also records the frame's link type, the current time and the aircraft radio's signal
 * strength in AppConfig. getLevel maps the quality bits of the status word to a signal level.
 */
package app.ack;

import config.AppConfig;
import app.core2.DroneHub;
import protocol.frame.ExtraData;
import app.signal.RcSignalLevel;

public class AutoRelayHeart extends BaseMessage {

    private short status;

    private int signal;

    // bits 12-13 of the status word
    private int getQualityLevel(){
        return status >> 12 & 3;
    }

    public int getSignal() {
        return signal;
    }

    public short getStatus() {
        return status;
    }

    /**
     * Quality 3 maps to STRONG and 2 maps to MIDDLE; 0 and 1 fall through to LOW. For example,
     * status 0x3000 gives STRONG and 0x2000 gives MIDDLE.
     */
    public RcSignalLevel getLevel() {
        int qualityLevel = getQualityLevel();
        RcSignalLevel level = RcSignalLevel.LOW;
        if (qualityLevel == 2) {
            level = RcSignalLevel.MIDDLE;
        } else if (qualityLevel == 3) {
            level = RcSignalLevel.STRONG;
        }
        return level;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public void unpack(ExtraData data) {
        super.parseHeader(data);
        status = data.reader().readShort();
        signal = data.reader().readByte();
        // The signal strength falls back to 0 when there is no aircraft or no radio, so the record
        // is still written.
        float R = DroneHub.getInstance().getAircraft() != null && DroneHub.getInstance().getAircraft().getRadio() != null
                ? DroneHub.getInstance().getAircraft().getRadio().getSignalStrength() : 0.0F;
        AppConfig.getInstance().recordRelay(data.route().getLinkType(),System.currentTimeMillis(),R);
    }

    @Override
    public String toString() {
        return "AutoRelayHeart{" +
                "status=" + status +
                '}';
    }
}
