/*
 * Parses a reply whose payload is a short followed by two bytes (a version number, a GPS-valid
 * flag and a send-request state); only the last of these has a getter.
 */
package app.ack;

import protocol.frame.ExtraData;

public class AckFC0x80 extends BaseMessage {

    private short dynamicNFZVersion;
    private byte gpsValidFlag;
    private byte requestSendState;

    public byte getRequestSendState() {
        return requestSendState;
    }

    /**
     * The short is read first, so the two bytes after it land in gpsValidFlag and then
     * requestSendState.
     */
    public void readPayload(ExtraData extraData) {
        super.parseHeader(extraData);
        dynamicNFZVersion = extraData.reader().readShort();
        gpsValidFlag = extraData.reader().readByte();
        requestSendState = extraData.reader().readByte();
    }


    @Override
    public String toString() {
        return "AckFC0x80{" +
                "dynamicNFZVersion=" + dynamicNFZVersion +
                ", gpsValidFlag=" + gpsValidFlag +
                ", requestSendState=" + requestSendState +
                '}';
    }
}
