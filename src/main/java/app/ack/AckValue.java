/*
 * Reads a single byte after the header into value; because it is sign-extended, it ranges from
 * -128 to 127.
 */
package app.ack;

import protocol.frame.ExtraData;

/**
 * 支持单一数据回调
 */

public class AckValue extends BaseMessage {
    private int value;

    public int getValue() {
        return value;
    }

    /**
     * 解析消息上下文
     *
     * @param extraData 上下文数据
     */
    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        value = extraData.getReader().readByte();
    }
}
