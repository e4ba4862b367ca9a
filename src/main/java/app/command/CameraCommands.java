/*
 * Builds command requests sent from the ground station module to the camera module. Each public
 * method takes a fresh request from buildRequest, fills a payload, frames it with sendEncrypted
 * and returns it. Where a payload is written, its first two bytes become the group and message ids
 * in setPayload2. Some methods also change the retry count or timeout on the returned request. The
 * connection and callback given to the constructor are attached to every request, and the
 * inherited sequence is stamped into each header without being advanced here.
 */
package app.command;

import app.callback.ResultCallback;
import app.connection.Connection;
import app.format.ByteFormatter;
import protocol.frame.ExtraData;

public class CameraCommands extends CommandBase {
    private Connection listener;
    private ResultCallback session;

    public CameraCommands(Connection listener, ResultCallback session) {
        this.listener = listener;
        this.session = session;
    }

    /**
     * Every camera request shares this header: type 1, flag 0, and source and target from the
     * ModuleId ordinals, each cast to one byte.
     */
    private CommandRequest buildRequest() {
        ExtraData packet = new ExtraData();
        packet.getHeader().setType((byte) 1);
        packet.getHeader().setFlag((byte) 0);
        packet.getHeader().setSource((byte) ModuleId.MODULE_GCS.ordinal());
        packet.getHeader().setTarget((byte) ModuleId.MODULE_CAMERA.ordinal());
        packet.getHeader().setSequence(sequence);

        CommandRequest request = new CommandRequest(packet);
        request.setConnection(listener);
        request.setCallback(session);
        return request;
    }

    public CommandRequest setCameraName(String name) {
        CommandRequest request = buildRequest();
        // getBytes uses the platform default charset, so the array length depends on it. The array
        // holds the 4-byte prefix, then the name, then one zero byte left at the end; e.g. "cam"
        // gives 8 bytes: 07 08 00 00 'c' 'a' 'm' 00.
        byte[] nameBytes = name.getBytes();
        byte[] data = new byte[nameBytes.length + 5];
        data[0] = (byte) 0x07;
        data[1] = (byte) 0x08;
        data[2] = 0x00;
        data[3] = 0x00;
        System.arraycopy(nameBytes, 0, data, 4, nameBytes.length);
        request.setPayload2(data);
        request.sendEncrypted();
        return request;
    }

    public CommandRequest queryCamera() {
        CommandRequest request = buildRequest();
        request.setPayload2(new byte[]{});
        request.sendEncrypted();
        return request;
    }

    public CommandRequest setCameraParam(short param) {
        CommandRequest request = buildRequest();
        int index = 0;
        // Fixed 68-byte payload: 4 prefix bytes, then the parameter little-endian in bytes 4 and
        // 5, then zeros. For example, param 0x0102 is written 0x02, 0x01.
        byte[] result = new byte[68];
        result[index++] = (byte) 0x07;
        result[index++] = (byte) 0x13;
        result[index++] = (byte) 0x00;
        result[index++] = (byte) 0x00;
        result[index++] = (byte) (param & 0xFF);
        result[index++] = (byte) ((param >> 8) & 0xFF);
        request.setPayload2(result);
        request.sendEncrypted();
        return request;
    }

    public CommandRequest startCamera() {
        CommandRequest request = buildRequest();
        request.setPayload2(new byte[]{});
        request.sendEncrypted();
        return request;
    }

    public CommandRequest setCameraLabel(String label) {
        CommandRequest request = buildRequest();
        byte[] nameBytes = label.getBytes();
        // Same layout as setCameraName with message byte 0x01. No retries and a 5000 timeout are
        // set before sendEncrypted, while setCameraTimer and setCameraFlag change their retry
        // count after framing.
        byte[] data = new byte[nameBytes.length + 5];
        data[0] = (byte) 0x07;
        data[1] = (byte) 0x01;
        data[2] = 0x00;
        data[3] = 0x00;
        System.arraycopy(nameBytes, 0, data, 4, nameBytes.length);
        request.setPayload2(data);
        request.setRetryCount(0);
        request.setTimeout(5000);
        request.sendEncrypted();
        return request;
    }

    public CommandRequest setCameraData(byte[] params) {
        CommandRequest request = buildRequest();
        int index = 0;
        byte[] result = new byte[68];
        result[index++] = (byte) 0x07;
        result[index++] = (byte) 0x10;
        result[index++] = (byte) 0x00;
        result[index++] = (byte) 0x00;
        // params starts at offset 4, so at most 64 bytes fit in the 68-byte buffer. A longer array
        // makes System.arraycopy throw IndexOutOfBoundsException before any payload is set.
        System.arraycopy(params, 0, result, index, params.length);
        request.setPayload2(result);
        request.sendEncrypted();
        return request;
    }

    public CommandRequest setCameraTimer(short id, int current_value, int total) {
        CommandRequest request = buildRequest();
        int index = 0;
        byte[] result = new byte[68];
        result[index++] = (byte) 0x07;
        result[index++] = (byte) 0x12;
        result[index++] = (byte) 0x00;
        result[index++] = (byte) 0x00;
        // After the prefix come id as 2 little-endian bytes and total as 4 little-endian bytes,
        // then the low byte of current_value at offset 10. For example, total 70000 (0x00011170)
        // is written 0x70, 0x11, 0x01, 0x00.
        result[index++] = (byte) (id & 0xFF);
        result[index++] = (byte) ((id >> 8) & 0xFF);
        result[index++] = (byte) (total & 0xFF);
        result[index++] = (byte) ((total >> 8) & 0xFF);
        result[index++] = (byte) ((total >> 16) & 0xFF);
        result[index++] = (byte) ((total >> 24) & 0xFF);
        result[index++] = (byte) current_value;
        request.setPayload2(result);
        request.sendEncrypted();
        request.setRetryCount(0);
        return request;
    }

    public CommandRequest setCameraFlag(short key, int flag) {
        CommandRequest request = buildRequest();
        byte[] result = new byte[68];
        int index = 0;
        result[index++] = (byte) 0x07;
        result[index++] = (byte) 0x11;
        result[index++] = (byte) 0x00;
        result[index++] = (byte) 0x00;
        // key goes little-endian into bytes 4 and 5 and the low byte of flag into byte 6; the
        // remaining bytes of the 68 stay zero.
        result[index++] = (byte) (key & 0xFF);
        result[index++] = (byte) ((key >> 8) & 0xFF);
        result[index++] = (byte) flag;
        request.setPayload2(result);
        request.sendEncrypted();
        request.setRetryCount(0);
        return request;
    }

    public CommandRequest setCameraRange(short key, int min, int max) {
        CommandRequest request = buildRequest();
        // 14 bytes are the 6 fixed bytes plus 8 for min and max, which fits only when
        // ByteFormatter.intToBytes returns 4 bytes each.
        byte[] result = new byte[14];
        int index = 0;
        byte[] bs;
        result[index++] = (byte) 0x07;
        result[index++] = (byte) 0x02;
        result[index++] = (byte) 0x00;
        result[index++] = (byte) 0x00;
        result[index++] = (byte) (key & 0xFF);
        // Masking with 0xFF00 before the shift takes bits 8 to 15 even for a negative short; key
        // 0x1234 gives 0x34, then 0x12.
        result[index++] = (byte) ((key & 0xFF00) >> 8);
        bs = ByteFormatter.intToBytes(min);
        System.arraycopy(bs, 0, result, index, bs.length);
        index += bs.length;
        bs = ByteFormatter.intToBytes(max);
        System.arraycopy(bs, 0, result, index, bs.length);
        request.setPayload2(result);
        request.setRetryCount(5);
        request.setTimeout(1000);
        request.sendEncrypted();
        return request;
    }

    public CommandRequest setCameraValue(short key, int value) {
        CommandRequest request = buildRequest();
        // 10 bytes are the 6 fixed bytes plus 4 for value from intToBytes.
        byte[] result = new byte[10];
        int index = 0;
        byte[] bs;
        result[index++] = (byte) 0x07;
        result[index++] = (byte) (0x04);
        result[index++] = (byte) 0x00;
        result[index++] = (byte) 0x00;
        result[index++] = (byte) (key & 0xFF);
        result[index++] = (byte) ((key & 0xFF00) >> 8);
        bs = ByteFormatter.intToBytes(value);
        System.arraycopy(bs, 0, result, index, bs.length);
        request.setPayload2(result);
        request.setRetryCount(0);
        request.sendEncrypted();
        return request;
    }

    public CommandRequest queryCameraValue(short key) {
        CommandRequest request = buildRequest();
        byte[] result = {};
        request.setPayload2(result);
        request.sendEncrypted();
        return request;
    }
}
