/*
 * Keeps one lazily created PacketHandler behind the SensorCommands type and maps each public
 * method onto one of its handlers. The calls cover the tracking box, single int flags and one-byte
 * option values. The screen-facing names in the second half reduce to sendValues, applyFlag or
 * setOption. initContext, or its alias setListener, hands an Android Context to the PacketHandler.
 */
package app.control2;

import android.content.Context;

import app.callback.ResultCallback;
import app.codec.PacketHandler;
import app.command2.SensorCommands;

/**
 * 单例门面：将 {@link SensorCommands} 的调用委托给 {@link PacketHandler}。
 */
public class ExtendedSender {

    /**
     * volatile, so with the double-checked locking in getInstance a thread that sees a non-null
     * value also sees a fully constructed object.
     */
    private static volatile ExtendedSender instance;

    private final SensorCommands sender;

    /**
     * Because the constructor is public, getInstance's object is shared but not the only possible
     * one. Each new ExtendedSender builds its own PacketHandler.
     */
    public ExtendedSender() {
        this.sender = new PacketHandler();
    }

    public static ExtendedSender getInstance() {
        // The first check skips the lock once the instance exists. The second check, under the
        // class lock, stops two racing threads from both constructing one.
        if (instance == null) {
            synchronized (ExtendedSender.class) {
                if (instance == null) {
                    instance = new ExtendedSender();
                }
            }
        }
        return instance;
    }

    public void sendBytePair(byte speedPercent, byte azimuth, ResultCallback callback) {
        this.sender.onQueryPair(speedPercent, azimuth, callback);
    }

    public void requestState(ResultCallback callback) {
        this.sender.onRequestA(callback);
    }

    public void requestStatus(ResultCallback callback) {
        this.sender.onSimpleRequest(callback);
    }

    /**
     * setContext is reached through the concrete PacketHandler, not through the SensorCommands
     * type of the field.
     */
    public void initContext(Context context) {
        ((PacketHandler) this.sender).setContext(context);
    }

    public void sendValues(ResultCallback callback, int x, int y, int width, int height, int id) {
        this.sender.onMultiInt(callback, x, y, width, height, id);
    }

    public void sendByteBlock(byte p1, byte p2, byte p3, byte p4, byte p5, byte p6, byte p7, ResultCallback callback) {
        this.sender.onSevenBytes(p1, p2, p3, p4, p5, p6, p7, callback);
    }

    public void applyFlag(ResultCallback callback, int flag) {
        this.sender.onIntValue(callback, flag);
    }

    public void setMode(byte mode, ResultCallback callback) {
        this.sender.onByteOnly(mode, callback);
    }

    public void requestInfo(ResultCallback callback) {
        this.sender.onEmpty(callback);
    }

    public void setOption(byte value, ResultCallback callback) {
        this.sender.onByteValue(value, callback);
    }

    // ---- Names the track, AGPS and avoidance screens use.

    /** The tracking box (x, y, width, height, target id). */
    public void sendVcRect(ResultCallback callback, int x, int y, int width, int height, int id) {
        // sendVcRect and setVcRectF pass the same five ints, in the same order, to onMultiInt.
        sendValues(callback, x, y, width, height, id);
    }

    public void setVcRectF(ResultCallback callback, int x, int y, int width, int height, int id) {
        sendValues(callback, x, y, width, height, id);
    }

    /**
     * execute and requestReport both forward the value to onIntValue through applyFlag.
     */
    public void execute(ResultCallback callback, int value) {
        applyFlag(callback, value);
    }

    public void requestReport(ResultCallback callback, int value) {
        applyFlag(callback, value);
    }

    /** Tells the vision module that obstacle avoidance is on (1) or off (0). */
    public void notifyAvoidanceEnabled(ResultCallback callback) {
        // Both avoidance notices reach onByteValue through setOption: 1 here and 0 in
        // notifyAvoidanceClosed.
        setOption((byte) 1, callback);
    }

    public void notifyAvoidanceClosed(ResultCallback callback) {
        setOption((byte) 0, callback);
    }

    /**
     * Sends option byte 0, and reportAvoidanceBrake sends byte 1.
     */
    public void reportAvoidanceClose(ResultCallback callback) {
        notifyAvoidanceClosed(callback);
    }

    /** Obstacle braking back on (the normal avoidance). */
    public void reportAvoidanceBrake(ResultCallback callback) {
        notifyAvoidanceEnabled(callback);
    }
    /** The x8d screen's name for initContext: the context the replies' messages are read with. */
    public void setListener(Context context) {
        initContext(context);
    }
}
