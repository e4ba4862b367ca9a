/*
 * Turns each sensor command call into one packet and sends it through the base presenter, then
 * routes the replies back. Each request method makes a new PacketBuilder bound to this handler and
 * the caller's callback, builds one packet and hands it to sendCommand. Replies come in through
 * onCommandReply or onCommandResult, and both pass them on to onReplyHook, which picks a reply
 * path by product and command id.
 */
package app.codec;

import app.callback.ResultCallback;
import app.command.PacketBuilder;
import app.command2.SensorCommands;
import app.control.BaseCommandPresenter;
import app.device.DeviceCommand;
import net.garrobex.Request2;

public class PacketHandler extends BaseCommandPresenter implements SensorCommands {
    /**
     * Registration runs in the constructor, so each instance is registered before any command can
     * be sent.
     */
    public PacketHandler() {
        registerEventBus();
    }

    // Only product 0x0F replies are handled here; command 0x03 takes the success path.
    @Override
    protected void onReplyHook(boolean reply, int productId, int cmdId, DeviceCommand command, Request2 ack) {
        // Replies for any other product id pass through with no call at all.
        if (productId == 0x0F) {
            if (cmdId == 0x03) {
                replyOnSuccess(reply, command, ack);
            } else {
                // Any other command id of product 0x0F, for example 0x05, ends up here.
                replyWithStringFallback(reply, command, ack);
            }
        }
    }

    @Override
    public void onQueryPair(byte a, byte b, ResultCallback callback) {
        // A fresh builder per call ties the callback to this one packet only.
        sendCommand(new PacketBuilder(this, callback).buildQueryPair(a, b));
    }

    @Override
    public void onRequestA(ResultCallback callback) {
        sendCommand(new PacketBuilder(this, callback).buildRequestA());
    }

    @Override
    public void onSimpleRequest(ResultCallback callback) {
        sendCommand(new PacketBuilder(this, callback).buildSimpleRequest());
    }

    @Override
    public void onEmpty(ResultCallback callback) {
        sendCommand(new PacketBuilder(this, callback).buildEmpty());
    }

    @Override
    public void onByteOnly(byte value, ResultCallback callback) {
        sendCommand(new PacketBuilder(this, callback).buildByteOnly(value));
    }

    @Override
    public void onIntValue(ResultCallback callback, int value) {
        sendCommand(new PacketBuilder(this, callback).buildIntValue(value));
    }

    @Override
    public void onMultiInt(ResultCallback callback, int a, int b, int c, int d, int e) {
        sendCommand(new PacketBuilder(this, callback).buildMultiInt(a, b, c, d, e));
    }

    @Override
    public void onByteValue(byte value, ResultCallback callback) {
        sendCommand(new PacketBuilder(this, callback).buildByteValue(value));
    }

    @Override
    public void onSevenBytes(byte a, byte b, byte c, byte d, byte e, byte f, byte g, ResultCallback callback) {
        sendCommand(new PacketBuilder(this, callback).buildSevenBytes(a, b, c, d, e, f, g));
    }

    @Override
    public void onCommandReply(int groupId, int msgId, DeviceCommand reply) {
        // Passes true with the reply command and a null request, so the hook's ack argument is
        // null on this path.
        onReplyHook(true, groupId, msgId, reply, null);
    }

    /**
     * Device replies are ignored.
     */
    @Override
    public void onDeviceReply(int groupId, int msgId, DeviceCommand reply) { }

    @Override
    public void onCommandResult(int groupId, int msgId, Request2 request) {
        // Passes false with a null command, so the request arrives as the hook's ack argument.
        onReplyHook(false, groupId, msgId, null, request);
    }

    /**
     * Acks are ignored.
     */
    @Override
    public void onCommandAck(int groupId, int msgId, Request2 request) { }
}
