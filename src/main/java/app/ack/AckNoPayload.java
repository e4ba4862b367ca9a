/*
 * Acknowledgement with no body: parse consumes only the shared message header.
 */
package app.ack;

import protocol.frame.ExtraData;

public class AckNoPayload extends BaseMessage {

    /**
     * 解析飞控信息
     *
     * @param extraData 上下文数据
     */
    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
    }
}
