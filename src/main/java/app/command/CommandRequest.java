/*
 * Wraps a protocol packet as a Request2 and turns it into the bytes to send. setPayload2 copies
 * the payload's first two bytes into the group and message ids, takes sequence and destination
 * from the header, and stores the payload in the body. sendEncrypted or sendPlain then serialises
 * the packet, sets message type JaldeNo4 and stores the data, framed by a type-0 FrameEncoder or
 * raw. setPayload2 must come before either send call, since both serialise the packet as it
 * stands.
 */
package app.command;

import app.callback.FrameEncoder;
import app.core.AppConfig;
import protocol.frame.ExtraData;
import app.usb.host.MessageType;
import net.garrobex.Request2;

public class CommandRequest extends Request2 {
    ExtraData packet;

    public CommandRequest(ExtraData packet) {
        this.packet = packet;
        setPacket(packet);
    }

    /**
     * packet stays null here, so setPayload2, the send calls, getDataLength and getRetryCount2
     * need the other constructor; requests built this way only take bytes from wrapPayload or
     * packPayload through setData.
     */
    public CommandRequest() {
    }

    private byte[] encodeBytes(byte[] payload) {
        FrameEncoder buffer = new FrameEncoder(0);
        buffer.getPayloadBuffer().write(payload);
        return buffer.encodeFrame();
    }

    byte[] wrapPayload(byte[] payload, int type) {
        FrameEncoder buffer = new FrameEncoder(type);
        // A null payload is skipped, so an empty data packet of the given type is encoded.
        if (payload != null) {
            buffer.getPayloadBuffer().write(payload);
        }
        byte[] value = buffer.encodeDataPacket();
        // With AppConfig.showGuide set, the encoded data packet is framed again inside a type-5
        // frame.
        if (AppConfig.showGuide)
            value = this.packPayload(value, 5);
        return value;
    }

    byte[] packPayload(byte[] payload, int type) {
        FrameEncoder buffer = new FrameEncoder(type);
        buffer.getPayloadBuffer().write(payload);
        return buffer.encodeFrame();
    }

    void sendEncrypted() {
        byte[] content = packet.toBytes();
        setMessageType(MessageType.JaldeNo4);
        setData(this.encodeBytes(content));
    }

    public void sendPlain() {
        byte[] content = packet.toBytes();
        setMessageType(MessageType.JaldeNo4);
        setData(content);
    }

    public void setPayload2(byte[] payload) {
        // Masking with 0xff keeps the ids in 0..255; for example, byte 0xC8 gives 200 rather than
        // -56.
        setGroupId(payload[0] & 0xff);
        setMessageId(payload[1] & 0xff);
        setSequence(packet.getHeader().getSequence());
        // The reply comes from the module the request goes to.
        setStatus(packet.getHeader().getDesId());
        packet.getBody().setPayload(payload);

    }

    /** The message bytes already set with setPayload, framed for sending. */
    void pack() {
        setPayload2(getPayload());
        sendEncrypted();
    }

    private boolean encryption = true;

    /** Cleared by the plain telemetry commands; the send calls (sendEncrypted, sendPlain, pack) do not read it. */
    void setEncryption(boolean encryption) {
        this.encryption = encryption;
    }

    boolean isEncryption() {
        return encryption;
    }

    @Override
    public int getDataLength() {
        return packet.getHeader().getDataLength();
    }

    @Override
    public int getRetryCount2() {
        return packet.getHeader().getRetryCount();
    }
}
