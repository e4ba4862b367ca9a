/*
 * Decodes a reply that carries one indexed float parameter. parse reads the header, then a
 * one-byte index and a float value, and the getters expose these under two pairs of names.
 */
package app.ack;

import protocol.frame.ExtraData;

public class AckGetFcParam2 extends BaseMessage {


    float paramData;
    int paramIndex;

    public float getParamData() {
        return paramData;
    }

    public int getParamIndex() {
        return paramIndex;
    }

    /**
     * 解析飞控信息
     *
     * @param extraData 上下文数据
     */
    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        // The index byte is sign-extended into the int, so a wire byte 0xC8 gives -56 rather than
        // 200.
        paramIndex = extraData.getReader().readByte();
        paramData = extraData.getReader().readFloat();
    }

    @Override
    public String toString() {
        super.toString();
        return "AckGetFcParam{" +
                "paramData=" + paramData +
                ", paramIndex=" + paramIndex +
                '}';
    }

    public int getParamId() {
        return paramIndex;
    }

    public float getValue() {
        return paramData;
    }
}
