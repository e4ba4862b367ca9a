/*
 * Sends repeater and radio-band commands and routes the results and replies that come back. The
 * repeater start, stop, mode and link-type calls each build a RepeaterModule bound to this
 * presenter and the caller's callback, while the band calls reuse DroneCommandFactory's setting
 * builders. Results and replies both go through onReplyHook, which handles only commands 14 and 4.
 */
package app.codec;

import app.callback.ResultCallback;
import app.command.RepeaterModule;
import app.command2.ControlCommands;
import app.control.BaseCommandPresenter;
import app.device.DeviceCommand;
import net.garrobex.Request2;

public class SecondaryCommandSender extends BaseCommandPresenter implements ControlCommands {
    @Override
    public void onCommandResult(int cmd, int subcmd, Request2 request2) {
        // Results carry no DeviceCommand, so null is passed in its place, with replied == false.
        onReplyHook(false, cmd, subcmd, null, request2);
    }

    @Override
    public void stopRepeater(ResultCallback resultCallback) {
        sendCommand(new RepeaterModule(this, resultCallback).stopRepeater());
    }

    @Override
    public void setRelayLinkType(int autoMode, int rcMode, int fpvMode, ResultCallback resultCallback) {
        sendCommand(new RepeaterModule(this, resultCallback).setRelayLinkType(autoMode, rcMode, fpvMode));
    }

    @Override
    public void setRepeaterMode(byte b, byte b2, ResultCallback resultCallback) {
        sendCommand(new RepeaterModule(this, resultCallback).setRepeaterMode(b, b2));
    }

    @Override
    public void onCommandReply(int cmd, int subcmd, DeviceCommand deviceCommand) {
        onReplyHook(true, cmd, subcmd, deviceCommand, null);
    }

    // Commands 14 (relay) and 4 (the FC band read and set below) are handled here.
    @Override
    protected void onReplyHook(boolean replied, int cmd, int subcmd, DeviceCommand deviceCommand, Request2 request2) {
        if (cmd == 14) {
            // Command 14 uses the string-fallback helper; any command other than 14 and 4 reaches
            // no helper.
            replyWithStringFallback(replied, deviceCommand, request2);
        } else if (cmd == 4) {
            replyWithSource(replied, deviceCommand, request2);
        }
    }

    public SecondaryCommandSender() {
        // Registration runs once per instance, at construction, before any command can be sent
        // through it.
        registerEventBus();
    }

    @Override
    public void startRepeater(ResultCallback resultCallback) {
        sendCommand(new RepeaterModule(this, resultCallback).startRepeater());
    }

    /** The radio band the flight controller reports (group 4 id 15, an AckBandFrequency). */
    @Override
    public void queryBandFrequency(ResultCallback resultCallback) {
        sendCommand(new app.command.DroneCommandFactory(this, resultCallback).queryFcSetting(15));
    }

    /** Sets the radio band: group 4 id 14 [channel, band], read back at id 15. */
    @Override
    public void setBandFrequency(byte channel, byte band, ResultCallback resultCallback) {
        // The body is channel followed by band, in that order, sent as group 4, id 14 of the
        // flight-controller module.
        sendCommand(new app.command.DroneCommandFactory(this, resultCallback)
                .settingCommand(app.command.CommandBase.ModuleId.MODULE_FC, 4, 14, channel, band));
    }
}
