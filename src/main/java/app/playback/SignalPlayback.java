/*
 * Holds a signal record of eight bytes after the header. Two of them mean something here:
 * strength, mapped to a GPS level, and signal, mapped to a flight-controller link level. The
 * others are read only to keep the offsets right.
 */
package app.playback;

import app.signal.FcConnectionState;
import app.signal.GpsSignalLevel;

import protocol.frame.ExtraData;
import app.ack.BaseMessage;

public class SignalPlayback extends BaseMessage {
    int strength, reserve1, reserve2, reserve3, reserve4, reserve5, signal,reserve6;
    /**
     * The unmapped strength byte.
     */
    public int getStrengthRaw() {
        return strength;
    }

    public GpsSignalLevel getStrengthLevel(){
        // At most 6 is LOW and 7 to 12 is MIDDLE. Everything else, including 13 through the final
        // else, is STRONG.
        if(strength<=6){
            return GpsSignalLevel.LOW;
        }else if(strength<=12 && strength>=7){
            return GpsSignalLevel.MIDDLE;
        }else if(strength>13){
            return GpsSignalLevel.STRONG;
        }else {
            return GpsSignalLevel.STRONG;
        }
    }
    public FcConnectionState getSignalLevel() {
        // Checked from strongest down: 81 or more is STRONG, 30 to 80 is MIDDLE, below 30 is LOW.
        // So 80 gives MIDDLE and 81 gives STRONG.
        if (isStrongSignal()) {
            return FcConnectionState.STRONG;
        }
        if (isMidSignal()) {
            return FcConnectionState.MIDDLE;
        }

        if (isWeakSignal()) {
            return FcConnectionState.LOW;
        }
        return FcConnectionState.NOSIGNAL;
    }

    public boolean isWeakSignal() {
        return signal < 30;
    }

    public boolean isMidSignal() {
        return signal >= 30 && signal <= 80;
    }

    public boolean isStrongSignal() {
        return signal > 80;
    }

    public void readFrom(ExtraData b_) {
        super.parseHeader(b_);
        // strength is the first byte and signal the seventh. Reordering the reads would swap the
        // meanings.
        strength = b_.getReader().readByte();
        reserve1 = b_.getReader().readByte();
        reserve2 = b_.getReader().readByte();
        reserve3 = b_.getReader().readByte();
        reserve4 = b_.getReader().readByte();
        reserve5 = b_.getReader().readByte();
        signal = b_.getReader().readByte();
        reserve6 = b_.getReader().readByte();
    }
}
