/*
 * Builds no-fly-zone requests from the ground station. Each public method takes a header-filled
 * request from newNfzRequest and writes a payload. That payload starts with group byte 17, a
 * command byte and two zero bytes. The method then calls pack and returns the request without
 * sending it. The header takes the inherited sequence value at build time, and every request
 * carries the connection and callback given to the constructor.
 */
package app.command;

import app.callback.ResultCallback;
import app.connection.Connection;
import protocol.frame.ExtraData;
import app.util2.ByteConverter;

public class NoFlyZoneModule extends CommandBase {
    private ResultCallback callback;
    private Connection link;

    public NoFlyZoneModule(Connection link, ResultCallback callback) {
        this.callback = callback;
        this.link = link;
    }

    // Request sent from the ground station to the no-fly-zone module.
    private CommandRequest newNfzRequest() {
        ExtraData data = new ExtraData();
        data.getHeader().setVersion((byte) 1);
        data.getHeader().setFlags((byte) 0);
        data.getHeader().setSourceModule((byte) ModuleId.MODULE_GCS.ordinal());
        data.getHeader().setTargetModule((byte) ModuleId.MODULE_NFZ.ordinal());
        data.getHeader().setSequence(sequence);
        CommandRequest req = new CommandRequest(data);
        req.setConnection(this.link);
        req.setCallback(this.callback);
        return req;
    }

    /**
     * Lays out 18 bytes: the four-byte head, latitude at offset 4, longitude after it, then radius
     * and level, then the timestamp as a long. The fixed size fits only if shortToBytes gives two
     * bytes and longToBytes eight; otherwise arraycopy overruns the buffer and throws.
     */
    public CommandRequest uploadZone(short latitude, short longitude, byte radius_20m_unit, byte zone_level, String timestamp) {
        CommandRequest req = newNfzRequest();
        byte[] bytes = new byte[18];
        bytes[0] = 17;
        bytes[1] = -128;
        bytes[2] = 0;
        bytes[3] = 0;
        byte[] writeInt16 = ByteConverter.shortToBytes(latitude);
        System.arraycopy(writeInt16, 0, bytes, 4, writeInt16.length);
        int i = writeInt16.length + 4;
        writeInt16 = ByteConverter.shortToBytes(longitude);
        System.arraycopy(writeInt16, 0, bytes, i, writeInt16.length);
        i += writeInt16.length;
        bytes[i] = radius_20m_unit;
        bytes[i + 1] = zone_level;
        // Long.parseLong throws NumberFormatException on a null, empty or non-numeric timestamp,
        // so no request is built in that case.
        byte[] timeArray = ByteConverter.longToBytes(Long.parseLong(timestamp));
        System.arraycopy(timeArray, 0, bytes, i + 2, timeArray.length);
        req.setPayload(bytes);
        req.pack();
        return req;
    }

    public CommandRequest queryZone(short latitude, short longitude) {
        CommandRequest req = newNfzRequest();
        // Eight bytes: the four-byte head plus the two-byte latitude and longitude, with no
        // radius, level or time.
        byte[] bytes = new byte[8];
        bytes[0] = 17;
        bytes[1] = -127;
        bytes[2] = 0;
        bytes[3] = 0;
        byte[] writeInt16 = ByteConverter.shortToBytes(latitude);
        System.arraycopy(writeInt16, 0, bytes, 4, writeInt16.length);
        int i = writeInt16.length + 4;
        writeInt16 = ByteConverter.shortToBytes(longitude);
        System.arraycopy(writeInt16, 0, bytes, i, writeInt16.length);
        req.setPayload(bytes);
        req.pack();
        return req;
    }

    public CommandRequest removeZone(short mode, String serialNumber) {
        CommandRequest req = newNfzRequest();
        byte[] serialBytes = ByteConverter.stringToBytes(serialNumber);
        // Sized from the serial's converted bytes plus six: four head bytes and the two-byte mode,
        // so an empty serial gives a six-byte payload.
        byte[] bytes = new byte[serialBytes.length + 6];
        bytes[0] = 17;
        bytes[1] = -126;
        bytes[2] = 0;
        bytes[3] = 0;
        byte[] writeInt16 = ByteConverter.shortToBytes(mode);
        System.arraycopy(writeInt16, 0, bytes, 4, writeInt16.length);
        System.arraycopy(serialBytes, 0, bytes, writeInt16.length + 4, serialBytes.length);
        req.setPayload(bytes);
        req.pack();
        return req;
    }
}
