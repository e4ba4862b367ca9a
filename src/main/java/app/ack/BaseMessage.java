package app.ack;

import protocol.frame.ExtraData;
import app.callback.ResultCallback;
import app.device.DeviceCommand;

/**
 * 基础数据帧
 */
public abstract class BaseMessage extends DeviceCommand implements ErrorAck {
    /**
     * Header fields are filled only by parseHeader; until a subclass calls it, they all read 0.
     */
    private int srcId;
    private int desId;
    private int seq;
    private int version;
    private int groupId;
    private int msgId;
    private int msgRpt;
    private ResultCallback callback;

    @Override
    public int getMsgRpt() {
        return msgRpt;
    }

    @Override
    public int getSrcId() {
        return srcId;
    }

    @Override
    public ResultCallback getCallback() {
        return callback;
    }

    @Override
    public void setCallback(ResultCallback resultCallback) {
        callback = resultCallback;
    }

    /**
     * Must run before any subclass reads its body. It consumes the header ids and sequence, then
     * the payload's version, group, message id and report value, then skips 4, so the cursor ends
     * at the message body. The payload's position must be at the message start (0).
     */
    protected void parseHeader(ExtraData extraData) {
        //解析包头
        srcId = extraData.getHeader().getSrcId();
        desId = extraData.getHeader().getDesId();
        seq = extraData.getHeader().getSeq();
        //解析数据
        version = extraData.getPayload().getVersion();
        groupId = extraData.getPayload().getGroupId();
        msgId = extraData.getPayload().getMsgId();
        msgRpt = extraData.getPayload().getMsgRpt();
        extraData.getPayload().skip(4);
        // A reply carries the callback of the request it answers (set when the link matched it).
        if (extraData.getHandler() != null) {
            callback = extraData.getHandler();
        }
    }

    public int getGroupId() {
        return groupId;
    }

    public int getVersion() {
        return version;
    }

    public int getMsgId() {
        return msgId;
    }

    /**
     * Returns whatever the payload has not yet consumed, so after parseHeader this is just the
     * body.
     */
    protected byte[] readBody(ExtraData extraData) {
        return extraData.getPayload().readRemaining();
    }

    public int getSeq() {
        return seq;
    }

    @Override
    public String toString() {
		return "X8BaseMessage{" +
				"srcId=" + srcId +
				", desId=" + desId +
				", seq=" + seq +
				", version=" + version +
				", groupID=" + groupId +
				", msgId=" + msgId +
				", msgRpt=" + msgRpt +
				'}';
    }
}
