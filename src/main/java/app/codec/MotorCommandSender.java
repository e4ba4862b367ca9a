/*
 * Turns each MotorCommands call into a single gimbal request passed to sendCommand. Every request
 * is built on a fresh GimbalCommands, or on a DroneCommandFactory for the last two methods, bound
 * to this presenter and the caller's callback. Answers arrive through onCommandReply when the
 * device replied and through onCommandResult otherwise. Both meet in onReplyHook, which acts only
 * on group 0x09.
 */
package app.codec;

import app.callback.ResultCallback;
import app.command.GimbalCommands;
import app.command2.MotorCommands;
import app.control.BaseCommandPresenter;
import app.device.DeviceCommand;
import net.garrobex.Request2;

/**
 * The gimbal motor commands: each call builds its request with a new GimbalCommands bound to this
 * presenter and the caller's callback. Replies (gimbal group 0x09) report CmdResult by their
 * report code.
 */
public class MotorCommandSender extends BaseCommandPresenter implements MotorCommands {

    public MotorCommandSender() {
        // The instance registers with the event bus once, at construction.
        registerEventBus();
    }

    @Override
    public void requestGimbalGain(ResultCallback callback) {
        sendCommand(new GimbalCommands(this, callback).queryGimbalGain());
    }

    /**
     * Go by the builder call, not the method name: this sends lockGimbal, requestMotorInfo sends
     * unlockGimbal, requestMotorError sends queryGimbalAngle, requestMotorTest sends centerGimbal
     * and requestEscState sends pauseGimbal.
     */
    @Override
    public void requestMotorSpeed(ResultCallback callback) {
        sendCommand(new GimbalCommands(this, callback).lockGimbal());
    }

    @Override
    public void requestMotorInfo(ResultCallback callback) {
        sendCommand(new GimbalCommands(this, callback).unlockGimbal());
    }

    @Override
    public void requestMotorError(ResultCallback callback) {
        sendCommand(new GimbalCommands(this, callback).queryGimbalAngle());
    }

    @Override
    public void requestMotorTest(ResultCallback callback) {
        sendCommand(new GimbalCommands(this, callback).centerGimbal());
    }

    @Override
    public void requestEscState(ResultCallback callback) {
        sendCommand(new GimbalCommands(this, callback).pauseGimbal());
    }

    @Override
    public void setMotorParams(int param1, float param2, float param3, float param4, ResultCallback callback) {
        // The four values reach setGimbalRotation unchanged and in the same order; no range check
        // is made here.
        sendCommand(new GimbalCommands(this, callback).setGimbalRotation(param1, param2, param3, param4));
    }

    @Override
    public void requestPitchSpeedLimit(ResultCallback callback) {
        sendCommand(new GimbalCommands(this, callback).queryPitchSpeedLimit());
    }

    @Override
    public void setGimbalPitch(int degrees, ResultCallback callback) {
        sendCommand(new GimbalCommands(this, callback).setGimbalPitch(degrees));
    }

    @Override
    public void setGimbalGain(int gain, ResultCallback callback) {
        sendCommand(new GimbalCommands(this, callback).setGimbalGain(gain));
    }

    @Override
    public void resetGimbalParams(ResultCallback callback) {
        sendCommand(new GimbalCommands(this, callback).resetGimbalParams());
    }

    @Override
    public void setMotorValue(int param1, float param2, ResultCallback callback) {
        // Forwards both values unchanged to setGimbalAngle.
        sendCommand(new GimbalCommands(this, callback).setGimbalAngle(param1, param2));
    }

    @Override
    public void setHorizontalTrim(float degrees, ResultCallback callback) {
        sendCommand(new GimbalCommands(this, callback).setHorizontalTrim(degrees));
    }

    @Override
    public void startMotorTest(int param, ResultCallback callback) {
        // Builds queryGimbalSpeed with the given value as its only argument.
        sendCommand(new GimbalCommands(this, callback).queryGimbalSpeed(param));
    }

    @Override
    public void setPitchSpeedLimit(int limit, ResultCallback callback) {
        sendCommand(new GimbalCommands(this, callback).setPitchSpeedLimit(limit));
    }

    @Override
    public void onCommandReply(int groupId, int msgId, DeviceCommand reply) {
        // replied is true and the request is null, so onReplyHook can tell a device answer from a
        // request outcome.
        onReplyHook(true, groupId, msgId, reply, null);
    }

    @Override
    public void onCommandResult(int groupId, int msgId, Request2 request) {
        // The reverse of onCommandReply: there is no reply object, only the request that was sent.
        onReplyHook(false, groupId, msgId, null, request);
    }

    @Override
    protected void onReplyHook(boolean replied, int groupId, int msgId, DeviceCommand reply, Request2 request) {
        // Replies of any other group are dropped here without reaching a callback.
        if (groupId == 0x09) {
            replyWithStringFallback(replied, reply, request);
        }
    }

    /** The gimbal's sensor and motor readings: gimbal group 9 id 96, a GimbalSensorInfoAck. */
    @Override
    public void requestGimbalSensorInfo(ResultCallback callback) {
        // Built with DroneCommandFactory.settingCommand instead of GimbalCommands; its group 9
        // equals the 0x09 that onReplyHook accepts, so the reply reaches the callback.
        sendCommand(new app.command.DroneCommandFactory(this, callback)
                .settingCommand(app.command.CommandBase.ModuleId.MODULE_GIMBAL, 9, 96));
    }

    /** The gimbal's horizontal trim (gimbal group 9 id 43, a HorizontalAdjustAck; id 42 sets it). */
    public void requestHorizontalTrim(ResultCallback callback) {
        // Takes the same route as requestGimbalSensorInfo with id 43 instead of 96.
        sendCommand(new app.command.DroneCommandFactory(this, callback)
                .settingCommand(app.command.CommandBase.ModuleId.MODULE_GIMBAL, 9, 43));
    }
}
