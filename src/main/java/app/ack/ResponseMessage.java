package app.ack;

/**
 * A data-upload reply that reports the sequence number of the packet the aircraft took (the AGPS
 * upload's FC group 0x15 id 0x82, read by AckFC0x82).
 */
public abstract class ResponseMessage extends BaseMessage {

    public abstract int getSequenceNumber();

    public int getIndex() {
        return getSequenceNumber();
    }
}
