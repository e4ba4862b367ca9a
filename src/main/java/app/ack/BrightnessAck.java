/*
 * Decodes a screen-brightness reply: the shared header, then one signed 16-bit brightness value.
 */
package app.ack;

import protocol.frame.ExtraData;

/**
 * 获取屏幕亮度返回
 */
public class BrightnessAck extends BaseMessage {
    /**
     * 屏幕亮度
     */
    private short brightness;

    public short getBrightness() {
        return brightness;
    }

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        // The short is signed, so raw values above 32767 come back negative; a caller needing
        // 0-65535 must mask with 0xffff.
        brightness = extraData.getPayload().readShort();
    }

    @Override
    public String toString() {
        return "AckFC0x13{" +
                "brightness=" + brightness +
                '}';
    }
}
