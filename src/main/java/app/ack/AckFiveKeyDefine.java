/*
 * Parses a key report made of a key index byte followed by a key action byte.
 */
package app.ack;

import protocol.frame.ExtraData;

/**
 * key define
 */
public class AckFiveKeyDefine extends BaseMessage {

    //按键序号
    private byte adckeyIndex;
    private byte adckeyAction;


    public byte getAdckeyAction() {
        return adckeyAction;
    }

    public byte getAdckeyIndex() {
        return adckeyIndex;
    }

    /**
     * The index is read before the action, and both are signed bytes kept exactly as they arrive.
     */
    public void readPayload(ExtraData extraData) {
        super.parseHeader(extraData);
        adckeyIndex = extraData.reader().readByte();
        adckeyAction = extraData.reader().readByte();
    }


    @Override
    public String toString() {
        return "AckFiveKeyDefine{" +
                "adckeyIndex=" + adckeyIndex +
                ", adckeyAction=" + adckeyAction +
                '}';
    }



}
