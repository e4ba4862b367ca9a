package app.ack;

/**
 * A camera setting's reply (camera group 2): the group and message id of the setting it answers and
 * the one value byte the camera reports for it (AckIntValue reads it).
 */
public abstract class CameraResponse extends BaseMessage {

    /** The value byte of the reply. */
    public abstract byte getValue();

    public byte getPayloadByte() {
        return getValue();
    }

    public int getMsgType() {
        return getGroupId();
    }

    public int getType() {
        return getGroupId();
    }

    public int getCommand() {
        return getMsgId();
    }
}
