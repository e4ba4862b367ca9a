package app.ack;

import protocol.frame.ExtraData;

/**
 * Reply to building the camera's media list (group 0x07, id 0x10): a result code,
 * 100 when the media list is ready.
 */
public class BaseResponse extends BaseMessage {
    private int code;

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        code = extraData.reader().readByte() & 0xFF;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "BaseResponse{code=" + code + ", report=" + getMsgRpt() + '}';
    }
}
