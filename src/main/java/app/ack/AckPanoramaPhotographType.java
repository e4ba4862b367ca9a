/*
 * Reads the header and then three bytes in order: mode, current count and total count. The two
 * counts have getters and are returned as signed bytes; mode appears only in toString.
 */
package app.ack;

import protocol.frame.ExtraData;

public class AckPanoramaPhotographType extends BaseMessage {
    private byte mode;
    private byte currentNum;
    private byte totalNum;

    public byte getCurrentNum() {
        return currentNum;
    }

    public byte getTotalNum() {
        return totalNum;
    }

    public void unpack(ExtraData data) {
        super.parseHeader(data);
        mode = data.reader().readByte();
        currentNum = data.reader().readByte();
        totalNum = data.reader().readByte();
    }

    @Override
    public String toString() {
        return "AckPanoramaPhotographType{" +
                "mode=" + mode +
                ", currentNum=" + currentNum +
                ", totalNum=" + totalNum +
                '}';
    }
}
