/*
 * Sends a single status query byte through StatusCommands and routes replies and send results to
 * onReplyHook. Only module 14 outcomes are passed on, to replyWithStringFallback. sendMode narrows
 * its int argument to a byte, so 256 goes out as 0.
 */
package app.codec;

import app.command.StatusCommands;
import app.command2.CountHandler;
import app.control.BaseCommandPresenter;
import app.device.DeviceCommand;
import net.garrobex.Request2;

public class ModeCommandPresenter extends BaseCommandPresenter implements CountHandler {

    public ModeCommandPresenter() {
        registerEventBus();
    }

    @Override
    public void onCommandReply(int moduleId, int commandId, DeviceCommand command) {
        onReplyHook(true, moduleId, commandId, command, null);
    }

    @Override
    public void sendMode(int value) {
        sendCommand(new StatusCommands().queryStatus((byte) value));
    }

    @Override
    public void onCommandResult(int moduleId, int commandId, Request2 request) {
        onReplyHook(false, moduleId, commandId, null, request);
    }

    @Override
    protected void onReplyHook(boolean replied, int moduleId, int commandId, DeviceCommand command, Request2 request) {
        // The base onReplyHook is not called, so other modules are ignored entirely.
        if (moduleId == 14) {
            replyWithStringFallback(replied, command, request);
        }
    }
}
