package app.control2;

import app.ack.AckAvoidingObstaclesMode;
import android.content.Context;

import app.ack.AckGetFcParam2;
import app.ack.AckGetFloatValue;
import app.ack.IntStatusAck;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.command2.SettingCommands;

/**
 * 单例门面：将调用委托给 {@link app.codec.CommandSender}。
 */
public class CommandSender {

    /**
     * Each CommandSender owns its own delegate. initContext casts this field, so it must stay an
     * app.codec.CommandSender.
     */
    private SettingCommands CommandSender = new app.codec.CommandSender();

    /**
     * Returns the instance held by InstanceHolder, created when this first loads that class. A
     * CommandSender made with new has its own delegate and its own context.
     */
    public static CommandSender getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void requestA(ResultCallback callback) {
        this.CommandSender.queryRcState(callback);
    }

    /**
     * Both requestA and requestA0 take only a callback but reach different delegate methods,
     * fetchState and fetchStatus, so they are not interchangeable.
     */
    public void requestA0(ResultCallback callback) {
        this.CommandSender.queryFcStatusB(callback);
    }

    public void requestB(ResultCallback callback) {
        this.CommandSender.queryRepeaterInfo(callback);
    }

    /**
     * The callback comes before the value here, while requestO takes the value first. Every method
     * keeps the delegate's argument order as it is.
     */
    public void requestB0(ResultCallback callback, int value) {
        this.CommandSender.queryFcDetail(callback, value);
    }

    public void requestC(ResultCallback callback) {
        this.CommandSender.queryFcConfig(callback);
    }

    public void requestC0(ResultCallback callback, int value) {
        this.CommandSender.queryFcMedia(callback, value);
    }

    /**
     * 以空回调调用 {@link SettingCommands#fetchSettings(ResultCallback)}。
     */
    public void requestNoOp() {
        // A new anonymous callback is made on each call, so the delegate always receives a
        // non-null one.
        this.CommandSender.queryFcSettings(new ResultCallback() {
                    public void onResult(CmdResult result, Object t) {
            }
        });
    }

    public void requestE(ResultCallback callback) {
        this.CommandSender.queryFcSettings(callback);
    }

    public void requestF(ResultCallback callback) {
        this.CommandSender.queryFcSetup(callback);
    }

    public void requestG(ResultCallback<AckGetFloatValue> callback) {
        this.CommandSender.queryFcFloatValue(callback);
    }

    public void requestH(ResultCallback callback) {
        this.CommandSender.setFcToggleC1(callback);
    }

    public void requestI(ResultCallback callback) {
        this.CommandSender.queryFcBattery(callback);
    }

    public void requestJ(ResultCallback callback) {
        this.CommandSender.queryFcRtk(callback);
    }

    public void requestK(ResultCallback callback) {
        this.CommandSender.queryFcUpgrade(callback);
    }

    public void requestL(ResultCallback callback) {
        this.CommandSender.queryFcLive(callback);
    }

    public void requestM(ResultCallback callback) {
        this.CommandSender.queryFcState7(callback);
    }

    public void requestN(ResultCallback callback) {
        this.CommandSender.queryFcRemote(callback);
    }

    /**
     * Both setValue here and updateValue in requestP take an int. Only this one reports a result.
     */
    public void requestO(int value, ResultCallback callback) {
        this.CommandSender.queryFcPosition(value, callback);
    }

    /**
     * Nothing reports back from this call, because no callback is passed.
     */
    public void requestP(int value) {
        this.CommandSender.sendRcChannel(value);
    }

    public void requestQ(ResultCallback callback) {
        this.CommandSender.queryRepeaterVersion(callback);
    }

    public void requestLevel(int value, ResultCallback callback) {
        this.CommandSender.queryFcDistance(value, callback);
    }

    /**
     * All three arguments are ints, so swapping the coordinates still compiles. They must be
     * passed in the order index, centerX, centerY.
     */
    public void requestS(int index, int centerX, int centerY, ResultCallback callback) {
        this.CommandSender.sendFcTripleTimeout(index, centerX, centerY, callback);
    }

    public void requestT(byte value, ResultCallback callback) {
        this.CommandSender.queryFcChannel(value, callback);
    }

    public void requestU(ResultCallback callback) {
        this.CommandSender.sendFcCalibrationStart(callback);
    }

    /**
     * exposure goes before aeLock. Both are ints, so swapping them still compiles.
     */
    public void requestV(ResultCallback callback, int exposure, int aeLock) {
        this.CommandSender.setFcPairExtended(callback, exposure, aeLock);
    }

    public void requestW(int focalLength, ResultCallback callback) {
        this.CommandSender.queryFcAltitude(focalLength, callback);
    }

    public void requestX(int focalLength, ResultCallback callback) {
        this.CommandSender.queryGimbal(focalLength, callback);
    }

    /**
     * maxVal comes before minVal and is forwarded in that order, with no check that maxVal is at
     * least minVal.
     */
    public void requestY(ResultCallback callback, int maxVal, int minVal) {
        this.CommandSender.setFcPairB(callback, maxVal, minVal);
    }

    public void requestZ(int enable, int val1, int val2, ResultCallback callback) {
        this.CommandSender.sendFcTripleValue(enable, val1, val2, callback);
    }

    public void requestAlpha(ResultCallback callback) {
        this.CommandSender.queryFcSensor(callback);
    }

    /**
     * This casts to the concrete class and throws ClassCastException if the field holds another
     * SettingCommands. It only reaches this instance's delegate.
     */
    public void initContext(Context context) {
        ((app.codec.CommandSender) this.CommandSender).setContext(context);
    }

    public void requestSetB(int data, ResultCallback callback) {
        this.CommandSender.setFcToggleB(data, callback);
    }

    public void requestB0Plain(ResultCallback callback) {
        this.CommandSender.queryFcStream(callback);
    }

    public void requestCPlain(ResultCallback callback) {
        this.CommandSender.queryFcState5(callback);
    }

    public void requestC0Plain(ResultCallback callback) {
        this.CommandSender.setFcToggleC0(callback);
    }

    public void requestD(ResultCallback callback) {
        this.CommandSender.queryFcHeartbeat(callback);
    }

    /**
     * start and end are forwarded as given, with no ordering check.
     */
    public void requestD0(int start, int end, ResultCallback callback) {
        this.CommandSender.setFcPairValue(start, end, callback);
    }

    public void requestE2(ResultCallback callback) {
        this.CommandSender.queryFcBuffer(callback);
    }

    public void requestE0(int data, ResultCallback callback) {
        this.CommandSender.queryFcByIndex(data, callback);
    }

    public void requestF2(ResultCallback callback) {
        this.CommandSender.queryRepeaterRc(callback);
    }

    public void requestF0(ResultCallback callback) {
        this.CommandSender.queryFcMotor(callback);
    }

    public void requestG2(int data, ResultCallback callback) {
        this.CommandSender.setFcModeByte(data, callback);
    }

    public void requestG0(ResultCallback callback) {
        this.CommandSender.queryFcVoltage(callback);
    }

    public void requestH2(boolean enable, ResultCallback callback) {
        this.CommandSender.queryFcWithFlag(enable, callback);
    }

    public void requestH0(int data, ResultCallback callback) {
        this.CommandSender.queryFcIndex(data, callback);
    }

    public void requestI2(ResultCallback callback) {
        this.CommandSender.queryFcHealth(callback);
    }

    public void requestI0(byte data, ResultCallback callback) {
        this.CommandSender.setRepeaterByte(data, callback);
    }

    public void requestJ2(ResultCallback callback) {
        this.CommandSender.queryFcPower(callback);
    }

    public void requestJ0(ResultCallback callback, float data) {
        this.CommandSender.setFcFloatParam5(callback, data);
    }

    /**
     * dataLen comes before dataId. Both are ints, so swapping them still compiles.
     */
    public void requestK2(int dataLen, int dataId, ResultCallback callback) {
        this.CommandSender.setFcPairOne(dataLen, dataId, callback);
    }

    public void requestK0(ResultCallback callback, float data) {
        this.CommandSender.setFcFloatParam3(callback, data);
    }

    public void requestL2(ResultCallback callback) {
        this.CommandSender.queryRcStatus(callback);
    }

    public void requestL0(int enable, int val, ResultCallback callback) {
        this.CommandSender.sendFcPairWithTimeout(enable, val, callback);
    }

    public void requestM2(ResultCallback callback) {
        this.CommandSender.queryFcVersion(callback);
    }

    public void requestM0(ResultCallback callback, int data1, int data2) {
        this.CommandSender.setFcPairC(callback, data1, data2);
    }

    public void requestN2(ResultCallback callback) {
        this.CommandSender.queryFcInfo(callback);
    }

    public void requestN0(ResultCallback callback, float data) {
        this.CommandSender.setFcFloatParam7(callback, data);
    }

    public void requestO2(int index, int eventType, ResultCallback callback) {
        this.CommandSender.queryFcWithLimit(index, eventType, callback);
    }

    public void requestO0(ResultCallback callback, int data) {
        this.CommandSender.queryFcRegister(callback, data);
    }

    public void requestP2(ResultCallback callback) {
        this.CommandSender.queryFcGps(callback);
    }

    public void requestP0(ResultCallback callback, int data) {
        this.CommandSender.queryFcFlag(callback, data);
    }

    public void requestQ2(ResultCallback callback) {
        this.CommandSender.queryGimbalState(callback);
    }

    /**
     * The three gains go first and aeLock last, the same order as in applyGains.
     */
    public void requestQ0(ResultCallback callback, int gainX, int gainY, int gainZ, int aeLock) {
        this.CommandSender.setFcFourBytes(callback, gainX, gainY, gainZ, aeLock);
    }

    /**
     * Unlike most methods here, this callback is typed to AckGetFcParam2. requestV2 uses the same
     * type but calls readFcParam instead of fetchFcParam.
     */
    public void requestR2(ResultCallback<AckGetFcParam2> callback) {
        this.CommandSender.queryFcHome(callback);
    }

    public void requestR0(byte data, ResultCallback callback) {
        this.CommandSender.sendFcByteCommand(data, callback);
    }

    public void requestS2(ResultCallback callback) {
        this.CommandSender.queryRcInfo(callback);
    }

    public void requestS0(ResultCallback callback, byte data) {
        this.CommandSender.sendRcWithDelay(callback, data);
    }

    public void requestT2(int data, ResultCallback callback) {
        this.CommandSender.setFcByteAux(data, callback);
    }

    public void requestT0(ResultCallback callback, int data) {
        this.CommandSender.setFcByteContext(callback, data);
    }

    public void requestU2(ResultCallback callback) {
        this.CommandSender.queryFcExtra(callback);
    }

    public void requestU0(ResultCallback callback, byte data) {
        this.CommandSender.queryFcAlt(callback, data);
    }

    public void requestV2(ResultCallback<AckGetFcParam2> callback) {
        this.CommandSender.queryFcStatus(callback);
    }

    public void requestV0(ResultCallback callback, short data) {
        this.CommandSender.setFcShortParam(callback, data);
    }

    public void requestW2(int data, ResultCallback callback) {
        this.CommandSender.queryFcMode(data, callback);
    }

    public void requestW0(ResultCallback callback, byte data) {
        this.CommandSender.setFcByte(callback, data);
    }

    public void requestX0(ResultCallback callback, byte data) {
        this.CommandSender.queryFcAux(callback, data);
    }

    public void requestY2(ResultCallback<IntStatusAck> callback) {
        this.CommandSender.queryFcStatusA(callback);
    }

    public void requestY0(ResultCallback callback, float data) {
        this.CommandSender.setFcFloatValue(callback, data);
    }

    public void requestZ2(ResultCallback callback) {
        this.CommandSender.queryFcState3(callback);
    }

    public void requestZ0(ResultCallback callback, int data) {
        this.CommandSender.queryFcRecord(callback, data);
    }

    /** The return height (group 4 id 9). */
    public void getReturnHeight(ResultCallback<AckGetFloatValue> callback) {
        requestG(callback);
    }

    public void requestReturnHeight(ResultCallback<AckGetFloatValue> callback) {
        requestG(callback);
    }

    /** Sets the return height (group 4 id 8, a float in metres), the setting read by requestReturnHeight. */
    public void sendReturnHeight(ResultCallback callback, float height) {
        requestY0(callback, height);
    }

    /** The lost-signal action (group 4 id 13). */
    public void getLostAction(ResultCallback<IntStatusAck> callback) {
        requestY2(callback);
    }

    public void requestLostAction(ResultCallback<IntStatusAck> callback) {
        requestY2(callback);
    }

    /**
     * Obstacle avoidance on (group 4 id 51) or off (id 52, for 0); the reply sets the aircraft's
     * avoidance mode.
     */
    public void setObstacleAvoidance(int on, ResultCallback callback) {
        if (on == 0) {
            requestC0Plain(callback);
        } else {
            requestH(callback);
        }
    }

    public void setAvoidance(int on, ResultCallback callback) {
        setObstacleAvoidance(on, callback);
    }

    public void requestObstacleSet(int on, ResultCallback callback) {
        setObstacleAvoidance(on, callback);
    }

    /** The night lamp's state (group 4 id 58, an AckNightLampState). */
    public void getNightLamp(ResultCallback callback) {
        this.CommandSender.queryFcSetting(58, callback);
    }

    /** The obstacle-avoidance mode (group 4 id 62, an AckAvoidingObstaclesMode). */
    public void getAvoidingObstaclesMode(ResultCallback<AckAvoidingObstaclesMode> callback) {
        this.CommandSender.queryFcSetting(62, callback);
    }

    /**
     * Class initialization runs only once, so concurrent first calls to getInstance all get the
     * same object.
     */
    private static class InstanceHolder {
        static CommandSender INSTANCE = new CommandSender();
    }

    // ---- AI task commands the x8d execute pages send through this sender. The drone reports the
    // running AI task as the vehicle-control mode, so these go out as the mode-byte command
    // (ControlSender.sendVcMode, group 1 id 21).

    /** Sets the vehicle-control mode to the given AI mode number (0 idle, 1 manual, 12 heading lock...). */
    public void setAiMode(int mode, ResultCallback callback) {
        ControlSender.getInstance().sendVcMode(callback, mode);
    }

    public void sendAiModeCommand(int mode, ResultCallback callback) {
        setAiMode(mode, callback);
    }

    /** Leaves the running AI task (manual mode). */
    public void requestTaskExit(ResultCallback callback) {
        ControlSender.getInstance().exitTask(callback);
    }

    public void exitHeadingLock(ResultCallback callback) {
        requestTaskExit(callback);
    }

    /** Heading lock (mode 12) entered again: the drone locks its present heading. */
    public void confirmHeadingLock(ResultCallback callback) {
        setAiMode(12, callback);
    }

    // Sensitivities (group 4): ids 26 (attitude: roll, pitch, yaw, throttle percent) and 36
    // (brake) read an AckGetSensitivity; 35 writes the brake. The yaw write id (27) is a choice.

    public void getSensitivity(ResultCallback callback) {
        ControlSender.getInstance().sendFcMessage(4, 26, new byte[0], callback);
    }

    public void getBrakeSensitivity(ResultCallback callback) {
        ControlSender.getInstance().sendFcMessage(4, 36, new byte[0], callback);
    }

    /** Brake sensitivity: roll and pitch percent (group 4 id 35). */
    public void setBrakeSensitivity(ResultCallback callback, int roll, int pitch) {
        ControlSender.getInstance().sendFcMessage(4, 35, new byte[]{(byte) roll, (byte) pitch}, callback);
    }

    /** Yaw sensitivity percent (group 4 id 27). */
    public void setYawSensitivity(ResultCallback callback, int yaw) {
        ControlSender.getInstance().sendFcMessage(4, 27, new byte[]{(byte) yaw}, callback);
    }
}
