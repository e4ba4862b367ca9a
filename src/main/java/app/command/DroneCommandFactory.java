/*
 * Builds command requests for the modules listed in ModuleId and hands each one to its connection.
 * Nearly every public method follows the same path. It calls createCommand or
 * createSequencedCommand to get a request whose header carries the GCS source id, the target
 * module's ordinal and the inherited sequence value. It then sets a payload and calls
 * sendEncrypted. Non-empty payloads usually begin with a group byte, a message id byte and two
 * zero bytes, followed by the body. Multi-byte integers are written low byte first by hand, while
 * floats and doubles are laid out by ByteConverter and ByteFormatter. The connection and callback
 * given to the constructor are shared by every header-built request; buildAr8020Command alone
 * skips the header, connection and callback.
 */
package app.command;

import android.util.Log;

import app.ack.AckAiSetGravitationParam;
import app.ack.ScrewParamAck;
import app.callback.ResultCallback;
import app.usb.host.MessageType;
import app.util2.AesCrypto;
import app.util2.ByteConverter;
import app.util2.CalendarFields;
import com.briritor.x8sdk.entity.GpsInfoCmd;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import protocol.frame.ExtraData;
import app.format.ByteFormatter;
import net.garrobex.Request2;
import app.connection.Connection;
import mission.AiRequest;
import mission.MissionConfig;
import mission.ParamBlock;

public class DroneCommandFactory extends CommandBase {
    /**
     * Attached to every request built through createCommand or createSequencedCommand, so all of
     * them go out over this one connection.
     */
    private Connection connection;
    /**
     * Shared result sink that each header-built request reports to; buildAr8020Command does not
     * attach it.
     */
    private ResultCallback callback;

    /**
     * Neither argument is checked for null; a null value is simply stored and copied onto every
     * later request.
     */
    public DroneCommandFactory(Connection connection, ResultCallback callback) {
        this.connection = connection;
        this.callback = callback;
    }

    /**
     * Header version 1 and flag 0. The source and target ids are ModuleId ordinals, so reordering
     * the ModuleId constants changes the ids sent to the device. Retry count and timeout keep
     * CommandRequest's defaults unless the caller changes them.
     */
    private CommandRequest createCommand(byte targetModule) {
        ExtraData extra = new ExtraData();
        extra.getHeader().setVersion((byte) 1);
        extra.getHeader().setFlag((byte) 0);
        extra.getHeader().setSourceId((byte) ModuleId.MODULE_GCS.ordinal());
        extra.getHeader().setTargetId(targetModule);
        // Reads the inherited sequence field as it stands when the request is built; nothing here
        // advances it, so two requests built with no change in between carry the same sequence.
        extra.getHeader().setSequence(sequence);
        CommandRequest request = new CommandRequest(extra);
        request.setConnection(connection);
        request.setCallback(callback);
        return request;
    }

    /**
     * Differs from createCommand in two ways. The caller chooses the header version, and every
     * caller here passes 0. The retry count is also set to 0, so a caller that wants retries must
     * raise it afterwards, as sendFcPairWithTimeout does.
     */
    private CommandRequest createSequencedCommand(byte targetModule, int version) {
        ExtraData extra = new ExtraData();
        extra.getHeader().setVersion((byte) version);
        extra.getHeader().setFlag((byte) 0);
        extra.getHeader().setSourceId((byte) ModuleId.MODULE_GCS.ordinal());
        extra.getHeader().setTargetId(targetModule);
        extra.getHeader().setSequence(sequence);
        CommandRequest request = new CommandRequest(extra);
        request.setConnection(connection);
        request.setCallback(callback);
        request.setRetryCount(0);
        return request;
    }

    /** Reads a flight limit by its index (group 4 id 6: speed 3, height 5, distance 7; set at id 5). */
    public CommandRequest queryFcState(byte seq) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // The index goes after the two zero bytes. For example, seq 5 gives the payload 4, 6, 0,
        // 0, 5.
        r.setPayload2(new byte[]{4, 6, 0, 0, seq});
        r.sendEncrypted();
        return r;
    }

    public Request2 sendFcTripleValue(int type, int page, int flag) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // Each argument is cast to one byte, keeping only its low 8 bits; type 257 is sent as 1.
        // sendFcTripleTimeout builds the same seven bytes but sets a timeout of 5000.
        byte[] payload = new byte[]{13, 5, (byte) 0, (byte) 0, (byte) type, (byte) page, (byte) flag};
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;
    }

    public Request2 sendFcModeByte(int mode) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // Group 1 id 21 with a single mode byte; a mode above 255 keeps only its low 8 bits.
        r.setPayload2(new byte[]{1, 21, 0, 0, (byte) mode});
        r.sendEncrypted();
        return r;
    }

    /** Starts (0) or leaves (1) the gimbal cloud calibration (gimbal group 9 id 50). */
    public CommandRequest queryGimbal(int channel) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_GIMBAL.ordinal());
        // The channel is truncated to one byte, so only 0 to 255 reach the gimbal unchanged.
        r.setPayload2(new byte[]{9, 50, 0, 0, (byte) channel});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryRepeaterRc() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_REPEATER_RC.ordinal());
        // With an empty body the request carries no group or message id; only the header's target
        // module tells the receiver what it is.
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest sendRcWithDelay(byte seq) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_RC.ordinal());
        byte[] payload = new byte[]{};
        // Unlike most methods here, this one sets a timeout of 900 and one retry before sending;
        // the seq argument plays no part in the payload.
        r.setTimeout(900);
        r.setRetryCount(1);
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcInfo() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public Request2 queryFcConfig() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcByIndex(int index) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    /** Reads the lost-signal action: group 4 id 13, answered with an IntStatusAck. */
    public Request2 queryFcStatusA() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{4, 13, 0, 0});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcStatusB() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest setFcPairValue(int type, int page) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // Group 4 id 3, with type and page each narrowed to one byte.
        byte[] payload = new byte[]{4, 3, (byte) 0, (byte) 0, (byte) type, (byte) page};
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcExtra() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public Request2 setFcToggleA(int type) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // The payload has five bytes, and its last byte is never written, so it stays zero. Type 1
        // selects id 43 and type 0 selects id 44.
        byte[] payload = new byte[5];
        payload[0] = 4;
        if (type == 1) {
            payload[1] = 43;
        } else if (type == 0) {
            payload[1] = 44;
        }
        payload[2] = 0;
        payload[3] = 0;
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcHealth() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    /** The flight controller's version (group 0x10 id 0xB1). */
    public Request2 queryFcVersion() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{0x10, (byte) 0xB1, 0, 0});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryNoFlyZone() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_NFZ.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public Request2 queryFcSettings() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcBattery() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public Request2 setFcToggleB(int type) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // A four-byte payload with no body. Type 1 selects id 41 and type 0 selects id 42.
        byte[] payload = new byte[4];
        payload[0] = 4;
        if (type == 1) {
            payload[1] = 41;
        } else if (type == 0) {
            payload[1] = 42;
        }
        payload[2] = 0;
        payload[3] = 0;
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcSensor() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryRepeaterState(byte seq) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_REPEATER_RC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcGps() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest setFcFloatParam(byte setId, float paramData) {
        // Logs the raw float under the "dronedev" tag before the value is packed.
        Log.i("dronedev", "paramData:" + paramData);
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // Nine bytes: group 4, id 5, two zeros, the setting id at offset 4 and the float in
        // offsets 5 to 8.
        byte[] payload = new byte[9];
        payload[0] = 4;
        payload[1] = 5;
        payload[2] = 0;
        payload[3] = 0;
        payload[4] = setId;
        byte[] fb = ByteConverter.floatToBytes(paramData);
        // Copies the whole converter output; if floatToBytes returned more than four bytes,
        // arraycopy would throw IndexOutOfBoundsException.
        System.arraycopy(fb, 0, payload, 5, fb.length);
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcAttitude() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public Request2 sendFcPairOne(int type, int page) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // Group 1 id 12 carrying type and page as single bytes.
        byte[] payload = new byte[]{1, 12, (byte) 0, (byte) 0, (byte) type, (byte) page};
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcMotor() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest setFcPairExtended(int type, int page) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // Group 4 id 25. A constant 3 sits at offset 4, type and page at offsets 5 and 6, and two
        // trailing zeros bring the length to nine. setFcPairB and setFcPairC use the same layout
        // under ids 37 and 35.
        byte[] payload = new byte[]{4, 25, (byte) 0, (byte) 0, (byte) 3, (byte) type, (byte) page, (byte) 0, (byte) 0};
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcCompass() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest sendGpsInfo(GpsInfoCmd cmd) {
        byte[] buf;
        // Uses the sequenced builder with header version 0, so the header differs from
        // createCommand's version 1 and the retry count starts at 0.
        CommandRequest r = createSequencedCommand((byte) ModuleId.MODULE_FC.ordinal(), 0);
        // Thirty-two bytes under group 8 id 5. Longitude sits in offsets 4 to 11, latitude in 12
        // to 19, the altitude float in 20 to 23, the two accuracies at 24 and 25, the speed float
        // in 26 to 29 and the bearing in 30 and 31.
        buf = new byte[32];
        buf[0] = 8;
        buf[1] = 5;
        buf[2] = 0;
        buf[3] = 0;
        byte[] fieldBytes = ByteFormatter.doubleToBytes(cmd.mLongitude);
        System.arraycopy(fieldBytes, 0, buf, 4, 8);
        fieldBytes = ByteFormatter.doubleToBytes(cmd.mLatitude);
        System.arraycopy(fieldBytes, 0, buf, 12, 8);
        fieldBytes = ByteConverter.floatToBytes(cmd.mAltitude);
        System.arraycopy(fieldBytes, 0, buf, 20, 4);
        // Each accuracy is narrowed to one byte, so values above 127 wrap to negative bytes and
        // values above 255 lose their high bits.
        buf[24] = (byte) cmd.mHorizontalAccuracyMeters;
        buf[25] = (byte) cmd.mVerticalAccuracyMeters;
        fieldBytes = ByteConverter.floatToBytes(cmd.mSpeed);
        System.arraycopy(fieldBytes, 0, buf, 26, 4);
        // The bearing is written low byte first as 16 bits; 300 becomes 44 at offset 30 and 1 at
        // offset 31.
        buf[30] = (byte) cmd.mBearing;
        buf[31] = (byte) (cmd.mBearing >> 8);
        // Clears the encryption flag before the payload is set and sendEncrypted is called, so
        // this request follows the unencrypted path that setFcVelocity and setFcNoPayload also
        // take.
        r.setEncryption(false);
        r.setPayload2(buf);
        r.sendEncrypted();
        r.setRetryCount(0);
        return r;

    }

    public CommandRequest queryFcPower() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcCalibration() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcRtk() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest sendFcLimits(AckAiSetGravitationParam info) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // Group 3 id 116 followed by seven one-byte fields taken from the getters in order; each
        // value keeps only its low 8 bits.
        byte[] buf = new byte[]{3, 116, (byte) 0, (byte) 0, (byte) info.getRotateDirection(), (byte) info.getRotateSpeed(), (byte) info.getHorizontalDistance(), (byte) info.getRiseHeight(), (byte) info.getEllipseInclinal(), (byte) info.getEccentricWheel(), (byte) info.getAutoVideo()};
        r.setPayload2(buf);
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcModeStatus() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // Group 4 id 4 with a one-byte body that is always zero.
        byte[] buf = new byte[]{4, 4, (byte) 0, (byte) 0, (byte) 0};
        r.setPayload2(buf);
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcLog() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcFence() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public Request2 sendHomePoint(float altitude, double longitude, double latitude, int pointType, float yaw) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // Thirty-two bytes under group 3 id 90. The point type sits at offset 4 and offsets 5 to 7
        // stay zero. Yaw is at 8, altitude at 12, latitude at 16 and longitude at 24. Latitude is
        // written before longitude even though the parameters list longitude first.
        byte[] payload = new byte[32];
        payload[0] = 3;
        payload[1] = 90;
        payload[2] = 0;
        payload[3] = 0;
        payload[4] = (byte) pointType;
        payload[5] = 0;
        payload[6] = 0;
        payload[7] = 0;
        byte[] yawBytes = ByteConverter.floatToBytes(yaw);
        System.arraycopy(yawBytes, 0, payload, 8, 4);
        byte[] altBytes = ByteConverter.floatToBytes(altitude);
        System.arraycopy(altBytes, 0, payload, 12, 4);
        byte[] latBytes = ByteFormatter.doubleToBytes(latitude);
        System.arraycopy(latBytes, 0, payload, 16, 8);
        byte[] lngBytes = ByteFormatter.doubleToBytes(longitude);
        System.arraycopy(lngBytes, 0, payload, 24, 8);
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;
    }

    public CommandRequest setFcMode(byte seq) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // The seq argument becomes the message id under group 3 with no body. setFcByte and
        // setFcByteAlt build the identical four bytes.
        r.setPayload2(new byte[]{3, seq, (byte) 0, (byte) 0});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcRegister(int type) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcUpgrade() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcSlot(int index) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryRcSlot(int index) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_RC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcDetail(byte seq) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest sendFcTimestamp() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // The year passes through ByteConverter.intToBytes, and only its first two output bytes
        // are sent, in the order that converter produces.
        byte[] yearBytes = ByteConverter.intToBytes(CalendarFields.getYear());
        // Twelve bytes under group 21 id -128. Month, day, hour, minute and second come from
        // CalendarFields as single bytes, and a fixed zero ends the payload.
        byte[] payload = new byte[]{21, (byte) -128, (byte) 0, (byte) 0,
                yearBytes[0],
                yearBytes[1],
                (byte) CalendarFields.getMonth(), (byte) CalendarFields.getDay(),
                (byte) CalendarFields.getHour(), (byte) CalendarFields.getMinute(),
                (byte) CalendarFields.getSecond(), 0};
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;
    }

    public CommandRequest setFcFourBytes(int a, int b, int c, int d) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // Group 4 id 24 with four one-byte values; each argument keeps only its low 8 bits.
        byte[] payload = new byte[]{4, 24, (byte) 0, (byte) 0,
                (byte) a, (byte) b, (byte) c, (byte) d};
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcStream() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcChannel(byte seq) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest buildAr8020Command(boolean isQuery) {
        // Built without an ExtraData header and without the shared connection or callback, and it
        // is not sent here; the caller receives a request that only holds wrapped data and the
        // AR8020 message type.
        CommandRequest r = new CommandRequest();
        // A query wraps an empty payload, and any other call wraps the single byte 144; both are
        // wrapped with the same code 133.
        byte[] payload = isQuery ? new byte[]{} : new byte[]{(byte) 144};
        r.setData(r.wrapPayload(payload, 133));
        // Retry count 0, so the request is set up to go out once.
        r.setRetryCount(0);
        r.setMessageType(MessageType.AR8020);
        return r;
    }

    public CommandRequest setFcByte(byte value) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // Identical payload to setFcMode and setFcByteAlt: group 3 with the value used as the
        // message id.
        r.setPayload2(new byte[]{3, value, (byte) 0, (byte) 0});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest setFcToggleC(int type) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        byte[] payload = new byte[4];
        payload[0] = 4;
        // Unlike setFcToggleA and setFcToggleB, every type other than 1 selects id 52.
        if (type == 1) {
            payload[1] = 51;
        } else {
            payload[1] = 52;
        }
        payload[2] = 0;
        payload[3] = 0;
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcFlag(int param) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest sendRcChannel(int channel) {
        byte[] payload;
        CommandRequest r = createCommand((byte) ModuleId.MODULE_RC.ordinal());
        payload = new byte[4];
        // Sent to the RC module under group 14, with the channel as the message id rather than as
        // a body byte.
        payload[0] = 14;
        payload[1] = (byte) channel;
        payload[2] = 0;
        payload[3] = 0;
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;

    }

    public CommandRequest requestFcAction56() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // A four-byte array leaves offsets 2 and 3 at their default zero, so only the group and id
        // need writing.
        byte[] payload = new byte[4];
        payload[0] = 3;
        payload[1] = 56;
        r.setPayload2(payload);
        r.sendEncrypted();
        // A short timeout of 100 is set on this request; requestFcAction59 and sendFcTargetPoint
        // use the same value.
        r.setTimeout(100);
        return r;

    }

    public CommandRequest queryFcAux(byte seq) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    /** Reads the cloud calibration's progress, status and error bits (gimbal group 9 id 106). */
    public CommandRequest queryGimbalState() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_GIMBAL.ordinal());
        r.setPayload2(new byte[]{9, 106, 0, 0});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest requestFcAction59() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        byte[] payload = new byte[4];
        payload[0] = 3;
        payload[1] = 59;
        r.setPayload2(payload);
        r.sendEncrypted();
        r.setTimeout(100);
        return r;

    }

    public CommandRequest setFcShortParam(short value) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // Six bytes: group 4, id 18, two zeros and the short at offsets 4 and 5.
        byte[] payload = new byte[6];
        payload[0] = 4;
        payload[1] = 18;
        payload[2] = 0;
        payload[3] = 0;
        byte[] vb = ByteConverter.shortToBytes(value);
        // Assumes shortToBytes returns at most two bytes; a longer result would overrun the
        // six-byte payload and throw.
        System.arraycopy(vb, 0, payload, 4, vb.length);
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcIndex(int index) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public Request2 sendFcTargetPoint(AiRequest request) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // Eleven bytes under group 3 id 60. The first two values are 16-bit, low byte first, and
        // the remaining three are single bytes.
        byte[] buf = new byte[11];
        buf[0] = 3;
        buf[1] = 60;
        buf[2] = 0;
        buf[3] = 0;
        // For example, firstValue 1000 is written as 232 at offset 4 and 3 at offset 5.
        buf[4] = (byte) request.firstValue;
        buf[5] = (byte) (request.firstValue >> 8);
        buf[6] = (byte) request.secondValue;
        buf[7] = (byte) (request.secondValue >> 8);
        buf[8] = (byte) request.thirdValue;
        buf[9] = (byte) request.fourthValue;
        buf[10] = (byte) request.fifthValue;
        r.setPayload2(buf);
        r.sendEncrypted();
        r.setTimeout(100);
        return r;
    }

    public CommandRequest setFcVelocity(float a, float b) {
        // Like sendGpsInfo this uses group 8, the sequenced builder and no encryption. The two
        // floats go in offsets 4 to 7 and 8 to 11.
        CommandRequest r = createSequencedCommand((byte) ModuleId.MODULE_FC.ordinal(), 0);
        byte[] buf = new byte[12];
        buf[0] = 8;
        buf[1] = 6;
        buf[2] = 0;
        buf[3] = 0;
        byte[] ab = ByteConverter.floatToBytes(a);
        System.arraycopy(ab, 0, buf, 4, 4);
        byte[] bb = ByteConverter.floatToBytes(b);
        System.arraycopy(bb, 0, buf, 8, 4);
        r.setEncryption(false);
        r.setPayload2(buf);
        r.sendEncrypted();
        r.setRetryCount(0);
        return r;
    }

    public CommandRequest sendFcCalibrationStart() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // Group 13 id 7 with no body; the two trailing bytes stay zero from array initialisation.
        byte[] payload = new byte[4];
        payload[0] = 13;
        payload[1] = 7;
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;
    }

    public CommandRequest setFcSubCommand(int param) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // The caller's int becomes the message id under group 3; setFcSubIndex and setFcSubByte
        // build the same four bytes.
        byte[] payload = new byte[4];
        payload[0] = 3;
        payload[1] = (byte) param;
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcAlt(byte seq) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryRcState() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_RC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcMode(int index) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest setFcFloatValue(float value) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // Eight bytes: group 4, id 8, two zeros and the float in offsets 4 to 7.
        byte[] payload = new byte[8];
        payload[0] = 4;
        payload[1] = 8;
        payload[2] = 0;
        payload[3] = 0;
        byte[] vb = ByteConverter.floatToBytes(value);
        System.arraycopy(vb, 0, payload, 4, vb.length);
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryRcStatus() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_RC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcOption(int param) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcLimit() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcHome() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public Request2 sendFcGeoPoint(double longitude, double latitude, int index, int intensity) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // Twenty-five bytes under group 3 id 52. Longitude is at offset 4 and latitude at 12, so
        // longitude comes first here, unlike sendHomePoint. The index is at 20, the intensity at
        // 24, and offsets 2 and 3 stay zero by default.
        byte[] payload = new byte[25];
        payload[0] = 3;
        payload[1] = 52;
        byte[] lngBytes = ByteFormatter.doubleToBytes(longitude);
        System.arraycopy(lngBytes, 0, payload, 4, 8);
        byte[] latBytes = ByteFormatter.doubleToBytes(latitude);
        System.arraycopy(latBytes, 0, payload, 12, 8);
        // The index is 16 bits, low byte first; 513 becomes 1 then 2, and bits above 16 are
        // dropped.
        payload[20] = (byte) index;
        payload[21] = (byte) (index >> 8);
        payload[22] = 0;
        payload[23] = 0;
        payload[24] = (byte) intensity;
        r.setPayload2(payload);
        r.sendEncrypted();
        // The local buffer is handed to ByteFormatter.clear after the request has been sent.
        ByteFormatter.clear(payload);
        return r;
    }

    public CommandRequest sendFcRouteItem(ScrewParamAck record) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // Twelve bytes under group 3 id 103. Distance is 16 bits, low byte first, at offsets 4 and
        // 5. The period, vertical speed and return flag are one byte each at 6 to 8, and offsets 9
        // to 11 stay zero.
        byte[] buf = new byte[12];
        buf[0] = 3;
        buf[1] = 103;
        buf[2] = 0;
        buf[3] = 0;
        buf[4] = (byte) record.getDistance();
        buf[5] = (byte) (record.getDistance() >> 8);
        buf[6] = (byte) record.getCiclePeriod();
        buf[7] = (byte) record.getVertSpeed();
        buf[8] = (byte) record.getRthToStart();
        r.setPayload2(buf);
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcWithFlag(boolean flag) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest setFcSubMode(byte seq) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        byte[] payload = new byte[4];
        payload[0] = 3;
        payload[1] = seq;
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcTemperature() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcVoltage() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcPosition(int index) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest sendActivationState(int status, byte[] activationCode) {
        // A status outside 1 to 4 leaves the name empty.
        String stateStr = "";
        switch (status) {
            case 1:
                stateStr = "UNACTIVATED";
                break;
            case 2:
                stateStr = "ACTIVATED";
                break;
            case 3:
                stateStr = "LOCKED";
                break;
            case 4:
                stateStr = "DISPOSABLE";
                break;
        }
        // The state name, zero-padded to 16 bytes, serves as the AES key
        byte[] keyBytes = stateStr.getBytes(StandardCharsets.UTF_8);
        byte[] aesKey = new byte[16];
        // Each state name is shorter than 16 bytes, so this copy never overruns the key buffer,
        // and the remaining key bytes stay zero.
        System.arraycopy(keyBytes, 0, aesKey, 0, keyBytes.length);

        // A 16-byte plain block: two fixed lead bytes followed by 14 bytes of the activation code.
        byte[] raw = new byte[16];
        raw[0] = (byte) 145;
        raw[1] = (byte) 135;
        // Needs at least 14 bytes in activationCode, or arraycopy throws; any bytes beyond the
        // 14th are not used.
        System.arraycopy(activationCode, 0, raw, 2, 14);

        // Only the first 16 bytes of the encrypted result are placed in the payload, so the result
        // must hold at least that many.
        byte[] encrypted = AesCrypto.encrypt(aesKey, raw);

        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // Twenty bytes under group 1 id 23, with the encrypted block in offsets 4 to 19.
        byte[] payload = new byte[20];
        payload[0] = 1;
        payload[1] = 23;
        payload[2] = 0;
        payload[3] = 0;
        System.arraycopy(encrypted, 0, payload, 4, 16);
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;
    }

    public CommandRequest setFcModeEleven() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // Group 4 id 11 with a one-byte body that is always zero.
        byte[] payload = new byte[5];
        payload[0] = 4;
        payload[1] = 11;
        payload[2] = 0;
        payload[3] = 0;
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;
    }

    public CommandRequest setFcSubIndex(int index) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        byte[] payload = new byte[4];
        payload[0] = 3;
        payload[1] = (byte) index;
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;
    }

    public CommandRequest sendFcCurrentTime() {
        Calendar c = Calendar.getInstance();
        short year = (short) c.get(Calendar.YEAR);
        // Calendar months count from 0, so adding 1 sends January as 1.
        byte month = (byte) (c.get(Calendar.MONTH) + 1);
        byte day = (byte) c.get(Calendar.DAY_OF_MONTH);
        byte hour = (byte) c.get(Calendar.HOUR_OF_DAY);
        byte minute = (byte) c.get(Calendar.MINUTE);
        byte second = (byte) c.get(Calendar.SECOND);
        // Uses the sequenced builder with header version 0 but keeps encryption on, unlike the
        // other group 8 senders here.
        CommandRequest r = createSequencedCommand((byte) ModuleId.MODULE_FC.ordinal(), 0);
        // The year is split by hand, low byte then high; a value of 300 sends 44 and then 1.
        byte[] payload = new byte[]{8, 4, (byte) 0, (byte) 0, (byte) (year & 255),
                (byte) ((65280 & year) >> 8), month, day, hour, minute, second};
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;
    }

    public Request2 queryFcSnapshot() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest requestFcAction32() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        byte[] payload = new byte[4];
        payload[0] = 3;
        // Group 3 id 32 with no body; requestFcAction35, 69 and 71 differ only in the id.
        payload[1] = 32;
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcByCode(int code) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;

    }

    public CommandRequest queryFcState2() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }


    public CommandRequest requestFcAction35() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        byte[] payload = new byte[4];
        payload[0] = 3;
        payload[1] = 35;
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;
    }

    public Request2 queryFcLive() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;

    }

    public Request2 requestFcAction38(int param) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // Five bytes under group 3 id 38, with the parameter narrowed to one byte at offset 4;
        // requestFcAction39 is the same under id 39.
        byte[] payload = new byte[5];
        payload[0] = 3;
        payload[1] = 38;
        payload[4] = (byte) param;
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;

    }

    public CommandRequest sendFcLargeConfig(MissionConfig config) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // Fifty-eight bytes under group 3 id 36. Home longitude and latitude sit at 8 and 16,
        // target longitude and latitude at 40 and 48, and 16-bit fields are written low byte
        // first.
        byte[] payload = new byte[58];
        payload[0] = 3;
        payload[1] = 36;
        payload[2] = 0;
        payload[3] = 0;
        payload[4] = (byte) config.missionType;
        payload[5] = (byte) config.subType;
        payload[6] = 0;
        payload[7] = 0;
        byte[] homeLonBytes = ByteFormatter.doubleToBytes(config.homeLongitude);
        System.arraycopy(homeLonBytes, 0, payload, 8, 8);
        byte[] homeLatBytes = ByteFormatter.doubleToBytes(config.homeLatitude);
        System.arraycopy(homeLatBytes, 0, payload, 16, 8);
        // Radius, speed and timeout each keep only their low 16 bits in this format.
        payload[24] = (byte) config.radius;
        payload[25] = (byte) (config.radius >> 8);
        // The altitude is scaled by 100 and truncated toward zero; 12.5 gives 1250, sent as 226
        // then 4.
        int alt = (int) (config.altitudeHeight * 100);
        payload[26] = (byte) alt;
        payload[27] = (byte) (alt >> 8);
        payload[28] = (byte) config.speedValue;
        payload[29] = (byte) (config.speedValue >> 8);
        payload[30] = (byte) config.flagValue;
        payload[31] = 0;
        payload[32] = 0;
        payload[33] = 0;
        // Packs modeA into bits 4 and up and modeB into bits 2 and 3, ORs in modeC, and always
        // sets bit 1. With all three modes set to 1 the byte is 16 + 4 + 1 + 2 = 23.
        payload[34] = (byte) ((config.modeA << 4) | (config.modeB << 2) | config.modeC | 2);
        // Rotation fills the high nibble and direction the low bits. The next byte repeats
        // direction as a 1 only when it equals exactly 1.
        payload[35] = (byte) ((config.rotation << 4) | config.direction);
        payload[36] = (byte) (config.direction == 1 ? 1 : 0);
        payload[37] = 0;
        payload[38] = (byte) config.countA;
        payload[39] = (byte) config.countB;
        byte[] targetLonBytes = ByteFormatter.doubleToBytes(config.targetLongitude);
        System.arraycopy(targetLonBytes, 0, payload, 40, 8);
        byte[] targetLatBytes = ByteFormatter.doubleToBytes(config.targetLatitude);
        System.arraycopy(targetLatBytes, 0, payload, 48, 8);
        payload[56] = (byte) config.timeout;
        payload[57] = (byte) (config.timeout >> 8);
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcRecord(int index) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;

    }

    public Request2 requestFcAction39(int param) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        byte[] payload = new byte[5];
        payload[0] = 3;
        payload[1] = 39;
        payload[4] = (byte) param;
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;

    }

    public CommandRequest sendFcParameterBlock(ParamBlock block) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // Fifty-six bytes under group 3 id 37. Kind and slot sit at offsets 4 and 5, values A and
        // B at 8 and 9, and values C to E at 24 to 26. Every other offset stays zero.
        byte[] payload = new byte[56];
        payload[0] = 3;
        payload[1] = 37;
        payload[2] = 0;
        payload[3] = 0;
        payload[4] = (byte) block.kind;
        payload[5] = (byte) block.slot;
        payload[6] = 0;
        payload[7] = 0;
        payload[8] = (byte) block.valueA;
        payload[9] = (byte) block.valueB;
        payload[24] = (byte) block.valueC;
        payload[25] = (byte) block.valueD;
        payload[26] = (byte) block.valueE;
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcMedia(int index) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest requestFcAction69() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        byte[] payload = new byte[4];
        payload[0] = 3;
        payload[1] = 69;
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;
    }

    public CommandRequest setFcSubByte(int param) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        byte[] payload = new byte[4];
        payload[0] = 3;
        payload[1] = (byte) param;
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;
    }

    public CommandRequest setFcNoPayload(int param) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // An empty body with encryption cleared, so only the header identifies this request; the
        // param argument is not placed in the payload.
        byte[] payload = new byte[]{};
        r.setEncryption(false);
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;
    }

    /**
     * Reads one flight-controller setting with no body: group 4 and the setting's id (15 band, 58 night
     * lamp, 62 obstacle-avoidance mode, 19 follow mode), answered under the same id.
     */
    public CommandRequest queryFcSetting(int id) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // The id is narrowed to one byte, so an id above 255 wraps.
        r.setPayload2(new byte[]{4, (byte) id, 0, 0});
        r.sendEncrypted();
        return r;
    }

    /** Reads the aircraft's activation state: group 1 id 0x16, answered with an AckSnActivateState. */
    public CommandRequest queryActivationState() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{1, 0x16, 0, 0});
        r.sendEncrypted();
        return r;
    }

    /** Reads the follow speed: group 3 id 89, answered with a ShortValueAck. */
    public CommandRequest queryFollowSpeed() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{3, 89, 0, 0});
        r.sendEncrypted();
        return r;
    }

    /** Reads the return height: group 4 id 9, answered with an AckGetFloatValue. */
    public CommandRequest queryFcFloatValue() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{4, 9, 0, 0});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest requestFcAction71() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        byte[] payload = new byte[4];
        payload[0] = 3;
        payload[1] = 71;
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;
    }

    public CommandRequest setFcByteValue(byte value) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        byte[] payload = new byte[4];
        payload[0] = 3;
        payload[1] = value;
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;
    }

    public CommandRequest setFcByteAlt(byte value) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{3, value, (byte) 0, (byte) 0});
        r.sendEncrypted();
        return r;
    }

    public Request2 sendFcPairWithTimeout(int a, int b) {
        // Same six bytes as sendFcPairAlt, but built with the sequenced builder. It then gets a
        // timeout of 60000 and 10 retries, overriding the builder's retry count of 0.
        CommandRequest r = createSequencedCommand((byte) ModuleId.MODULE_FC.ordinal(), 0);
        byte[] payload = new byte[]{13, 6, (byte) 0, (byte) 0, (byte) a, (byte) b};
        r.setPayload2(payload);
        r.sendEncrypted();
        r.setTimeout(60000);
        r.setRetryCount(10);
        return r;
    }

    public CommandRequest setFcByteInt(byte index, int value) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // Eight bytes under group 3: the index is the message id, the value is truncated to one
        // byte at offset 4 and three zeros pad the rest.
        r.setPayload2(new byte[]{3, index, (byte) 0, (byte) 0, (byte) value, (byte) 0, (byte) 0,
                (byte) 0});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest sendFcDataBlock(short blockId, byte[] data) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // The header is eight bytes: group 21, id -126, two zeros, the 16-bit block id and the
        // 16-bit data length, both low byte first, followed by the data itself.
        byte[] payload = new byte[8 + data.length];
        payload[0] = (byte) 21;
        payload[1] = (byte) -126;
        payload[2] = (byte) 0;
        payload[3] = (byte) 0;
        payload[4] = (byte) (blockId & 255);
        payload[5] = (byte) ((blockId >> 8) & 255);
        // Only the low 16 bits of the length are stored, but all of data is copied. A 70000-byte
        // array would be announced as 4464 while all 70000 bytes follow. A null data array throws
        // NullPointerException at the array allocation.
        payload[6] = (byte) (data.length & 255);
        payload[7] = (byte) ((data.length >> 8) & 255);
        System.arraycopy(data, 0, payload, 8, data.length);
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcBuffer() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public Request2 sendFcRouteWaypoint(int action, double lat1, double lng1, float speed, double lat2, double lng2, float heading, int duration) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // Forty-four bytes under group 3, with the caller's action as the message id. The first
        // point is at 4 and 12, the scaled speed at 20, the second point at 24 and 32, the scaled
        // heading at 40 and the duration at 42.
        byte[] payload = new byte[44];
        payload[0] = 3;
        payload[1] = (byte) action;
        byte[] lat1Bytes = ByteFormatter.doubleToBytes(lat1);
        System.arraycopy(lat1Bytes, 0, payload, 4, 8);
        byte[] lng1Bytes = ByteFormatter.doubleToBytes(lng1);
        System.arraycopy(lng1Bytes, 0, payload, 12, 8);
        // Speed is sent in tenths, truncated toward zero; 5.25 becomes 52, written as 52 then 0.
        int speedInt = (int) (speed * 10.0f);
        payload[20] = (byte) speedInt;
        payload[21] = (byte) (speedInt >> 8);
        payload[22] = 0;
        payload[23] = 0;
        byte[] lat2Bytes = ByteFormatter.doubleToBytes(lat2);
        System.arraycopy(lat2Bytes, 0, payload, 24, 8);
        byte[] lng2Bytes = ByteFormatter.doubleToBytes(lng2);
        System.arraycopy(lng2Bytes, 0, payload, 32, 8);
        // Heading is also sent in tenths as 16 bits; 90.5 becomes 905, written as 137 then 3, and
        // a negative heading wraps in two's complement.
        int headingInt = (int) (heading * 10.0f);
        payload[40] = (byte) headingInt;
        payload[41] = (byte) (headingInt >> 8);
        payload[42] = (byte) duration;
        payload[43] = 0;
        r.setPayload2(payload);
        r.sendEncrypted();
        ByteFormatter.clear(payload);
        return r;
    }

    /** The AGPS upload's size (group 0x15 id 0x81): the data length (LE 4) and the chunk count (LE 2). */
    public CommandRequest queryFcWithShort(int index, short param) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // For example, index 1000 and param 3 add the bytes 232, 3, 0, 0 and then 3, 0 after the
        // four lead bytes.
        r.setPayload2(new byte[]{21, (byte) 0x81, 0, 0, (byte) index, (byte) (index >> 8), (byte) (index >> 16),
                (byte) (index >> 24), (byte) param, (byte) (param >> 8)});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcSetup() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        // Retry count is set to 0 before sending, the only empty-body query here that changes a
        // delivery setting.
        r.setRetryCount(0);
        r.sendEncrypted();
        return r;
    }

    public CommandRequest setFcByteShort(byte type, int value) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // The value is 16 bits, low byte first, followed by two zeros; 600 becomes 88 then 2.
        r.setPayload2(new byte[]{3, type, (byte) 0, (byte) 0, (byte) value, (byte) (value >> 8),
                (byte) 0, (byte) 0});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcRemote() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public Request2 sendFcTripleTimeout(int type, int page, int flag) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{13, 5, (byte) 0, (byte) 0, (byte) type, (byte) page, (byte) flag});
        r.sendEncrypted();
        // Same payload as sendFcTripleValue; only the timeout of 5000 sets it apart.
        r.setTimeout(5000);
        return r;
    }

    public Request2 sendFcPairAlt(int type, int page) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{13, 6, (byte) 0, (byte) 0, (byte) type, (byte) page});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest setRepeaterByte(byte value) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_REPEATER_RC.ordinal());
        // The value argument is not placed in the empty body; only the repeater target in the
        // header marks this request.
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcHeartbeat() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryRepeaterInfo() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_REPEATER_RC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryRcInfo() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_RC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest setFcPairB(int type, int page) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // Same nine-byte layout as setFcPairExtended but under group 4 id 37.
        byte[] payload = new byte[]{4, 37, (byte) 0, (byte) 0, (byte) 3, (byte) type, (byte) page,
                (byte) 0, (byte) 0};
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcAltitude(int param) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryFcDistance(int param) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest queryRepeaterVersion() {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_REPEATER_RC.ordinal());
        r.setPayload2(new byte[]{});
        r.sendEncrypted();
        return r;
    }

    public CommandRequest setFcPairC(int type, int page) {
        CommandRequest r = createCommand((byte) ModuleId.MODULE_FC.ordinal());
        // Same nine-byte layout as setFcPairExtended but under group 4 id 35.
        byte[] payload = new byte[]{4, 35, (byte) 0, (byte) 0, (byte) 3, (byte) type, (byte) page,
                (byte) 0, (byte) 0};
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;
    }

    /**
     * A setting command to a module: group, message id, the two zero bytes every message carries,
     * then the body the caller passes (a set carries the value, a read may carry an index).
     */
    public CommandRequest settingCommand(ModuleId module, int group, int id, byte... body) {
        // The module's ordinal becomes the target id, and group and id are each narrowed to one
        // byte. A call with no body arguments gets an empty varargs array and therefore a
        // four-byte payload.
        CommandRequest r = createCommand((byte) module.ordinal());
        // Offsets 2 and 3 are never written, so they keep their default zeros ahead of the copied
        // body.
        byte[] payload = new byte[4 + body.length];
        payload[0] = (byte) group;
        payload[1] = (byte) id;
        System.arraycopy(body, 0, payload, 4, body.length);
        r.setPayload2(payload);
        r.sendEncrypted();
        return r;
    }
}
