/*
 * Implements TextCommands by building a fresh CameraCommands per call, bound to this presenter and
 * the caller's callback, and sending the request it returns. Replies and send results both reach
 * onReplyHook, which runs the base handling first. For module 7 only, it then hands the outcome to
 * replyWithSource: the reply command when replied is true, the request when false.
 */
package app.codec;

import app.callback.ResultCallback;
import app.command.CameraCommands;
import app.command2.TextCommands;
import app.control.BaseCommandPresenter;
import app.device.DeviceCommand;
import net.garrobex.Request2;

public class CommandPresenter extends BaseCommandPresenter implements TextCommands {

    public CommandPresenter() {
        registerEventBus();
    }

    @Override
    public void onCommandReply(int moduleId, int commandId, DeviceCommand command) {
        onReplyHook(true, moduleId, commandId, command, null);
    }

    @Override
    public void queryState(ResultCallback callback) {
        // A new CameraCommands per call keeps each request tied to its own callback; every send
        // method below repeats this pattern.
        CameraCommands commands = new CameraCommands(this, callback);
        sendCommand(commands.queryCamera());
    }

    @Override
    public void sendShortValue(short value, ResultCallback callback) {
        CameraCommands commands = new CameraCommands(this, callback);
        sendCommand(commands.setCameraParam(value));
    }

    @Override
    public void onCommandResult(int moduleId, int commandId, Request2 request) {
        onReplyHook(false, moduleId, commandId, null, request);
    }

    @Override
    public void queryVersion(ResultCallback callback) {
        CameraCommands commands = new CameraCommands(this, callback);
        // The request sent comes from startCamera, not from a query builder.
        sendCommand(commands.startCamera());
    }

    @Override
    public void writeShortRange(short index, int func, int min, ResultCallback callback) {
        CameraCommands commands = new CameraCommands(this, callback);
        // index, func and min go to setCameraRange unchanged; writeShortPair passes the same three
        // values to setCameraTimer.
        sendCommand(commands.setCameraRange(index, func, min));
    }

    @Override
    public void sendString(String text, ResultCallback callback) {
        CameraCommands commands = new CameraCommands(this, callback);
        sendCommand(commands.setCameraName(text));
    }

    @Override
    public void writeShortPair(short index, int func, int min, ResultCallback callback) {
        CameraCommands commands = new CameraCommands(this, callback);
        sendCommand(commands.setCameraTimer(index, func, min));
    }

    @Override
    protected void onReplyHook(boolean replied, int moduleId, int commandId, DeviceCommand command, Request2 request) {
        // super runs for every module, before the module 7 check.
        super.onReplyHook(replied, moduleId, commandId, command, request);
        if (moduleId == 7) {
            // replied is true for onCommandReply (command set, request null) and false for
            // onCommandResult (command null, request set).
            replyWithSource(replied, command, request);
        }
    }

    @Override
    public void sendShort(short value, ResultCallback callback) {
        CameraCommands commands = new CameraCommands(this, callback);
        sendCommand(commands.queryCameraValue(value));
    }

    @Override
    public void sendBytes(byte[] data, ResultCallback callback) {
        CameraCommands commands = new CameraCommands(this, callback);
        sendCommand(commands.setCameraData(data));
    }

    @Override
    public void sendText(String text, ResultCallback callback) {
        CameraCommands commands = new CameraCommands(this, callback);
        sendCommand(commands.setCameraLabel(text));
    }

    @Override
    public void sendShortInt(short index, int func, ResultCallback callback) {
        CameraCommands commands = new CameraCommands(this, callback);
        sendCommand(commands.setCameraValue(index, func));
    }

    @Override
    public void writeShortInt(short index, int func, ResultCallback callback) {
        CameraCommands commands = new CameraCommands(this, callback);
        sendCommand(commands.setCameraFlag(index, func));
    }
}
