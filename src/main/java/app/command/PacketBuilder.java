package app.command;

import app.callback.ResultCallback;
import app.connection.Connection;

/**
 * Builds the vision (CV module, group 0x0F) commands PacketHandler sends: the tracking box (id 0x03,
 * answered by an AckVcSetRectF), the state read (0x34, an AckCvState), the IMU settings block
 * (0x2A) and the switches the module answers with an empty reply (0x10, 0x2D, 0x2E, 0x31, 0x33,
 * 0x35). Multi-byte values are little-endian.
 */
public class PacketBuilder extends CommandBase {
    private final DroneCommandFactory factory;

    public PacketBuilder(Connection connection, ResultCallback callback) {
        this.factory = new DroneCommandFactory(connection, callback);
    }

    private CommandRequest cv(int id, byte... body) {
        return factory.settingCommand(ModuleId.MODULE_CV, 0x0F, id, body);
    }

    /** Target speed percent and azimuth. */
    public CommandRequest buildQueryPair(byte speedPercent, byte azimuth) {
        return cv(0x2D, speedPercent, azimuth);
    }

    /** Reads the vision module's state. */
    public CommandRequest buildRequestA() {
        return cv(0x34);
    }

    public CommandRequest buildSimpleRequest() {
        return cv(0x2E);
    }

    public CommandRequest buildEmpty() {
        return cv(0x31);
    }

    public CommandRequest buildByteOnly(byte mode) {
        return cv(0x33, mode);
    }

    public CommandRequest buildIntValue(int value) {
        return cv(0x10, (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24));
    }

    /** The tracking box: x, y, width and height (16-bit, on a 0..65535 scale) and the target id. */
    public CommandRequest buildMultiInt(int x, int y, int width, int height, int id) {
        return cv(0x03, (byte) x, (byte) (x >> 8), (byte) y, (byte) (y >> 8), (byte) width, (byte) (width >> 8),
                (byte) height, (byte) (height >> 8), (byte) id);
    }

    public CommandRequest buildByteValue(byte value) {
        return cv(0x35, value);
    }

    /** The IMU settings block, seven bytes. */
    public CommandRequest buildSevenBytes(byte a, byte b, byte c, byte d, byte e, byte f, byte g) {
        return cv(0x2A, a, b, c, d, e, f, g);
    }
}
