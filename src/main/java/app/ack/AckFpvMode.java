package app.ack;

import protocol.frame.ExtraData;

public class AckFpvMode extends BaseMessage {
    /**
     * Holds -1 until unpack has run, so callers can tell that no mode has been received yet.
     */
    int mode = -1;

    public int getMode() {
        return mode;
    }

    public void unpack(ExtraData data) {
        super.parseHeader(data);
        mode = data.reader().readByte();
    }

    @Override
    public String toString() {
        return "AckGetFpvMode{" +
                "mode=" + mode +
                '}';
    }
}
