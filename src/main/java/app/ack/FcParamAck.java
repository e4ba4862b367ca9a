/*
 * Decodes the reply to a flight-controller parameter-set switch: one signed byte holding the set
 * number.
 */
package app.ack;

import protocol.frame.ExtraData;

/**
 * 应答飞控参数集切换命令
 */
public class FcParamAck extends BaseMessage {
    int paraset;//参数集编号

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        paraset = extraData.getPayload().readByte();
    }

    @Override
    public String toString() {
        return "AckSetFcParam{" +
                "paraset=" + paraset +
                '}';
    }
}
