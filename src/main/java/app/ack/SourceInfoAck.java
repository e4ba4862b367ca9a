package app.ack;

import protocol.frame.ExtraData;

/**
 * The video source the aircraft reports: source type, reference and auxiliary index, status, one
 * signed byte each.
 */
public class SourceInfoAck extends BaseMessage {
    private int sourceType;
    private int refIndex;
    private int auxIndex;
    private int status;

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        sourceType = extraData.reader().readByte();
        refIndex = extraData.reader().readByte();
        auxIndex = extraData.reader().readByte();
        status = extraData.reader().readByte();
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getRefIndex() {
        return refIndex;
    }

    public int getAuxIndex() {
        return auxIndex;
    }

    public int getStatus() {
        return status;
    }
}
