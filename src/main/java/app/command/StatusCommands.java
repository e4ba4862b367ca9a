/*
 * Builds a status query sent from the ground station module to the RC module. Unlike the other
 * command builders, buildRequest takes the header type as a parameter, and queryStatus passes 0.
 * The payload is group 14 and message 46 from the typeId and subType fields, then two zeros and
 * the caller's type byte. Retry count and timeout are both set to 0 after framing.
 */
package app.command;

import app.callback.ResultCallback;
import app.connection.Connection;
import protocol.frame.ExtraData;

public class StatusCommands extends CommandBase {
    private final byte typeId = 14;
    private final byte subType = 46;
    private Connection listener;
    private ResultCallback session;

    public StatusCommands() {
    }

    private CommandRequest buildRequest(byte type_id) {
        ExtraData packet = new ExtraData();
        packet.getHeader().setType(type_id);
        packet.getHeader().setFlag((byte) 0);
        packet.getHeader().setSource((byte) ModuleId.MODULE_GCS.ordinal());
        packet.getHeader().setTarget((byte) ModuleId.MODULE_RC.ordinal());
        packet.getHeader().setSequence(sequence);

        CommandRequest request = new CommandRequest(packet);
        request.setConnection(listener);
        request.setCallback(session);
        return request;
    }

    public CommandRequest queryStatus(byte type) {
        CommandRequest request = buildRequest((byte) 0);
        request.setPayload2(new byte[]{typeId, subType, 0, 0, type});
        request.sendEncrypted();
        request.setRetryCount(0);
        request.setTimeout(0);
        return request;
    }
}
