package app.control2;

import app.callback.ResultCallback;
import app.codec.SecondaryCommandSender;
import app.command2.ControlCommands;

/**
 * 命令发送门面：对外统一委托到底层 {@link SecondaryCommandSender} 实现。
 */
public class SecondarySender {

    /**
     * The field is final and the constructor is private, so getInstance is the only way to reach
     * this delegate.
     */
    private final ControlCommands sender = new SecondaryCommandSender();

    public static SecondarySender getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Sets the relay link type (relay command 39): auto mode, RC mode and FPV mode, forwarded in
     * order.
     */
    public void setRelayLinkType(int autoMode, int rcMode, int fpvMode, ResultCallback callback) {
        this.sender.setRelayLinkType(autoMode, rcMode, fpvMode, callback);
    }

    public void sendBytePair(byte param1, byte param2, ResultCallback callback) {
        this.sender.setRepeaterMode(param1, param2, callback);
    }

    public void requestState(ResultCallback callback) {
        this.sender.stopRepeater(callback);
    }

    public void requestStatus(ResultCallback callback) {
        this.sender.startRepeater(callback);
    }

    private SecondarySender() {
    }

    /** The radio band (group 4 id 15, answered with an AckBandFrequency). */
    public void getBandFrequency(ResultCallback callback) {
        this.sender.queryBandFrequency(callback);
    }

    public void requestBandFrequency(ResultCallback callback) {
        this.sender.queryBandFrequency(callback);
    }

    /** The relay link mode (auto, RC, FPV): the relay link type command. */
    public void setRelayLinkMode(int mode, int rcMode, int fpvMode, ResultCallback callback) {
        setRelayLinkType(mode, rcMode, fpvMode, callback);
    }

    /** Sets the radio band (group 4 id 14 [channel, band]); getBandFrequency reads it (id 15). */
    public void setBandFrequency(byte channel, byte band, ResultCallback callback) {
        this.sender.setBandFrequency(channel, band, callback);
    }

    private static class InstanceHolder {
        static SecondarySender INSTANCE = new SecondarySender();
    }
}
