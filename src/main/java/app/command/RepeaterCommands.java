/*
 * Builds requests sent from the ground station module to the repeater RC module. buildRequest
 * gives every request the same header (type 1, flag 0) and stamps the inherited sequence without
 * advancing it. It also attaches this object's connection and callback fields to each request
 * before the public methods frame it with sendEncrypted.
 */
package app.command;

import app.callback.ResultCallback;
import app.connection.Connection;
import protocol.frame.ExtraData;

public class RepeaterCommands extends CommandBase {
    private Connection listener;
    private ResultCallback session;

    public RepeaterCommands() {
    }

    private CommandRequest buildRequest() {
        ExtraData packet = new ExtraData();
        packet.getHeader().setType((byte) 1);
        packet.getHeader().setFlag((byte) 0);
        packet.getHeader().setSource((byte) ModuleId.MODULE_GCS.ordinal());
        packet.getHeader().setTarget((byte) ModuleId.MODULE_REPEATER_RC.ordinal());
        packet.getHeader().setSequence(sequence);
        CommandRequest request = new CommandRequest(packet);
        request.setConnection(listener);
        request.setCallback(session);
        return request;
    }

    public CommandRequest sendStart() {
        CommandRequest request = buildRequest();
        request.setPayload2(new byte[]{});
        request.sendEncrypted();
        return request;
    }

    public CommandRequest sendToggle(boolean receipt) {
        CommandRequest request = buildRequest();
        request.setPayload2(new byte[]{});
        request.sendEncrypted();
        return request;
    }
}
