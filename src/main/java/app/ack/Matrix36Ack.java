/*
 * Decodes 36 signed shorts preceded by a four-byte id, 148 body bytes after the header.
 */
package app.ack;

import protocol.frame.ExtraData;

public class Matrix36Ack extends BaseMessage {

    private int matrixId;
    private final short[] matrix = new short[36];

    /**
     * Returns the internal array itself, so a later parse overwrites values a caller already
     * holds.
     */
    public short[] getMatrix() {
        return matrix;
    }

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        matrixId = extraData.getPayload().readInt();
        for (int i = 0; i < matrix.length; i++) {
            matrix[i] = extraData.getPayload().readShort();
        }
    }
}
