/*
 * Builds requests for the RC, FC, camera and repeater modules and the byte streams of firmware
 * uploads. Module commands go through buildCommand, which stamps the inherited sequence into the
 * header and then advances it, so each such request carries a new number; they are then filled by
 * setPayload2 and serialised. Upload methods skip the packet header: they lay out their own bytes,
 * frame them with wrapPayload or packPayload, and set the message type directly. Several RC
 * commands and upload methods switch on AppContextHolder.columnCount.
 */
package app.command;

import app.callback.ResultCallback;
import app.connection.Connection;
import app.core.AppContextHolder;
import app.format.ByteFormatter;
import protocol.frame.ExtraData;
import app.usb.host.MessageType;
import app.util2.AppLog;
import app.util2.ByteConverter;

public class DeviceCommands extends CommandBase {
    private Connection listener;
    private ResultCallback session;

    /**
     * Requests built through this constructor carry a null connection and callback.
     */
    public DeviceCommands() {}

    public DeviceCommands(Connection listener, ResultCallback session) {
        this.listener = listener;
        this.session = session;
    }

    private CommandRequest buildCommand(byte module_id) {
        ExtraData packet = new ExtraData();
        packet.getHeader().setType((byte) 1);
        packet.getHeader().setFlag((byte) 0);
        packet.getHeader().setSource((byte) ModuleId.MODULE_GCS.ordinal());
        packet.getHeader().setTarget(module_id);
        packet.getHeader().setSequence(sequence);
        // Advancing after the stamp means the first request takes the current value. The upload
        // methods read sequence without advancing it.
        sequence++;

        CommandRequest request = new CommandRequest(packet);
        request.setConnection(listener);
        request.setCallback(session);
        return request;
    }

    /** Ends the RC upgrade (group 0x10 id 0xC8). */
    public CommandRequest queryRcStatus() {
        CommandRequest request = buildCommand((byte) ModuleId.MODULE_RC.ordinal());
        request.setPayload2(new byte[]{0x10, (byte) 0xC8, 0, 0});
        request.setRetryCount(0);
        // When columnCount is 5, the serialised packet goes out as is; any other value frames it
        // through sendEncrypted first. Every RC group 0x10 method here makes the same choice.
        if (AppContextHolder.columnCount == 5) {
            request.sendPlain();
        } else {
            request.sendEncrypted();
        }
        return request;
    }

    public CommandRequest queryFcStatus() {
        CommandRequest request = buildCommand((byte) ModuleId.MODULE_FC.ordinal());
        request.setPayload2(new byte[]{});
        request.sendEncrypted();
        return request;
    }

    public CommandRequest sendSubCommand(byte feature_id, byte data_type) {
        CommandRequest request = buildCommand(feature_id);
        request.setPayload2(new byte[]{});
        request.sendEncrypted();
        request.setRetryCount(0);
        return request;
    }

    /** Initialises the RC upgrade (group 0x10 id 0xC5); the data blocks (0xC6) follow. */
    public CommandRequest queryRcInfo() {
        CommandRequest request = buildCommand((byte) ModuleId.MODULE_RC.ordinal());
        request.setPayload2(new byte[]{0x10, (byte) 0xC5, 0, 0});
        request.setRetryCount(0);
        if (AppContextHolder.columnCount == 5) {
            request.sendPlain();
        } else {
            request.sendEncrypted();
        }
        return request;
    }

    public CommandRequest queryCameraStatus() {
        CommandRequest request = buildCommand((byte) ModuleId.MODULE_CAMERA.ordinal());
        request.setPayload2(new byte[]{});
        request.sendEncrypted();
        return request;
    }


    public CommandRequest queryCameraParam() {
        CommandRequest request = buildCommand((byte) ModuleId.MODULE_CAMERA.ordinal());
        request.setPayload2(new byte[]{});
        request.setRetryCount(0);
        request.sendEncrypted();
        return request;
    }

    public CommandRequest queryRepeaterRc() {
        CommandRequest request = buildCommand((byte) ModuleId.MODULE_REPEATER_RC.ordinal());
        request.setPayload2(new byte[]{});
        request.setRetryCount(0);
        request.sendEncrypted();
        return request;
    }

    /** Asks the RC to check the received firmware (group 0x10 id 0xC7). */
    public CommandRequest queryRcConfig() {
        CommandRequest request = buildCommand((byte) ModuleId.MODULE_RC.ordinal());
        request.setPayload2(new byte[]{0x10, (byte) 0xC7, 0, 0});
        request.setRetryCount(0);
        if (AppContextHolder.columnCount == 5) {
            request.sendPlain();
        } else {
            request.sendEncrypted();
        }
        return request;
    }

    /** Asks the RC to start an upgrade (group 0x10 id 0xC3). */
    public CommandRequest queryRcVersion() {
        CommandRequest request = buildCommand((byte) ModuleId.MODULE_RC.ordinal());
        request.setPayload2(new byte[]{0x10, (byte) 0xC3, 0, 0});
        request.setRetryCount(0);
        if (AppContextHolder.columnCount == 5) {
            request.sendPlain();
        } else {
            request.sendEncrypted();
        }
        return request;
    }

    public CommandRequest queryCameraState() {
        CommandRequest request = buildCommand((byte) ModuleId.MODULE_CAMERA.ordinal());
        request.setPayload2(new byte[]{});
        request.setRetryCount(0);
        request.sendEncrypted();
        return request;
    }

    public CommandRequest queryRepeaterLog() {
        CommandRequest request = buildCommand((byte) ModuleId.MODULE_REPEATER_RC.ordinal());
        request.setPayload2(new byte[]{});
        request.setRetryCount(1);
        request.sendEncrypted();
        // Logs the framed bytes as hex, which exist only after sendEncrypted has set them.
        AppLog.info("", ByteFormatter.toHexString(request.getData()) + "");
        return request;
    }

    public CommandRequest sendCameraPair(byte[] serial_number, byte[] error_code) {
        CommandRequest request = buildCommand((byte) ModuleId.MODULE_CAMERA.ordinal());
        int payload_size = 12;
        // Bytes 0 to 3 are group 0x10, message 0x03 and two zeros. serial_number starts at byte 4
        // and error_code at byte 8, so each must be at most 4 bytes to keep its slot, and a copy
        // reaching past byte 11 throws IndexOutOfBoundsException.
        byte[] data_payload = new byte[payload_size];
        data_payload[0] = 0x10;
        data_payload[1] = 0x03;
        data_payload[2] = 0x00;
        data_payload[3] = 0x00;
        System.arraycopy(serial_number, 0, data_payload, 4, serial_number.length);
        System.arraycopy(error_code, 0, data_payload, 8, error_code.length);
        request.setPayload2(data_payload);
        request.sendEncrypted();
        request.setRetryCount(3);
        request.setTimeout(1000);
        return request;
    }

    public CommandRequest sendRepeaterPair(byte[] serial_number, byte[] error_code) {
        CommandRequest request = buildCommand((byte) ModuleId.MODULE_REPEATER_RC.ordinal());
        int payload_size = 12;
        // Same 12-byte pairing layout as sendCameraPair, addressed to the repeater RC module.
        byte[] data_payload = new byte[payload_size];
        data_payload[0] = 0x10;
        data_payload[1] = 0x03;
        data_payload[2] = 0x00;
        data_payload[3] = 0x00;
        System.arraycopy(serial_number, 0, data_payload, 4, serial_number.length);
        System.arraycopy(error_code, 0, data_payload, 8, error_code.length);
        request.setPayload2(data_payload);
        request.sendEncrypted();
        request.setRetryCount(3);
        request.setTimeout(1000);
        return request;
    }

    /** Resets the RC after its upgrade (group 0x10 id 0xC9). */
    public CommandRequest queryRcSnapshot() {
        CommandRequest request = buildCommand((byte) ModuleId.MODULE_RC.ordinal());
        request.setPayload2(new byte[]{0x10, (byte) 0xC9, 0, 0});
        request.setRetryCount(0);
        if (AppContextHolder.columnCount == 5) {
            request.sendPlain();
        } else {
            request.sendEncrypted();
        }
        return request;
    }

    public CommandRequest uploadAr8020Start() {
        // One data byte framed by wrapPayload with encoder type 0x6f; uploadAr8020End sends 0x90
        // with type 0x85.
        byte[] data = {(byte) 0x02};
        CommandRequest request = new CommandRequest();
        request.setData(request.wrapPayload(data, 0x6f));
        // columnCount 5 selects message type AR8020 and any other value selects FwUploadData;
        // uploadAr8020End and uploadFirmwareData make the same choice.
        if (AppContextHolder.columnCount == 5) {
            request.setMessageType(MessageType.AR8020);
        } else {
            request.setMessageType(MessageType.FwUploadData);
        }
        return request;
    }

    public CommandRequest uploadAr8020End() {
        byte[] data = {(byte) 0x90};
        CommandRequest request = new CommandRequest();
        request.setData(request.wrapPayload(data, 0x85));
        if (AppContextHolder.columnCount == 5) {
            request.setMessageType(MessageType.AR8020);
        } else {
            request.setMessageType(MessageType.FwUploadData);
        }
        return request;
    }

    public CommandRequest uploadFirmwareChunk(int address, byte[] data) {
        int uploadSizeInt = data.length;
        // The 11 extra bytes are segment byte 0x04, the sequence from shortToBytes, a 2-byte
        // checksum, the address from intToBytes and a 2-byte length. This adds up when those
        // converters return 2 and 4 bytes.
        int bufferLength = uploadSizeInt + 11;
        short final_length = (short) uploadSizeInt;
        byte[] buffer = new byte[bufferLength];
        int offset = 0;
        buffer[offset++] = (byte) 0x04;

        // 添加序列号
        byte[] sequenceHighBytes = ByteConverter.shortToBytes(sequence);
        System.arraycopy(sequenceHighBytes, 0, buffer, offset, sequenceHighBytes.length);
        offset += sequenceHighBytes.length;

        // For empty data the checksum is skipped, so address and length move up two bytes and the
        // last two buffer bytes stay zero.
        if (final_length != 0) {
            // 计算校验和
            int checksum = 0;
            // Sums the unsigned data bytes; only the low 16 bits go out, low byte first. For
            // example, data {0xFF, 0x02} sums to 257, written 0x01, 0x01.
            for (int i = 0; i < final_length; i++) {
                checksum += (data[i] & 0xFF);
            }

            // 添加低16位校验和
            buffer[offset] = (byte) (checksum & 0xFF);
            buffer[offset + 1] = (byte) (((checksum & 0xFFFF) >> 8) & 0xFF);
            offset += 2;
        }

        byte[] startAddressBytes = ByteFormatter.intToBytes(address);
        System.arraycopy(startAddressBytes, 0, buffer, offset, startAddressBytes.length);
        offset += startAddressBytes.length;

        // The length field holds the low 16 bits of data.length, low byte first.
        buffer[offset++] = (byte) (final_length & 0xFF);
        buffer[offset++] = (byte) ((final_length & 0xFF00) >> 8);

        System.arraycopy(data, 0, buffer, offset, final_length);

        CommandRequest request = new CommandRequest();
        // Framed as a type-6 frame; unlike wrapPayload, packPayload never adds the showGuide
        // wrapper.
        request.setData(request.packPayload(buffer, 6));
        request.setRetryCount(0);
        request.setMessageType(MessageType.FwUploadData);
        return request;
    }

    public CommandRequest uploadFirmwareData(byte[] data) {
        CommandRequest request = new CommandRequest();
        // The raw data is framed as a type-1 data packet, which wrapPayload wraps again when
        // AppConfig.showGuide is set.
        request.setData(request.wrapPayload(data, 1));
        if (AppContextHolder.columnCount == 5) {
            request.setMessageType(MessageType.AR8020);
        } else {
            request.setMessageType(MessageType.FwUploadData);
        }
        return request;
    }

    public CommandRequest sendRcData(int packet_no, byte[] content, int content_length) {
        CommandRequest request = buildCommand((byte) ModuleId.MODULE_RC.ordinal());
        // Six header bytes come before content: group 0x10, message 0xC6, two zeros and packet_no
        // little-endian. For example, packet_no 300 (0x012C) gives 0x2C, 0x01. A content_length
        // larger than content.length makes the copy throw.
        byte[] payload = new byte[content_length + 6];
        int pos = 0;
        payload[pos++] = (byte) 0x10;
        payload[pos++] = (byte) 0xc6;
        payload[pos++] = (byte) 0x00;
        payload[pos++] = (byte) 0x00;
        payload[pos++] = (byte) (packet_no & 0xFF);
        int temp_i = (packet_no >> 8) & 0xFF;
        payload[pos++] = (byte) (temp_i & 0xFF);
        System.arraycopy(content, 0, payload, pos, content_length);
        request.setPayload2(payload);
        if (AppContextHolder.columnCount == 5) {
            request.sendPlain();
        } else {
            request.sendEncrypted();
        }
        return request;
    }

    public CommandRequest sendFirmwareBlock(byte[] data, int length, int packet_sequence) {
        // 创建带有数据包序号和校验和的固件包
        int packet_total_length = 1 + 2 + 2 + length; // SegType + PackageNo + CheckSum + Content
        // Layout is 0x02, packet_sequence little-endian, the checksum little-endian, then the
        // first length bytes of data. A length larger than data.length throws in the checksum
        // loop.
        byte[] firmware_packet = new byte[packet_total_length];
        int packet_index = 0;

        firmware_packet[packet_index++] = 0x02;

        firmware_packet[packet_index++] = (byte) (packet_sequence & 0xFF); //包序号
        firmware_packet[packet_index++] = (byte) ((packet_sequence >> 8) & 0xFF);

        // 计算两个字节的校验和 (对数据块中所有字节进行累加)
        int checksum = 0;
        // The checksum is the sum of the unsigned bytes, cut to 16 bits. For example, 300 bytes of
        // 0xFF sum to 76500 (0x12AD4) and are sent as 0xD4, 0x2A.
        for (int i = 0; i < length; i++) {
            checksum += (data[i] & 0xFF);
        }

        firmware_packet[packet_index++] = (byte) (checksum & 0xFF); //累加和(checksum)
        firmware_packet[packet_index++] = (byte) (((checksum & 0xFFFF) >> 8) & 0xFF);

        // 复制数据块
        System.arraycopy(data, 0, firmware_packet, packet_index, length);


        CommandRequest request = new CommandRequest();
        request.setData(request.packPayload(firmware_packet, 0x08));
        request.setMessageType(MessageType.FwUploadData);
        return request;
    }


    public CommandRequest sendFirmwarePacket(int address, byte[] chunk) {
        int uploadSizeInt = chunk.length;
        // The 11 extra bytes are 0x04, the sequence and the address both through intToBytes, and a
        // 2-byte length, with no checksum field. The total fits when intToBytes returns 4 bytes.
        int totalLength = uploadSizeInt + 11;
        short final_length = (short) uploadSizeInt;
        byte[] buffer = new byte[totalLength];
        int offset = 0;
        buffer[offset++] = (byte) 0x04;

        // 添加序列号
        byte[] sequenceHighBytes = ByteFormatter.intToBytes(sequence);
        System.arraycopy(sequenceHighBytes, 0, buffer, offset, sequenceHighBytes.length);
        offset += sequenceHighBytes.length;


        byte[] startAddressBytes = ByteFormatter.intToBytes(address);
        System.arraycopy(startAddressBytes, 0, buffer, offset, startAddressBytes.length);
        offset += startAddressBytes.length;

        buffer[offset++] = (byte) (final_length & 0xFF);
        buffer[offset++] = (byte) ((final_length & 0xFF00) >> 8);

        System.arraycopy(chunk, 0, buffer, offset, final_length);

        CommandRequest request = new CommandRequest();
        // Framed as type 0x0D, where uploadFirmwareChunk uses type 6.
        request.setData(request.packPayload(buffer, 0x0D));
        request.setMessageType(MessageType.FwUploadData);
        return request;
    }

}
