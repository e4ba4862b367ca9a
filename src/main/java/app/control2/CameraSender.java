package app.control2;

import android.content.Context;

import app.callback.ResultCallback;
import app.codec.MotorCommandSender;
import app.command2.MotorCommands;

/**
 * 将 {@link MotorCommands} 的调用委托给 {@link MotorCommandSender} 的门面类。
 */
public class CameraSender {

    /**
     * CameraSender is not a singleton. Each instance owns its own MotorCommandSender, and
     * initContext only reaches that one.
     */
    MotorCommands sender = new MotorCommandSender();


    public void requestGimbalGain(ResultCallback callback) {
        this.sender.requestGimbalGain(callback);
    }

    public void requestB(ResultCallback callback) {
        this.sender.requestMotorSpeed(callback);
    }

    public void requestC(ResultCallback callback) {
        this.sender.requestMotorInfo(callback);
    }

    public void requestD(ResultCallback callback) {
        this.sender.requestMotorError(callback);
    }

    public void requestE(ResultCallback callback) {
        this.sender.requestMotorTest(callback);
    }

    public void requestF(ResultCallback callback) {
        this.sender.requestEscState(callback);
    }

    public void requestPitchSpeedLimit(ResultCallback callback) {
        this.sender.requestPitchSpeedLimit(callback);
    }

    public void resetGimbalParams(ResultCallback callback) {
        this.sender.resetGimbalParams(callback);
    }

    /**
     * Both setValue here and setMode in setGimbalGain take a single int, but they reach different
     * delegate methods.
     */
    public void setGimbalPitch(int degrees, ResultCallback callback) {
        this.sender.setGimbalPitch(degrees, callback);
    }

    /**
     * This casts to MotorCommandSender. Assigning another MotorCommands to this field makes the
     * cast throw ClassCastException.
     */
    public void initContext(Context context) {
        ((MotorCommandSender) this.sender).setContext(context);
    }

    public void setGimbalGain(int gain, ResultCallback callback) {
        this.sender.setGimbalGain(gain, callback);
    }

    public void requestL(int param1, float param2, ResultCallback callback) {
        this.sender.setMotorValue(param1, param2, callback);
    }

    /**
     * param1 is an int and the three floats follow it, forwarded in order.
     */
    public void setMotorParams(int param1, float param2, float param3, float param4, ResultCallback callback) {
        this.sender.setMotorParams(param1, param2, param3, param4, callback);
    }

    public void requestN(int param1, ResultCallback callback) {
        this.sender.startMotorTest(param1, callback);
    }

    public void requestO(float degrees, ResultCallback callback) {
        this.sender.setHorizontalTrim(degrees, callback);
    }

    public void setPitchSpeedLimit(int limit, ResultCallback callback) {
        this.sender.setPitchSpeedLimit(limit, callback);
    }

    public void requestGimbalSensorInfo(ResultCallback callback) {
        this.sender.requestGimbalSensorInfo(callback);
    }

    public void getGimbalSensorInfo(ResultCallback callback) {
        requestGimbalSensorInfo(callback);
    }

    /** Puts the camera's parameters back to their defaults (camera group 2 id 0x3A). */
    public void resetCameraParams(ResultCallback callback) {
        SdkCommandSender.getInstance().resetCamera(callback);
    }

    /** The gimbal's horizontal trim angle; requestO sets it. */
    public void getHorizontalTrim(final ResultCallback<Float> callback) {
        this.sender.requestHorizontalTrim(new ResultCallback() {
            @Override
            public void onResult(app.callback.CmdResult result, Object ack) {
                Float angle = ack instanceof app.ack.HorizontalAdjustAck ? ((app.ack.HorizontalAdjustAck) ack).getAngle() : null;
                callback.onResult(result, angle);
            }
        });
    }

    /** Part of the settings reset: the camera's parameters back to their defaults. */
    public void resetSettings(ResultCallback callback) {
        resetCameraParams(callback);
    }
    /** The horizontal trim under the x8d trim page's names. */
    public void requestTrim(ResultCallback<Float> callback) {
        getHorizontalTrim(callback);
    }

    public void sendTrim(float degrees, ResultCallback callback) {
        setHorizontalTrim(degrees, callback);
    }

    /** Sets the gimbal's horizontal trim angle (gimbal group 9 id 42, requestO). */
    public void setHorizontalTrim(float degrees, ResultCallback callback) {
        requestO(degrees, callback);
    }

    /** The x8d screen's name for initContext: the context the replies' messages are read with. */
    public void setListener(Context context) {
        initContext(context);
    }
}
