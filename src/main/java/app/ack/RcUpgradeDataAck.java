/*
 * Decodes the remote controller's upgrade reply, which carries the current data index.
 */
package app.ack;

import protocol.frame.ExtraData;

public class RcUpgradeDataAck extends BaseMessage {

    private int currentSeq;             //当前下标

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        currentSeq = extraData.getPayload().readByte() & 0xff;
        // Low byte first: the bytes 0x34, 0x12 give 0x1234 (4660). Both bytes are masked, so the
        // index runs from 0 to 65535.
        currentSeq += (extraData.getPayload().readByte() & 0xff) << 8;
    }

    public int getCurrentSeq() {
        return currentSeq;
    }

    @Override
    public String toString() {
        return "AckRcUpgradeData{" +
                "currentSeq=" + currentSeq +
                '}';
    }
}
