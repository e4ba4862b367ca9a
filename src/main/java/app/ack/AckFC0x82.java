/*
 * Parses a reply carrying one short and exposes it as the ResponseMessage sequence number.
 */
package app.ack;

import protocol.frame.ExtraData;

public class AckFC0x82 extends ResponseMessage {

    private short packetSequence;

    public void readPayload(ExtraData extraData) {
        super.parseHeader(extraData);
        packetSequence = extraData.reader().readShort();
    }

    /**
     * The short is sign-extended to int, so a sequence of 0xFFFF reports -1 rather than 65535.
     */
    @Override
    public int getSequenceNumber() {
        return packetSequence;
    }


    @Override
    public String toString() {
        return "AckFC0x82{" +
                "packetSequence=" + packetSequence +
                '}';
    }

}
