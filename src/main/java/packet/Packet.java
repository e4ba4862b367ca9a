package packet;

import java.io.Serializable;

import app.callback.ResultCallback;
import app.connection.Connection;
import app.usb.host.MessageType;
import protocol.frame.ExtraData;

/**
 * Base of a request: the frame it carries, the group and id of its message (which its reply
 * repeats) and the callback that gets the result. Request2 holds the wire bytes and the link
 * state.
 */
public abstract class Packet implements Serializable {
    private transient ExtraData packet;
    private int groupId;
    private int messageId;
    private int sequence;

    public abstract ResultCallback getCallback();

    public abstract void setCallback(ResultCallback callback);

    public abstract void setPayload(byte[] payload);

    public abstract byte[] getPayload();

    public abstract void setLinkType(MessageType type);

    public abstract void setSession(Connection session);

    public ResultCallback getListener() {
        return getCallback();
    }

    public void setConnection(Connection connection) {
        setSession(connection);
    }

    public void setMessageType(MessageType type) {
        setLinkType(type);
    }

    /** The bytes written on the link. */
    public void setData(byte[] data) {
        setPayload(data);
    }

    public byte[] getData() {
        return getPayload();
    }

    public void setPacket(ExtraData packet) {
        this.packet = packet;
    }

    public ExtraData getPacket() {
        return packet;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public int getMsgId() {
        return messageId;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getSequence() {
        return sequence;
    }

    /** The module the request goes to, or -1 with no frame. */
    public int getDeviceType() {
        return packet == null ? -1 : packet.getHeader().getDesId();
    }

    public int getSubType() {
        return messageId;
    }

    public int getDataLength() {
        return packet == null ? 0 : packet.getHeader().getDataLength();
    }

    public int getRetryCount2() {
        return 0;
    }
}
