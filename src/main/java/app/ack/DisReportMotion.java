/*
 * Parses two ints and a float, in that order, into detaX, detaY and zoom; toString is the only
 * place these values are exposed.
 */
package app.ack;

import protocol.frame.ExtraData;

public class DisReportMotion extends BaseMessage {

    private int detaX;
    private int detaY;
    private float zoom;

    public void readPayload(ExtraData extraData) {
        super.parseHeader(extraData);
        detaX = extraData.reader().readInt();
        detaY = extraData.reader().readInt();
        zoom = extraData.reader().readFloat();
    }

    @Override
    public String toString() {
        return "DisReportMotion{" +
                "detaX=" + detaX +
                ", detaY=" + detaY +
                ", zoom=" + zoom +
                '}';
    }
}
