package app.ack;

import protocol.frame.ExtraData;

/**
 * Acknowledgement of a file data or stop request (camera group 0x07, ids 0x02, 0x13): only the report.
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
