/*
 * Parses two reply kinds in one class and picks the payload layout from the message id in the
 * header.
 */
package app.ack;

import protocol.frame.ExtraData;

public class AckFcDualStatus extends BaseMessage {

    private int cmd71Value;
    private int cmd73Value;

    public int getCmd71Value() {
        return cmd71Value;
    }

    /**
     * getMsgId needs parseHeader to have run first. Both layouts use four bytes: id 71 keeps a
     * signed short and skips two bytes, and id 73 keeps an unsigned byte (0xFF gives 255) and
     * skips three. Any other id reads nothing past the header.
     */
    public void readPayload(ExtraData extraData) {
        super.parseHeader(extraData);
        int cmdId = getMsgId();
        if (cmdId == 71) {
            cmd71Value = extraData.reader().readShort();
            extraData.reader().readByte();
            extraData.reader().readByte();
        } else if (cmdId == 73) {
            cmd73Value = extraData.reader().readByte()&0xff;
            extraData.reader().readByte();
            extraData.reader().readByte();
            extraData.reader().readByte();
        }
    }


    /** The orbit speed (id 71). */
    public int getSpeed() {
        return cmd71Value;
    }
}
