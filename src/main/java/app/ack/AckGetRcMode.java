/*
 * Parses a one-byte mode reply.
 */
package app.ack;

import protocol.frame.ExtraData;

/**
 * rc 模式
 */
public class AckGetRcMode extends BaseMessage {

    int mode;


    /**
     * The mode byte follows the header directly and is stored sign-extended, with no check against
     * known modes.
     */
    public void readPayload(ExtraData extraData) {
        super.parseHeader(extraData);
        mode = extraData.reader().readByte();
    }



    public int getMode() {
        return mode;
    }

    @Override
    public String toString() {
        return "AckGetRcMode{" +
                "mode=" + mode +
                '}';
    }


}
