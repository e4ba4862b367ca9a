/*
 * Declares query and set commands for the flight controller, remote control, repeater and gimbal,
 * mostly one per method name with fixed arguments. Each is void and reports only through a
 * ResultCallback, except sendRcChannel, which takes none. The callback's position varies, first in
 * some methods and last in others, and sendSetting offers a general form taking a module, group,
 * id and raw body bytes.
 */
package app.command2;

import app.ack.AckGetFcParam2;
import app.ack.AckGetFloatValue;
import app.callback.ResultCallback;

/**
 * 角色接口：定义设置相关的飞行控制指令
 */
public interface SettingCommands {
    /**
     * The byte is signed, so an int above 127 needs a cast; (byte) 200 gives -56.
     */
    void queryFcChannel(byte b, ResultCallback resultCallback);

    /**
     * Callback first, then the short; an int outside -32768 to 32767 needs a cast to fit.
     */
    void setFcShortParam(ResultCallback resultCallback, short s);

    void queryFcPosition(int i, ResultCallback resultCallback);

    void queryFcVersion(ResultCallback resultCallback);

    void setFcFloatParam5(ResultCallback resultCallback, float f);

    void queryFcSetup(ResultCallback resultCallback);

    void setFcToggleC1(ResultCallback resultCallback);

    void setFcFloatParam3(ResultCallback resultCallback, float f);

    void queryFcBattery(ResultCallback resultCallback);

    void queryRepeaterInfo(ResultCallback resultCallback);

    void setFcToggleB(int b, ResultCallback resultCallback);

    /**
     * Three ints in fixed positions; a swapped call still compiles, so check the order at each
     * caller.
     */
    void sendFcTripleValue(int i, int i2, int i3, ResultCallback resultCallback);

    void queryFcRtk(ResultCallback resultCallback);

    void queryFcUpgrade(ResultCallback resultCallback);

    void queryFcDistance(int i, ResultCallback resultCallback);

    void queryFcAltitude(int i, ResultCallback resultCallback);

    /**
     * Same shape as setFcPairOne and sendFcPairWithTimeout, while setFcPairB, setFcPairC and
     * setFcPairExtended put the callback first.
     */
    void setFcPairValue(int i, int i2, ResultCallback resultCallback);

    void queryFcLive(ResultCallback resultCallback);

    /**
     * The callback is typed to AckGetFcParam2, as in queryFcState3; most others here are raw.
     */
    void queryFcState7(ResultCallback<AckGetFcParam2> resultCallback);

    void setFcPairC(ResultCallback resultCallback, int i, int i2);

    void setFcToggleC0(ResultCallback resultCallback);

    void queryGimbal(int i, ResultCallback resultCallback);

    void queryFcByIndex(int i, ResultCallback resultCallback);

    void queryFcRemote(ResultCallback resultCallback);

    void queryRepeaterVersion(ResultCallback resultCallback);

    /**
     * The int trails the callback here, unlike queryFcByIndex and queryFcIndex, which take it
     * first.
     */
    void queryFcDetail(ResultCallback resultCallback, int i);

    void sendRcWithDelay(ResultCallback resultCallback, byte b);

    void queryFcAlt(ResultCallback resultCallback, byte b);

    void sendFcCalibrationStart(ResultCallback resultCallback);

    void queryFcSensor(ResultCallback resultCallback);

    void setFcFloatParam7(ResultCallback resultCallback, float f);

    void queryFcStream(ResultCallback resultCallback);

    void queryRcState(ResultCallback resultCallback);

    void setFcPairOne(int i, int i2, ResultCallback resultCallback);

    void queryFcMedia(ResultCallback resultCallback, int i);

    void setFcPairExtended(ResultCallback resultCallback, int i, int i2);

    void queryFcIndex(int i, ResultCallback resultCallback);

    void queryFcState5(ResultCallback resultCallback);

    void queryFcHeartbeat(ResultCallback resultCallback);

    void queryFcBuffer(ResultCallback resultCallback);

    void queryRepeaterRc(ResultCallback resultCallback);

    void queryFcMotor(ResultCallback resultCallback);

    void setFcByte(ResultCallback resultCallback, byte b);

    void queryFcRegister(ResultCallback resultCallback, int i);

    void queryFcVoltage(ResultCallback resultCallback);

    void setFcFloatValue(ResultCallback resultCallback, float f);

    void queryFcAux(ResultCallback resultCallback, byte b);

    void setFcModeByte(int i, ResultCallback resultCallback);

    void setFcByteAux(int i, ResultCallback resultCallback);

    void queryFcMode(int i, ResultCallback resultCallback);

    void queryFcStatusB(ResultCallback resultCallback);

    /**
     * No callback: the caller gets no reply or failure from this method.
     */
    void sendRcChannel(int i);

    void setRepeaterByte(byte b, ResultCallback resultCallback);

    void sendFcByteCommand(byte b, ResultCallback resultCallback);

    void setFcPairB(ResultCallback resultCallback, int i, int i2);

    void queryFcStatusA(ResultCallback resultCallback);

    void queryFcHealth(ResultCallback resultCallback);

    void queryFcPower(ResultCallback resultCallback);

    void queryRcStatus(ResultCallback resultCallback);

    void queryFcSettings(ResultCallback resultCallback);

    void queryFcInfo(ResultCallback resultCallback);

    void queryFcGps(ResultCallback resultCallback);

    void queryFcFlag(ResultCallback resultCallback, int i);

    void setFcByteContext(ResultCallback resultCallback, int i);

    void queryFcConfig(ResultCallback resultCallback);

    /**
     * Four ints after the callback, in fixed positions; a swapped call still compiles.
     */
    void setFcFourBytes(ResultCallback resultCallback, int i, int i2, int i3, int i4);

    void queryGimbalState(ResultCallback resultCallback);

    void queryFcRecord(ResultCallback resultCallback, int i);

    void queryFcHome(ResultCallback resultCallback);

    void queryRcInfo(ResultCallback resultCallback);

    void queryFcExtra(ResultCallback resultCallback);

    void sendFcPairWithTimeout(int i, int i2, ResultCallback resultCallback);

    void queryFcStatus(ResultCallback resultCallback);

    void queryFcWithFlag(boolean z, ResultCallback resultCallback);

    void queryFcWithLimit(int i, int i2, ResultCallback resultCallback);

    void queryFcState3(ResultCallback<AckGetFcParam2> resultCallback);

    /**
     * The callback is typed to AckGetFloatValue, unlike the raw callbacks elsewhere here.
     */
    void queryFcFloatValue(ResultCallback<AckGetFloatValue> resultCallback);

    /**
     * Same signature as TelemetryCommands.queryFcSetting, so a class implementing both needs one
     * method to satisfy both.
     */
    void queryFcSetting(int id, ResultCallback resultCallback);

    void sendFcTripleTimeout(int i, int i2, int i3, ResultCallback resultCallback);

    /**
     * ModuleId is written fully qualified; this signature also appears in TelemetryCommands and
     * VoiceCommands, so one implementation serves all three.
     */
    void sendSetting(app.command.CommandBase.ModuleId module, int group, int id, byte[] body, ResultCallback resultCallback);
}
