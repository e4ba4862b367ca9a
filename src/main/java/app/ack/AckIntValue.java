/*
 * Reads one status byte after the header and returns it through the byte-typed getValue override
 * of CameraResponse.
 */
package app.ack;

import protocol.frame.ExtraData;

public class AckIntValue extends CameraResponse {
    private int status;

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        status = extraData.getReader().readByte();
    }

    @Override
    public byte getValue() {
        return (byte) status;
    }
}
