/*
 * Builds command requests sent from the ground station module to the gimbal module. Each public
 * method takes a request from buildRequest, sets a payload and frames it with sendEncrypted before
 * returning it. Written payloads start with group 9 and a message id, which setPayload2 copies
 * into the request. Bytes not assigned stay zero, so the two bytes after the ids are zero in each
 * such payload. The inherited sequence is stamped but not advanced here, and queryGimbalAngle and
 * queryGimbalSpeed set timeout or retries after framing.
 */
package app.command;

import app.callback.ResultCallback;
import app.connection.Connection;
import app.format.ByteFormatter;
import protocol.frame.ExtraData;
import app.util2.ByteConverter;
import com.briritor.host.HostLogBack;
import net.garrobex.Request2;

public class GimbalCommands extends CommandBase {
    private Connection listener;
    private ResultCallback session;

    public GimbalCommands(Connection listener, ResultCallback session) {
        this.listener = listener;
        this.session = session;
    }

    private CommandRequest buildRequest(byte module_id) {
        ExtraData packet = new ExtraData();
        packet.getHeader().setType((byte) 1);
        packet.getHeader().setFlag((byte) 0);
        packet.getHeader().setSource((byte) ModuleId.MODULE_GCS.ordinal());
        packet.getHeader().setTarget(module_id);
        packet.getHeader().setSequence(sequence);
        CommandRequest request = new CommandRequest(packet);
        request.setConnection(listener);
        request.setCallback(session);
        return request;
    }

    public CommandRequest queryGimbalGain() {
        CommandRequest request = buildRequest((byte) ModuleId.MODULE_GIMBAL.ordinal());
        // queryGimbalGain sends message 31 in four bytes, and setGimbalGain sends message 30 with
        // the gain in byte 4.
        byte[] result = new byte[4];
        result[0] = (byte) 9;
        result[1] = (byte) 31;
        request.setPayload2(result);
        request.sendEncrypted();
        HostLogBack.getInstance().writeLog("");
        return request;
    }

    public CommandRequest lockGimbal() {
        CommandRequest request = buildRequest((byte) ModuleId.MODULE_GIMBAL.ordinal());
        // Five bytes with byte 4 left zero; unlockGimbal sends message 29 in four bytes.
        byte[] result = new byte[5];
        result[0] = (byte) 9;
        result[1] = 106;
        request.setPayload2(result);
        request.sendEncrypted();
        return request;
    }

    public CommandRequest unlockGimbal() {
        CommandRequest request = buildRequest((byte) ModuleId.MODULE_GIMBAL.ordinal());
        byte[] result = new byte[4];
        result[0] = (byte) 9;
        result[1] = 29;
        request.setPayload2(result);
        request.sendEncrypted();
        return request;
    }

    public Request2 queryGimbalAngle() {
        CommandRequest request = buildRequest((byte) ModuleId.MODULE_GIMBAL.ordinal());
        request.setPayload2(new byte[]{});
        request.sendEncrypted();
        request.setTimeout(60000);
        request.setRetryCount(10);
        return request;
    }

    public CommandRequest centerGimbal() {
        CommandRequest request = buildRequest((byte) ModuleId.MODULE_GIMBAL.ordinal());
        request.setPayload2(new byte[]{});
        request.sendEncrypted();
        return request;
    }

    public CommandRequest pauseGimbal() {
        CommandRequest request = buildRequest((byte) ModuleId.MODULE_GIMBAL.ordinal());
        byte[] bytes = {};
        request.setPayload2(bytes);
        request.sendEncrypted();
        ByteFormatter.toHexString(bytes);
        return request;
    }

    /** Reads the pitch speed limit (gimbal group 9 id 41, an AckGetPitchSpeed; id 40 sets it). */
    public CommandRequest queryPitchSpeedLimit() {
        CommandRequest request = buildRequest((byte) ModuleId.MODULE_GIMBAL.ordinal());
        byte[] bytes = {9, 41, 0, 0};
        request.setPayload2(bytes);
        request.sendEncrypted();
        ByteFormatter.toHexString(bytes);
        return request;
    }

    public CommandRequest resetGimbalParams() {
        CommandRequest request = buildRequest((byte) ModuleId.MODULE_GIMBAL.ordinal());
        byte[] result = new byte[4];
        result[0] = 9;
        result[1] = 47;
        request.setPayload2(result);
        request.sendEncrypted();
        return request;
    }

    public CommandRequest setGimbalPitch(int degrees) {
        CommandRequest request = buildRequest((byte) ModuleId.MODULE_GIMBAL.ordinal());
        int offset = 0;
        // The 17 bytes are group 9, message 6, two zeros, then 0x0a and two zeros, the 10000 value
        // from shortToBytes, and four zeros. After those come the angle in hundredths as 2
        // little-endian bytes and two trailing zeros.
        byte[] result = new byte[17];
        result[offset++] = (byte) 0x09;
        result[offset++] = (byte) 0x06;
        result[offset++] = (byte) 0x00;
        result[offset++] = (byte) 0x00;
        result[offset++] = (byte) 0x0a;
        result[offset++] = (byte) 0x00;
        result[offset++] = (byte) 0x00;
        short freq = 10000;
        byte[] freq_byte = ByteConverter.shortToBytes(freq);
        result[offset++] = freq_byte[0];
        result[offset++] = freq_byte[1];
        result[offset++] = 0x00;
        result[offset++] = 0x00;
        result[offset++] = 0x00;
        result[offset++] = 0x00;
        // Degrees become hundredths and only the low 16 bits are sent. For example, -30 gives
        // -3000, written 0x48, 0xF4.
        degrees *= 100;
        result[offset++] = (byte) degrees;
        result[offset++] = (byte) (degrees >> 8);
        result[offset++] = 0x00;
        result[offset++] = 0x00;
        request.setPayload2(result);
        request.sendEncrypted();
        return request;
    }

    public CommandRequest setGimbalGain(int gain) {
        CommandRequest request = buildRequest((byte) ModuleId.MODULE_GIMBAL.ordinal());
        byte[] result = new byte[5];
        result[0] = (byte) 9;
        result[1] = 30;
        // Only the low byte of gain is kept, so 300 is sent as 44.
        result[4] = (byte) gain;
        request.setPayload2(result);
        request.sendEncrypted();
        return request;
    }

    public CommandRequest setGimbalAngle(int axis, float angle) {
        CommandRequest request = buildRequest((byte) ModuleId.MODULE_GIMBAL.ordinal());
        byte[] result = new byte[9];
        byte[] bytes;
        result[0] = (byte) 9;
        result[1] = 105;
        result[2] = 0;
        result[3] = 0;
        result[4] = (byte) axis;
        // The floatToBytes output goes into bytes 5 to 8 in the order it returns; only its first
        // four bytes are used.
        bytes = ByteConverter.floatToBytes(angle);
        result[5] = bytes[0];
        result[6] = bytes[1];
        result[7] = bytes[2];
        result[8] = bytes[3];
        request.setPayload2(result);
        request.sendEncrypted();
        return request;
    }

    /** The gimbal tuning: an axis and three floats (gimbal group 9 id 28). */
    public CommandRequest setGimbalRotation(int axis, float s, float e, float offset) {
        CommandRequest request = buildRequest((byte) ModuleId.MODULE_GIMBAL.ordinal());
        // The 17 bytes are the ids at 0 and 1, the axis low byte at 4, and the three floats at 5,
        // 9 and 13, four bytes each from floatToBytes.
        byte[] bytes = new byte[17];
        bytes[0] = 9;
        bytes[1] = 28;
        bytes[4] = (byte) axis;
        System.arraycopy(ByteConverter.floatToBytes(s), 0, bytes, 5, 4);
        System.arraycopy(ByteConverter.floatToBytes(e), 0, bytes, 9, 4);
        System.arraycopy(ByteConverter.floatToBytes(offset), 0, bytes, 13, 4);
        request.setPayload2(bytes);
        request.sendEncrypted();
        return request;
    }

    public Request2 queryGimbalSpeed(int speed) {
        CommandRequest request = buildRequest((byte) ModuleId.MODULE_GIMBAL.ordinal());
        request.setPayload2(new byte[]{});
        request.sendEncrypted();
        request.setTimeout(5000);
        return request;
    }

    public CommandRequest setHorizontalTrim(float degrees) {
        CommandRequest request = buildRequest((byte) ModuleId.MODULE_GIMBAL.ordinal());
        byte[] bs;
        // The 8 bytes are ids 9 and 42, two zeros, then the four floatToBytes bytes of degrees.
        byte[] result = new byte[8];
        result[0] = 9;
        result[1] = 42;
        result[2] = 0;
        result[3] = 0;
        bs = ByteConverter.floatToBytes(degrees);
        result[4] = bs[0];
        result[5] = bs[1];
        result[6] = bs[2];
        result[7] = bs[3];
        request.setPayload2(result);
        request.sendEncrypted();
        ByteFormatter.toHexString(result);
        return request;
    }

    /** Sets the pitch speed limit (gimbal group 9 id 40). */
    public CommandRequest setPitchSpeedLimit(int limit) {
        CommandRequest request = buildRequest((byte) ModuleId.MODULE_GIMBAL.ordinal());
        // limit keeps only its low byte, so 256 is sent as 0.
        byte[] bytes = {9, 40, 0, 0, (byte) limit};
        request.setPayload2(bytes);
        request.sendEncrypted();
        return request;
    }
}
