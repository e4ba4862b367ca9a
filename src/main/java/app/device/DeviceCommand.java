package app.device;

import java.io.Serializable;

import app.callback.ResultCallback;

/**
 * Base of every reply read from the link. The reply carries the callback of the request it
 * answers, and its report value (msgRpt, 0 = OK) is the error code.
 */
public abstract class DeviceCommand implements Serializable {
    private int seq;

    public abstract int getMsgRpt();

    public abstract int getSrcId();

    public abstract ResultCallback getCallback();

    public abstract void setCallback(ResultCallback callback);

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getSequence() {
        return seq;
    }

    public ResultCallback getListener() {
        return getCallback();
    }

    public int getErrorCode() {
        return getMsgRpt();
    }

    public int getResultCode() {
        return getMsgRpt();
    }

    /** The module that sent the reply. */
    public int getModuleId() {
        return getSrcId();
    }

    public boolean isSuccess() {
        return getMsgRpt() == 0;
    }
}
