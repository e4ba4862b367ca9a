/*
 * Decodes the loudspeaker model reply: the shared header, then one byte.
 */
package app.ack;

import protocol.frame.ExtraData;

/**
 *  获取喊话器版本号信息
 */
public class LoudspeakerModelAck extends BaseMessage {
    /**
     * 喊话器版本信息
     */
    private int loudspeakerModel;


    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        // A signed byte widened to int, so a model number above 127 reads as negative.
        loudspeakerModel = extraData.getPayload().readByte();
    }

    @Override
    public String toString() {
        return "AckGetLoudspeakerModel{" +
                "loudspeakerModel=" + loudspeakerModel +
                '}';
    }
}
