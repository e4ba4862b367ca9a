/*
 * Implements the SettingCommands interface by turning each call into one drone command and handing
 * it to the inherited sendCommand. Each sender method builds a fresh DroneCommandFactory bound to
 * this presenter and the caller's ResultCallback, asks it for one command and sends that, so every
 * callback stays tied to its own request. Results and replies come back through onCommandResult
 * and onCommandReply, which both feed onReplyHook. onReplyHook picks a reply helper from
 * BaseCommandPresenter by command number, and for command 1 also by subcommand. The constructor
 * calls registerEventBus before any command can be sent through the instance.
 */
package app.codec;

import app.ack.AckGetFcParam2;
import app.ack.AckGetFloatValue;
import app.callback.ResultCallback;
import app.command.DroneCommandFactory;
import app.command2.SettingCommands;
import app.control.BaseCommandPresenter;
import app.device.DeviceCommand;
import net.garrobex.Request2;

public class CommandSender extends BaseCommandPresenter implements SettingCommands {
    @Override
    public void queryFcChannel(byte b, ResultCallback resultCallback) {
        // The byte goes to the factory unchanged; a new factory per call keeps this callback
        // separate from those of other calls still in flight.
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcChannel(b));
    }

    public CommandSender() {
        // Runs once per instance, at construction, so registration is in place before any sender
        // method is called on it.
        registerEventBus();
    }

    @Override
    public void setFcShortParam(ResultCallback resultCallback, short s) {
        // The callback comes first here, unlike queryFcChannel, so argument order has to be
        // checked against the interface method by method.
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcShortParam(s));
    }

    @Override
    public void queryFcPosition(int i, ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcPosition(i));
    }

    @Override
    public void queryFcVersion(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcVersion());
    }

    @Override
    public void setFcFloatParam5(ResultCallback resultCallback, float f) {
        DroneCommandFactory droneCommandFactory = new DroneCommandFactory(this, resultCallback);
        // Parameter index 5 is fixed here; setFcFloatParam3 and setFcFloatParam7 differ only in
        // this byte (3 and 7), so all three share one factory builder.
        byte b = (byte) 5;
        sendCommand(droneCommandFactory.setFcFloatParam(b, f));
    }

    @Override
    public void queryFcSetup(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcSetup());
    }

    @Override
    public void setFcToggleC1(ResultCallback resultCallback) {
        // The toggle value 1 is fixed here; setFcToggleC0 sends 0 through the same builder.
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcToggleC(1));
    }

    @Override
    public void setFcFloatParam3(ResultCallback resultCallback, float f) {
        DroneCommandFactory droneCommandFactory = new DroneCommandFactory(this, resultCallback);
        byte b = (byte) 3;
        sendCommand(droneCommandFactory.setFcFloatParam(b, f));
    }

    @Override
    public void queryFcBattery(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcBattery());
    }

    @Override
    public void queryRepeaterInfo(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryRepeaterInfo());
    }

    @Override
    public void setFcToggleB(int b, ResultCallback resultCallback) {
        // Despite the name b, the value is an int and reaches setFcToggleB without any cast here.
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcToggleB(b));
    }

    @Override
    public void sendFcTripleValue(int i, int i2, int i3, ResultCallback resultCallback) {
        // The three values are passed in the order given, i, then i2, then i3.
        sendCommand(new DroneCommandFactory(this, resultCallback).sendFcTripleValue(i, i2, i3));
    }

    @Override
    public void queryFcRtk(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcRtk());
    }

    @Override
    public void queryFcUpgrade(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcUpgrade());
    }

    @Override
    public void queryFcDistance(int i, ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcDistance(i));
    }

    @Override
    public void queryFcAltitude(int i, ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcAltitude(i));
    }

    @Override
    public void setFcPairValue(int i, int i2, ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcPairValue(i, i2));
    }

    @Override
    public void queryFcLive(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcLive());
    }

    @Override
    public void queryFcState7(ResultCallback<AckGetFcParam2> resultCallback) {
        // The callback is typed for AckGetFcParam2; queryFcState3 and queryFcState5 use the same
        // builder with bytes 3 and 5, and queryFcState5 takes a raw callback.
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcState((byte) 7));
    }

    @Override
    public void setFcPairC(ResultCallback resultCallback, int i, int i2) {
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcPairC(i, i2));
    }

    @Override
    public void setFcToggleC0(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcToggleC(0));
    }

    @Override
    public void queryGimbal(int i, ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryGimbal(i));
    }

    @Override
    public void queryFcByIndex(int i, ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcByIndex(i));
    }

    @Override
    public void queryFcRemote(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcRemote());
    }

    @Override
    public void queryRepeaterVersion(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryRepeaterVersion());
    }

    @Override
    public void queryFcDetail(ResultCallback resultCallback, int i) {
        // The int is narrowed to a byte, which keeps only its low 8 bits: 15 stays 15, 200 becomes
        // -56 and 256 becomes 0.
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcDetail((byte) i));
    }

    @Override
    public void sendRcWithDelay(ResultCallback resultCallback, byte b) {
        sendCommand(new DroneCommandFactory(this, resultCallback).sendRcWithDelay(b));
    }

    @Override
    public void queryFcAlt(ResultCallback resultCallback, byte b) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcAlt(b));
    }

    @Override
    public void sendFcCalibrationStart(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).sendFcCalibrationStart());
    }

    @Override
    public void queryFcSensor(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcSensor());
    }

    @Override
    public void setFcFloatParam7(ResultCallback resultCallback, float f) {
        DroneCommandFactory droneCommandFactory = new DroneCommandFactory(this, resultCallback);
        byte b = (byte) 7;
        sendCommand(droneCommandFactory.setFcFloatParam(b, f));
    }

    @Override
    public void queryFcStream(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcStream());
    }

    @Override
    public void queryRcState(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryRcState());
    }

    @Override
    public void setFcPairOne(int i, int i2, ResultCallback resultCallback) {
        // The command comes from the factory's sendFcPairOne builder, even though the interface
        // method's name starts with set.
        sendCommand(new DroneCommandFactory(this, resultCallback).sendFcPairOne(i, i2));
    }

    @Override
    public void queryFcMedia(ResultCallback resultCallback, int i) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcMedia(i));
    }

    @Override
    public void setFcPairExtended(ResultCallback resultCallback, int i, int i2) {
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcPairExtended(i, i2));
    }

    @Override
    public void queryFcIndex(int i, ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcIndex(i));
    }

    @Override
    public void queryFcState5(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcState((byte) 5));
    }

    @Override
    public void queryFcHeartbeat(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcHeartbeat());
    }

    @Override
    public void queryFcBuffer(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcBuffer());
    }

    @Override
    public void queryRepeaterRc(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryRepeaterRc());
    }

    @Override
    public void queryFcMotor(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcMotor());
    }

    @Override
    public void setFcByte(ResultCallback resultCallback, byte b) {
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcByte(b));
    }

    @Override
    public void queryFcRegister(ResultCallback resultCallback, int i) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcRegister(i));
    }

    @Override
    public void queryFcVoltage(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcVoltage());
    }

    @Override
    public void setFcFloatValue(ResultCallback resultCallback, float f) {
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcFloatValue(f));
    }

    @Override
    public void queryFcAux(ResultCallback resultCallback, byte b) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcAux(b));
    }

    @Override
    public void setFcModeByte(int i, ResultCallback resultCallback) {
        // The command comes from the factory's queryRcSlot builder, not from a builder named for
        // setting a mode byte.
        sendCommand(new DroneCommandFactory(this, resultCallback).queryRcSlot(i));
    }

    @Override
    public void setFcByteAux(int i, ResultCallback resultCallback) {
        // The command comes from the factory's queryFcByCode builder, with the int passed
        // unchanged.
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcByCode(i));
    }

    @Override
    public void queryFcMode(int i, ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcMode(i));
    }

    @Override
    public void queryFcStatusB(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcStatusB());
    }

    @Override
    public void sendRcChannel(int i) {
        // The factory gets a null callback, so this call has no ResultCallback to report a result
        // to.
        sendCommand(new DroneCommandFactory(this, null).sendRcChannel(i));
    }

    @Override
    public void setRepeaterByte(byte b, ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).setRepeaterByte(b));
    }

    @Override
    public void sendFcByteCommand(byte b, ResultCallback resultCallback) {
        // The command comes from the factory's queryRepeaterState builder, with the byte passed
        // unchanged.
        sendCommand(new DroneCommandFactory(this, resultCallback).queryRepeaterState(b));
    }

    @Override
    public void setFcPairB(ResultCallback resultCallback, int i, int i2) {
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcPairB(i, i2));
    }

    @Override
    public void queryFcStatusA(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcStatusA());
    }

    @Override
    public void queryFcHealth(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcHealth());
    }

    @Override
    public void queryFcPower(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcPower());
    }

    @Override
    public void queryRcStatus(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryRcStatus());
    }

    @Override
    public void queryFcSettings(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcSettings());
    }

    @Override
    public void queryFcInfo(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcInfo());
    }

    @Override
    public void queryFcGps(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcGps());
    }

    @Override
    public void queryFcFlag(ResultCallback resultCallback, int i) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcFlag(i));
    }

    @Override
    public void setFcByteContext(ResultCallback resultCallback, int i) {
        // The command comes from the factory's requestFcAction39 builder, with the int passed
        // unchanged.
        sendCommand(new DroneCommandFactory(this, resultCallback).requestFcAction39(i));
    }

    @Override
    public void queryFcConfig(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcConfig());
    }

    @Override
    public void setFcFourBytes(ResultCallback resultCallback, int i, int i2, int i3, int i4) {
        sendCommand(new DroneCommandFactory(this, resultCallback).setFcFourBytes(i, i2, i3, i4));
    }

    @Override
    public void queryGimbalState(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryGimbalState());
    }

    @Override
    public void queryFcRecord(ResultCallback resultCallback, int i) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcRecord(i));
    }

    @Override
    public void queryFcHome(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcHome());
    }

    @Override
    public void queryRcInfo(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryRcInfo());
    }

    @Override
    public void queryFcExtra(ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcExtra());
    }

    @Override
    public void sendFcPairWithTimeout(int i, int i2, ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).sendFcPairWithTimeout(i, i2));
    }

    @Override
    public void queryFcStatus(ResultCallback resultCallback) {
        // The command comes from the factory's queryFcModeStatus builder, not from one named
        // queryFcStatus.
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcModeStatus());
    }

    @Override
    public void queryFcWithFlag(boolean z, ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcWithFlag(z));
    }

    @Override
    public void queryFcWithLimit(int i, int i2, ResultCallback resultCallback) {
        // Both ints go to the factory's sendFcPairAlt builder, in the order i, then i2.
        sendCommand(new DroneCommandFactory(this, resultCallback).sendFcPairAlt(i, i2));
    }

    @Override
    public void queryFcState3(ResultCallback<AckGetFcParam2> resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcState((byte) 3));
    }

    @Override
    public void queryFcFloatValue(ResultCallback<AckGetFloatValue> resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcFloatValue());
    }

    @Override
    public void sendFcTripleTimeout(int i, int i2, int i3, ResultCallback resultCallback) {
        sendCommand(new DroneCommandFactory(this, resultCallback).sendFcTripleTimeout(i, i2, i3));
    }

    // Hands a reply (replied == true) or a request result (replied == false) to the handler for its command.
    @Override
    protected void onReplyHook(boolean replied, int cmd, int subcmd, DeviceCommand deviceCommand, Request2 request2) {
        // Commands 4 and 13 return at once, and the rest is a single else-if chain, so the first
        // matching test wins and each reply reaches at most one helper.
        if (cmd == 4) {
            replyWithSource(replied, deviceCommand, request2);
            return;
        }
        if (cmd == 13) {
            replyWithErrorCodeSilent(replied, deviceCommand, request2);
            return;
        }
        if (cmd == 12) {
            // Commands 12 and 14 both use the logged error-code helper, 13 uses the silent one and
            // 9 the plain one.
            replyWithErrorCodeLogged(replied, deviceCommand, request2);
        } else if (cmd == 9) {
            replyWithErrorCode(replied, deviceCommand, request2);
        } else if (cmd == 11) {
            replyWithSource(replied, deviceCommand, request2);
        } else if (cmd == 3) {
            // Command 3 only passes the reply on through the success helper.
            replyOnSuccess(replied, deviceCommand, request2);
        } else if (cmd == 14) {
            replyWithErrorCodeLogged(replied, deviceCommand, request2);
        } else if (cmd == 2 || cmd == 7 || cmd == 0x0b || cmd == 0x14) {
            // The camera settings (2, e.g. the FPV mode), the camera-side RC and remote-id groups
            // (7, 0x14) and the RC settings (0x0b) that sendSetting reaches hand the reply on as it came.
            replyWithSource(replied, deviceCommand, request2);
        } else if (cmd == 1) {
            // Only subcommands 12 and 21 of command 1 are handled: cmd 1 with subcmd 12 goes to
            // replyOnSuccess, and with subcmd 21 to replyWithSource. Any other subcommand, and any
            // command not tested above, reaches no helper.
            if (subcmd == 12) {
                replyOnSuccess(replied, deviceCommand, request2);
            }
            if (subcmd == 21) {
                replyWithSource(replied, deviceCommand, request2);
            }
        }
    }

    @Override
    public void onCommandResult(int cmd, int subcmd, Request2 request2) {
        // A result carries no DeviceCommand, so handlers reached with replied == false get a null
        // deviceCommand. Replies, below, pass a null request2 instead.
        onReplyHook(false, cmd, subcmd, null, request2);
    }

    @Override
    public void onCommandReply(int cmd, int subcmd, DeviceCommand deviceCommand) {
        // Replies pass replied == true with the DeviceCommand they carry, and a null request2.
        onReplyHook(true, cmd, subcmd, deviceCommand, null);
    }

    /**
     * Left empty, so device replies never reach onReplyHook in this class.
     */
    @Override
    public void onDeviceReply(int cmd, int subcmd, DeviceCommand deviceCommand) {
    }

    /**
     * Left empty, so acks are not routed to any reply helper here.
     */
    @Override
    public void onCommandAck(int cmd, int subcmd, Request2 request2) {
    }

    @Override
    public void queryFcSetting(int id, ResultCallback resultCallback) {
        // Reads one setting by id; SecondaryCommandSender.queryBandFrequency uses this same
        // builder with id 15.
        sendCommand(new DroneCommandFactory(this, resultCallback).queryFcSetting(id));
    }

    @Override
    public void sendSetting(app.command.CommandBase.ModuleId module, int group, int id, byte[] body, ResultCallback resultCallback) {
        // Module, group and id pass through unchanged, and the body array is handed on as given.
        sendCommand(new DroneCommandFactory(this, resultCallback).settingCommand(module, group, id, body));
    }
}
