/*
 * Sends audio buffers to the device as block requests and hands module 20, command 35 resend
 * requests to a ResendListener with their stream id and index. startListening registers this
 * object through registerTask and stopListening calls unregister. onControl only logs the raw
 * bytes in hex, and all three reply entry points funnel into onReplyHook.
 */
package app.codec;

import app.ack.AudioFrameReq;
import app.command.DeviceCommands;
import app.format.ByteFormatter;
import app.control.BaseCommandPresenter;
import app.device.DeviceCommand;
import app.util2.AppLog;
import net.garrobex.Request2;
import usb.session.ControlListener;

public class MegaPhonePresenter extends BaseCommandPresenter implements ControlListener {
    private final int chunkSize = 480;
    private ResendListener listener;

    @Override
    public void onCommandReply(int id, int commandId, DeviceCommand command) {
        onReplyHook(true, id, commandId, command, null);
    }

    @Override
    public void onCommandResult(int id, int commandId, Request2 request) {
        onReplyHook(false, id, commandId, null, request);
    }

    @Override
    public void onControl(byte[] buffer) {
        AppLog.info("MegaPhonePresenter", "音频传输返回：" + ByteFormatter.toHexString(buffer));
    }

    @Override
    protected void onReplyHook(boolean replied, int moduleId, int commandId, DeviceCommand command, Request2 request) {
        if (moduleId == 20 && commandId == 35) {
            // Other command types are dropped silently, and with no listener set the request is
            // only logged.
            if (command instanceof AudioFrameReq) {
                AudioFrameReq req = (AudioFrameReq) command;
                AppLog.info("Audio", "need resend req :" + req.toString());
                if (listener != null) {
                    listener.onResend(req.getStreamId(), req.getIndex());
                }
            }
        }
    }

    public void startListening() {
        registerTask(this);
    }

    public void sendAudio(byte[] buffer, int offset, int size) {
        DeviceCommands commands = new DeviceCommands();
        // offset and size go to sendFirmwareBlock unchanged, with a new DeviceCommands built per
        // call.
        sendCommand(commands.sendFirmwareBlock(buffer, offset, size));
    }


    public void setListener(ResendListener listener) {
        this.listener = listener;
    }

    public void stopListening() {
        unregister();
    }

    @Override
    public void onDeviceReply(int id, int commandId, DeviceCommand command) {
        onReplyHook(true, id, commandId, command, null);
    }

    public interface ResendListener {
        /**
         * Called with the request's stream id first and its index second.
         */
        void onResend(int about, int size);
    }
}
