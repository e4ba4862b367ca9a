package app.ack;

import protocol.frame.ExtraData;

/**
 * Acknowledgement of a file data, speed or stop request (camera group 0x07): only the report.
 */
public class AckResponse extends BaseMessage {
    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
    }

    public int getReport() {
        return getMsgRpt();
    }

    @Override
    public String toString() {
        return "AckResponse{report=" + getMsgRpt() + '}';
    }
}
