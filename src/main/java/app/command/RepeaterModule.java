/*
 * Builds repeater-module requests, each a group-14 payload with a command byte and two zero bytes,
 * packed and returned unsent. newRepeaterRequest stamps the header with the inherited sequence and
 * attaches the stored connection and callback. Some builders also change the timeout or retry
 * count: startRepeater sets its timeout before pack, the others set the retry count after.
 */
package app.command;

import app.callback.ResultCallback;
import app.connection.Connection;
import protocol.frame.ExtraData;

public class RepeaterModule extends CommandBase {
    private Connection link;
    private ResultCallback callback;

    // Request sent from the ground station to the repeater module.
    private CommandRequest newRepeaterRequest() {
        ExtraData data = new ExtraData();
        data.getHeader().setVersion((byte) 1);
        data.getHeader().setFlags((byte) 0);
        data.getHeader().setSourceModule((byte) ModuleId.MODULE_GCS.ordinal());
        data.getHeader().setTargetModule((byte) ModuleId.MODULE_REPEATER_VEHICLE.ordinal());
        data.getHeader().setSequence(sequence);
        CommandRequest req = new CommandRequest(data);
        req.setConnection(this.link);
        req.setCallback(this.callback);
        return req;
    }

    public CommandRequest startRepeater() {
        CommandRequest req = newRepeaterRequest();
        req.setPayload(new byte[]{14, 0x31, 0, 0});
        req.setTimeout(1000);
        req.pack();
        return req;
    }

    public CommandRequest stopRepeater() {
        CommandRequest req = newRepeaterRequest();
        req.setPayload(new byte[]{14, 0x32, 0, 0});
        req.pack();
        return req;
    }

    public CommandRequest queryRepeater() {
        CommandRequest req = newRepeaterRequest();
        req.setPayload(new byte[]{14, 0x04, 0, 0});
        req.pack();
        return req;
    }

    /**
     * The int is narrowed to its low byte, so 300 goes out as 44 and -1 as 0xFF.
     */
    public CommandRequest setRepeaterState(int state) {
        CommandRequest req = newRepeaterRequest();
        req.setPayload(new byte[]{14, 0x28, 0, 0, (byte) state});
        req.pack();
        return req;
    }

    public CommandRequest setRepeaterPower(byte power) {
        CommandRequest req = newRepeaterRequest();
        req.setPayload(new byte[]{14, 0x34, 0, 0, power});
        req.pack();
        return req;
    }

    /**
     * All three modes are narrowed to one byte each, and the retry count is set to zero after
     * packing.
     */
    public CommandRequest setRelayLinkType(int autoMode, int rcMode, int fpvMode) {
        CommandRequest req = newRepeaterRequest();
        req.setPayload(new byte[]{14, 39, 0, 0, (byte) autoMode, (byte) rcMode, (byte) fpvMode});
        req.pack();
        req.setRetryCount(0);
        return req;
    }

    public CommandRequest setRepeaterMode(byte mode1, byte mode2) {
        CommandRequest req = newRepeaterRequest();
        req.setPayload(new byte[]{14, 48, 0, 0, mode1, mode2});
        req.pack();
        return req;
    }

    /**
     * Writes state, then value, as four bytes each, lowest byte first by shifting: a state of
     * 0x01020304 becomes 04 03 02 01.
     */
    public CommandRequest setRepeaterParams(int state, int value) {
        CommandRequest req = newRepeaterRequest();
        // The answer to a 4G heartbeat (0x2C): the aircraft's time, then the phone's.
        req.setPayload(new byte[]{14, 0x2C, 0, 0, (byte) state, (byte) (state >> 8), (byte) (state >> 16), (byte) (state >> 24),
                (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)});
        req.pack();
        req.setRetryCount(0);
        return req;
    }

    /**
     * Leaves link and callback null, so requests built from this instance carry neither.
     */
    public RepeaterModule() {
    }

    public RepeaterModule(Connection link, ResultCallback callback) {
        this.link = link;
        this.callback = callback;
    }
}
