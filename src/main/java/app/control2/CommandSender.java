/*
 * Gives the app one entry point for flight-controller, camera-side and RC settings and for AI task
 * commands. The short-named methods hand their arguments to one SettingCommands delegate method
 * each. The named setting methods instead build a byte body and go through send, or its FC-group-4
 * shortcut fc, to the delegate's sendSetting, which is keyed by module, group and id. Many public
 * names are aliases for the same call, so different screens can share one command. The delegate
 * receives its Android Context only through initContext or its alias setListener.
 */
package app.control2;

import app.ack.AckAvoidingObstaclesMode;
import android.content.Context;

import app.ack.AckGetFcParam2;
import app.ack.AckGetFloatValue;
import app.ack.IntStatusAck;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.command2.SettingCommands;
import app.command.CommandBase.ModuleId;
import app.ack.AckGetFcParam;
import app.ack.AckFpvMode;
import app.ack.AckGetRcMode;
import app.ack.AckGetSensitivity;
import app.ack.AutoSetHomeInfo;
import app.ack.FlyModeStatusHolder;
import app.ack.IntValueAck;
import app.ack.LowPowerOptAck;
import app.ack.StatusByteAck;
import app.state.AiMissionType;

/**
 * 单例门面：将调用委托给 {@link app.codec.CommandSender}。
 */
public class CommandSender {

    /**
     * Each CommandSender owns its own delegate. initContext casts this field, so it must stay an
     * app.codec.CommandSender.
     */
    private SettingCommands sender = new app.codec.CommandSender();

    /**
     * Returns the holder's instance. It is created when InstanceHolder is first loaded, which
     * happens on the first call here, and class initialization makes that creation run once
     * without explicit locking.
     */
    public static CommandSender getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * This and the short-named methods below pass their arguments unchanged and in the same order
     * to one delegate method each. Whether the callback comes first or last follows that delegate
     * method's signature, so keep it when adding or calling one.
     */
    public void requestA(ResultCallback callback) {
        this.sender.queryRcState(callback);
    }

    public void requestA0(ResultCallback callback) {
        this.sender.queryFcStatusB(callback);
    }

    public void requestB(ResultCallback callback) {
        this.sender.queryRepeaterInfo(callback);
    }

    public void requestB0(ResultCallback callback, int value) {
        this.sender.queryFcDetail(callback, value);
    }

    public void requestC(ResultCallback callback) {
        this.sender.queryFcConfig(callback);
    }

    public void requestC0(ResultCallback callback, int value) {
        this.sender.queryFcMedia(callback, value);
    }

    /**
     * 以空回调调用 {@link SettingCommands#fetchSettings(ResultCallback)}。
     */
    public void requestNoOp() {
        // The anonymous callback ignores both the result and the payload, so this only triggers
        // the settings query. A caller that needs the reply uses requestE, which issues the same
        // queryFcSettings call with its own callback.
        this.sender.queryFcSettings(new ResultCallback() {
                    public void onResult(CmdResult result, Object t) {
            }
        });
    }

    public void requestE(ResultCallback callback) {
        this.sender.queryFcSettings(callback);
    }

    public void requestF(ResultCallback callback) {
        this.sender.queryFcSetup(callback);
    }

    public void requestG(ResultCallback<AckGetFloatValue> callback) {
        this.sender.queryFcFloatValue(callback);
    }

    public void requestH(ResultCallback callback) {
        this.sender.setFcToggleC1(callback);
    }

    public void requestI(ResultCallback callback) {
        this.sender.queryFcBattery(callback);
    }

    public void requestJ(ResultCallback callback) {
        this.sender.queryFcRtk(callback);
    }

    public void requestK(ResultCallback callback) {
        this.sender.queryFcUpgrade(callback);
    }

    public void requestL(ResultCallback callback) {
        this.sender.queryFcLive(callback);
    }

    public void requestM(ResultCallback callback) {
        this.sender.queryFcState7(callback);
    }

    public void requestN(ResultCallback callback) {
        this.sender.queryFcRemote(callback);
    }

    public void requestO(int value, ResultCallback callback) {
        this.sender.queryFcPosition(value, callback);
    }

    /**
     * sendRcChannel takes only the value, so nothing reports back through this facade for this
     * command.
     */
    public void requestP(int value) {
        this.sender.sendRcChannel(value);
    }

    public void requestQ(ResultCallback callback) {
        this.sender.queryRepeaterVersion(callback);
    }

    public void requestLevel(int value, ResultCallback callback) {
        this.sender.queryFcDistance(value, callback);
    }

    public void requestS(int index, int centerX, int centerY, ResultCallback callback) {
        this.sender.sendFcTripleTimeout(index, centerX, centerY, callback);
    }

    public void requestT(byte value, ResultCallback callback) {
        this.sender.queryFcChannel(value, callback);
    }

    public void requestU(ResultCallback callback) {
        this.sender.sendFcCalibrationStart(callback);
    }

    public void requestV(ResultCallback callback, int exposure, int aeLock) {
        this.sender.setFcPairExtended(callback, exposure, aeLock);
    }

    public void requestW(int focalLength, ResultCallback callback) {
        this.sender.queryFcAltitude(focalLength, callback);
    }

    public void requestX(int focalLength, ResultCallback callback) {
        this.sender.setFcModeByte(focalLength, callback);
    }

    public void requestY(ResultCallback callback, int maxVal, int minVal) {
        this.sender.setFcPairB(callback, maxVal, minVal);
    }

    public void sendCalibrationCommand(int type, int command, int mode, ResultCallback callback) {
        this.sender.sendFcTripleValue(type, command, mode, callback);
    }

    /** The gimbal cloud calibration's progress (gimbal 9/106, an AckCloudCaliState), polled by the calibration pages. */
    public void requestAlpha(ResultCallback callback) {
        this.sender.queryGimbalState(callback);
    }

    /**
     * setContext is reached through the concrete codec class, not through the SettingCommands type
     * the field is declared as.
     */
    public void initContext(Context context) {
        ((app.codec.CommandSender) this.sender).setContext(context);
    }

    public void requestSetB(int data, ResultCallback callback) {
        this.sender.setFcToggleB(data, callback);
    }

    public void requestB0Plain(ResultCallback callback) {
        this.sender.queryFcStream(callback);
    }

    public void requestCPlain(ResultCallback callback) {
        this.sender.queryFcState5(callback);
    }

    public void requestC0Plain(ResultCallback callback) {
        this.sender.setFcToggleC0(callback);
    }

    public void requestD(ResultCallback callback) {
        this.sender.queryFcHeartbeat(callback);
    }

    public void requestD0(int start, int end, ResultCallback callback) {
        this.sender.setFcPairValue(start, end, callback);
    }

    public void requestE2(ResultCallback callback) {
        this.sender.queryFcBuffer(callback);
    }

    public void requestE0(int data, ResultCallback callback) {
        this.sender.queryFcByIndex(data, callback);
    }

    public void requestF2(ResultCallback callback) {
        this.sender.queryRepeaterRc(callback);
    }

    public void requestF0(ResultCallback callback) {
        this.sender.queryFcMotor(callback);
    }

    /** Starts (0) or leaves (1) the gimbal cloud calibration. */
    public void sendGimbalCalibration(int data, ResultCallback callback) {
        this.sender.queryGimbal(data, callback);
    }

    public void requestG0(ResultCallback callback) {
        this.sender.queryFcVoltage(callback);
    }

    public void requestH2(boolean enable, ResultCallback callback) {
        this.sender.queryFcWithFlag(enable, callback);
    }

    public void requestH0(int data, ResultCallback callback) {
        this.sender.queryFcIndex(data, callback);
    }

    public void requestI2(ResultCallback callback) {
        this.sender.queryFcHealth(callback);
    }

    public void requestI0(byte data, ResultCallback callback) {
        this.sender.setRepeaterByte(data, callback);
    }

    public void requestJ2(ResultCallback callback) {
        this.sender.queryFcPower(callback);
    }

    public void requestJ0(ResultCallback callback, float data) {
        this.sender.setFcFloatParam5(callback, data);
    }

    public void requestK2(int dataLen, int dataId, ResultCallback callback) {
        this.sender.setFcPairOne(dataLen, dataId, callback);
    }

    public void requestK0(ResultCallback callback, float data) {
        this.sender.setFcFloatParam3(callback, data);
    }

    public void requestL2(ResultCallback callback) {
        this.sender.queryRcStatus(callback);
    }

    public void requestL0(int enable, int val, ResultCallback callback) {
        this.sender.sendFcPairWithTimeout(enable, val, callback);
    }

    public void requestM2(ResultCallback callback) {
        this.sender.queryFcVersion(callback);
    }

    public void requestM0(ResultCallback callback, int data1, int data2) {
        this.sender.setFcPairC(callback, data1, data2);
    }

    public void requestN2(ResultCallback callback) {
        this.sender.queryFcInfo(callback);
    }

    public void requestN0(ResultCallback callback, float data) {
        this.sender.setFcFloatParam7(callback, data);
    }

    public void queryCalibrationState(int module, int type, ResultCallback callback) {
        this.sender.queryFcWithLimit(module, type, callback);
    }

    public void requestO0(ResultCallback callback, int data) {
        this.sender.queryFcRegister(callback, data);
    }

    public void requestP2(ResultCallback callback) {
        this.sender.queryFcGps(callback);
    }

    public void requestP0(ResultCallback callback, int data) {
        this.sender.queryFcFlag(callback, data);
    }

    public void requestQ2(ResultCallback callback) {
        this.sender.queryFcSensor(callback);
    }

    public void requestQ0(ResultCallback callback, int gainX, int gainY, int gainZ, int aeLock) {
        this.sender.setFcFourBytes(callback, gainX, gainY, gainZ, aeLock);
    }

    public void requestR2(ResultCallback<AckGetFcParam2> callback) {
        this.sender.queryFcHome(callback);
    }

    public void requestR0(byte data, ResultCallback callback) {
        this.sender.sendFcByteCommand(data, callback);
    }

    public void requestS2(ResultCallback callback) {
        this.sender.queryRcInfo(callback);
    }

    public void requestS0(ResultCallback callback, byte data) {
        this.sender.sendRcWithDelay(callback, data);
    }

    public void requestT2(int data, ResultCallback callback) {
        this.sender.setFcByteAux(data, callback);
    }

    public void requestT0(ResultCallback callback, int data) {
        this.sender.setFcByteContext(callback, data);
    }

    public void requestU2(ResultCallback callback) {
        this.sender.queryFcExtra(callback);
    }

    public void requestU0(ResultCallback callback, byte data) {
        this.sender.queryFcAlt(callback, data);
    }

    public void requestV2(ResultCallback<AckGetFcParam2> callback) {
        this.sender.queryFcStatus(callback);
    }

    public void requestV0(ResultCallback callback, short data) {
        this.sender.setFcShortParam(callback, data);
    }

    public void requestW2(int data, ResultCallback callback) {
        this.sender.queryFcMode(data, callback);
    }

    public void requestW0(ResultCallback callback, byte data) {
        this.sender.setFcByte(callback, data);
    }

    public void requestX0(ResultCallback callback, byte data) {
        this.sender.queryFcAux(callback, data);
    }

    public void requestY2(ResultCallback<IntStatusAck> callback) {
        this.sender.queryFcStatusA(callback);
    }

    public void requestY0(ResultCallback callback, float data) {
        this.sender.setFcFloatValue(callback, data);
    }

    public void requestZ2(ResultCallback callback) {
        this.sender.queryFcState3(callback);
    }

    public void requestZ0(ResultCallback callback, int data) {
        this.sender.queryFcRecord(callback, data);
    }

    /** The return height (group 4 id 9). */
    public void getReturnHeight(ResultCallback<AckGetFloatValue> callback) {
        // getReturnHeight, requestReturnHeight and requestFloatValue all end in the same
        // queryFcFloatValue call, so their replies are interchangeable.
        requestG(callback);
    }

    public void requestReturnHeight(ResultCallback<AckGetFloatValue> callback) {
        requestG(callback);
    }

    /** Sets the return height (group 4 id 8, a float in metres), the setting read by requestReturnHeight. */
    public void sendReturnHeight(ResultCallback callback, float height) {
        // Same path as setReturnHeight: requestY0, then the delegate's setFcFloatValue, which
        // encodes the float.
        requestY0(callback, height);
    }

    /** The lost-signal action (group 4 id 13). */
    public void getLostAction(ResultCallback<IntStatusAck> callback) {
        // getLostAction, requestLostAction and requestIntStatus all reach queryFcStatusA through
        // requestY2.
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
        // Only an exact 0 chooses setFcToggleC0 through requestC0Plain. Any other value, including
        // a negative one, chooses setFcToggleC1 through requestH. For example, on = 2 turns
        // avoidance on.
        if (on == 0) {
            requestC0Plain(callback);
        } else {
            requestH(callback);
        }
    }

    /**
     * Alias of setObstacleAvoidance with the same zero/non-zero rule. requestObstacleSet below is
     * another alias.
     */
    public void setAvoidance(int on, ResultCallback callback) {
        setObstacleAvoidance(on, callback);
    }

    public void requestObstacleSet(int on, ResultCallback callback) {
        setObstacleAvoidance(on, callback);
    }

    /** The night lamp's state (group 4 id 58, an AckNightLampState). */
    public void getNightLamp(ResultCallback callback) {
        // This read goes through the delegate's queryFcSetting with only the id, not through fc
        // and sendSetting. The matching write, setNightLamp, uses fc with id 57.
        this.sender.queryFcSetting(58, callback);
    }

    /** The obstacle-avoidance mode (group 4 id 62, an AckAvoidingObstaclesMode). */
    public void getAvoidingObstaclesMode(ResultCallback<AckAvoidingObstaclesMode> callback) {
        this.sender.queryFcSetting(62, callback);
    }


    // ---- Settings by name. FC group 4 settings: a set at one id, its read at the next (see
    // sendSetting); the sensitivity sets carry [axis mask (1 roll, 2 pitch, 4 yaw, 8 throttle),
    // roll, pitch, yaw, throttle], the reads answer the four percentages (AckGetSensitivity).

    private void send(ModuleId module, int group, int id, ResultCallback callback, int... body) {
        // Each int is narrowed to a byte by keeping its low 8 bits. So 60 stays 60, 300 goes as 44
        // (0x2C), and both -1 and 255 go as 0xFF. An empty varargs list gives an empty body, which
        // is how every read below is sent.
        byte[] b = new byte[body.length];
        for (int k = 0; k < body.length; k++) {
            b[k] = (byte) body[k];
        }
        this.sender.sendSetting(module, group, id, b, callback);
    }

    /**
     * Pins module FC and group 4. For example, fc(26, cb) equals send(MODULE_FC, 4, 26, cb) with
     * an empty body, and fc(12, cb, 2) sends the body [2].
     */
    private void fc(int id, ResultCallback callback, int... body) {
        send(ModuleId.MODULE_FC, 4, id, callback, body);
    }

    /** The shared sensitivity record (group 4 id 25/26): expo and attitude sensitivity. */
    public void getSensitivity(ResultCallback<AckGetSensitivity> callback) {
        // The read takes no body. requestSensitivity below sends the identical command.
        fc(26, callback);
    }

    public void requestSensitivity(ResultCallback<AckGetSensitivity> callback) {
        fc(26, callback);
    }

    public void setSensitivity(ResultCallback callback, int roll, int pitch) {
        // Mask 3 is roll (1) plus pitch (2), so yaw and throttle go as 0 and are outside the mask.
        // For example, roll 60 and pitch 70 give the body [3, 60, 70, 0, 0].
        fc(25, callback, 3, roll, pitch, 0, 0);
    }

    public void setGoBackExp(ResultCallback callback, int roll, int pitch) {
        // Sends the same id and body as setSensitivity, byte for byte.
        fc(25, callback, 3, roll, pitch, 0, 0);
    }

    public void setYawSensitivity(ResultCallback callback, int yaw) {
        // Mask 4 selects yaw alone. For example, yaw 55 gives [4, 0, 0, 55, 0]. setLeftRightExp
        // sends the identical body.
        fc(25, callback, 4, 0, 0, yaw, 0);
    }

    public void setLeftRightExp(ResultCallback callback, int yaw) {
        fc(25, callback, 4, 0, 0, yaw, 0);
    }

    public void setUpDownExp(ResultCallback callback, int throttle) {
        // Mask 8 selects throttle, the last slot. For example, throttle 40 gives [8, 0, 0, 0, 40].
        fc(25, callback, 8, 0, 0, 0, throttle);
    }

    /** Yaw trip (group 4 id 33/34). */
    public void getYawTrip(ResultCallback<AckGetSensitivity> callback) {
        // getYawTrip and requestSensitivityConfig both read id 34 with an empty body.
        fc(34, callback);
    }

    public void requestSensitivityConfig(ResultCallback<AckGetSensitivity> callback) {
        fc(34, callback);
    }

    public void setYawTrip(ResultCallback callback, int yaw) {
        // Uses the same yaw-only mask record as setYawSensitivity, but at set id 33.
        fc(33, callback, 4, 0, 0, yaw, 0);
    }

    /** Brake sensitivity (group 4 id 35/36). */
    public void getBrakeSensitivity(ResultCallback<AckGetSensitivity> callback) {
        // getBrakeSensitivity, requestSensitivityState and requestSensitivityRange all read id 36
        // with an empty body.
        fc(36, callback);
    }

    public void requestSensitivityState(ResultCallback<AckGetSensitivity> callback) {
        fc(36, callback);
    }

    public void requestSensitivityRange(ResultCallback<AckGetSensitivity> callback) {
        fc(36, callback);
    }

    public void setBrakeSensitivity(ResultCallback callback, int roll, int pitch) {
        // Unlike the reads beside it, this write does not use fc. It goes through requestM0 to the
        // delegate's setFcPairC, so the body layout is the delegate's, with roll first and pitch
        // second.
        requestM0(callback, roll, pitch);
    }

    /** The fourth record (group 4 id 37/38). */
    public void requestSensitivitySetting(ResultCallback<AckGetSensitivity> callback) {
        fc(38, callback);
    }

    /** Return height: set group 4 id 8 (a float), read id 9. */
    public void setReturnHeight(ResultCallback callback, float height) {
        // Same call as sendReturnHeight. Both reach setFcFloatValue through requestY0.
        requestY0(callback, height);
    }

    public void requestFloatValue(ResultCallback<AckGetFloatValue> callback) {
        // The third name for the queryFcFloatValue read (see getReturnHeight).
        requestG(callback);
    }

    /** Lost-signal action: set group 4 id 12, read id 13. */
    public void setLostAction(ResultCallback callback, int action) {
        // The action goes as a single byte holding its low 8 bits.
        fc(12, callback, action);
    }

    public void requestIntStatus(ResultCallback<IntStatusAck> callback) {
        requestY2(callback);
    }

    /** Limits: set group 4 id 5 [index, float], read id 6 [index]; speed 3, height 5, distance 7. */
    public void setSpeedLimit(ResultCallback callback, float value) {
        // The three limit setters go through the delegate's float setters: speed through requestK0
        // (setFcFloatParam3), height through requestJ0 (setFcFloatParam5) and distance through
        // requestN0 (setFcFloatParam7). The index and the float encoding come from the delegate.
        requestK0(callback, value);
    }

    public void setHeightLimit(ResultCallback callback, float value) {
        requestJ0(callback, value);
    }

    public void setDistanceLimit(ResultCallback callback, float value) {
        requestN0(callback, value);
    }

    public void getSpeedLimit(ResultCallback<AckGetFcParam2> callback) {
        // The three limit reads share id 6 and differ only in their one-byte index body: [3], [5]
        // or [7]. The requestFcParam… methods below are aliases for them.
        fc(6, callback, 3);
    }

    public void getHeightLimit(ResultCallback<AckGetFcParam2> callback) {
        fc(6, callback, 5);
    }

    public void getDistanceLimit(ResultCallback<AckGetFcParam2> callback) {
        fc(6, callback, 7);
    }

    public void requestFcParamThree(ResultCallback<AckGetFcParam2> callback) {
        getSpeedLimit(callback);
    }

    public void requestFcParamFive(ResultCallback<AckGetFcParam2> callback) {
        getHeightLimit(callback);
    }

    public void requestFcParamSeven(ResultCallback<AckGetFcParam2> callback) {
        getDistanceLimit(callback);
    }

    /** Flight mode: set group 4 id 20 [mode, auto return], read id 21 (FlyModeStatus). */
    public void setFlyMode(int mode, int autoReturn, ResultCallback callback) {
        // The body is [mode, autoReturn], each as its low byte. requestModeSet is an alias.
        fc(20, callback, mode, autoReturn);
    }

    /**
     * getFlyMode and requestFlyModeStatus send the identical empty-body read.
     */
    public void getFlyMode(ResultCallback callback) {
        fc(21, callback);
    }

    public void requestFlyModeStatus(ResultCallback callback) {
        fc(21, callback);
    }

    /** Auto set home: set group 4 id 16 [on], read id 17. */
    public void setAutoSetHome(int on, ResultCallback callback) {
        // The body is [on] as one byte. The read, at id 17, takes no body.
        fc(16, callback, on);
    }

    public void getAutoSetHome(ResultCallback<AutoSetHomeInfo> callback) {
        // requestAutoSetHomeInfo sends the same read.
        fc(17, callback);
    }

    public void requestAutoSetHomeInfo(ResultCallback<AutoSetHomeInfo> callback) {
        fc(17, callback);
    }

    /** Follow return: set group 4 id 39 [on], read id 40. */
    public void setFollowReturn(int on, ResultCallback callback) {
        // The body is [on]. getFollowReturn reads the value back from id 40.
        fc(39, callback, on);
    }

    public void getFollowReturn(ResultCallback<FlyModeStatusHolder> callback) {
        fc(40, callback);
    }

    /** Accurate landing on (group 4 id 43) or off (44); read id 76 (a StatusByteAck). */
    public void openAccurateLanding(ResultCallback callback) {
        // Open and close use different ids, yet each still carries a byte: 1 for open and 0 for
        // close.
        fc(43, callback, 1);
    }

    public void closeAccurateLanding(ResultCallback callback) {
        fc(44, callback, 0);
    }

    public void getAccurateLanding(ResultCallback<StatusByteAck> callback) {
        fc(76, callback);
    }

    /** The avoidance mode value (group 4 id 53). */
    public void requestStatusByte(ResultCallback callback) {
        // Empty-body read at id 53.
        fc(53, callback);
    }

    /** The band value (group 4 id 11). */
    public void requestIntValue(ResultCallback<IntValueAck> callback) {
        // Empty-body read at id 11.
        fc(11, callback);
    }

    /** Pilot lamp brightness: set group 4 id 18 (a short), read id 65 (BrightnessAck). */
    public void setPilotLamp(ResultCallback callback, short brightness) {
        // Goes through requestV0 to the delegate's setFcShortParam, not through fc, so the short's
        // byte layout is the delegate's. The read, at id 65, does use fc.
        requestV0(callback, brightness);
    }

    public void getPilotLamp(ResultCallback callback) {
        fc(65, callback);
    }

    /** Night lamp mode: set group 4 id 57, read id 58. */
    public void setNightLamp(byte mode, ResultCallback callback) {
        // The byte is widened to an int for the varargs and narrowed back in send, so its bits do
        // not change. For example, -1 still goes as 0xFF.
        fc(57, callback, mode);
    }

    /** Low battery actions: set group 4 id 66 [warning, serious, action, serious action], read 67. */
    public void setLowPowerOpt(ResultCallback callback, int warning, int serious, int action, int seriousAction) {
        // Sends four one-byte fields in parameter order. For example, (20, 10, 1, 2) gives [20,
        // 10, 1, 2].
        fc(66, callback, warning, serious, action, seriousAction);
    }

    /**
     * fetchLowPowerOpt and requestLowPowerOption send the identical empty-body read.
     */
    public void fetchLowPowerOpt(ResultCallback<LowPowerOptAck> callback) {
        fc(67, callback);
    }

    public void requestLowPowerOption(ResultCallback<LowPowerOptAck> callback) {
        fc(67, callback);
    }

    /** IMU check: state of IMU 1 or 2 (group 4 id 68), start (69), sensor values (70). */
    public void getImuCheckStatus(int imu, ResultCallback callback) {
        // The body is [imu], so 1 or 2 picks the IMU. startImuCheck sends no body, and
        // requestImuInfo takes the same one-byte IMU selector.
        fc(68, callback, imu);
    }

    public void startImuCheck(ResultCallback callback) {
        fc(69, callback);
    }

    public void requestImuInfo(int imu, ResultCallback callback) {
        fc(70, callback, imu);
    }

    /** Find-drone chirp: set group 4 id 72 [on], read id 73 (AckChirpState). */
    public void setChirp(boolean on, ResultCallback callback) {
        // true becomes 1 and false becomes 0, the only two values this can send. setChirpEnabled
        // is an alias.
        fc(72, callback, on ? 1 : 0);
    }

    public void queryChirpState(ResultCallback callback) {
        fc(73, callback);
    }

    /** Resets the flight settings (group 4 id 1). */
    public void resetParams(ResultCallback callback) {
        // A single empty-body command at id 1.
        fc(1, callback);
    }

    /** Novice (pilot) mode: set group 4 id 77 (0 novice), read id 78 (an AckGetFcParam). */
    public void setPilotMode(ResultCallback callback, byte mode) {
        // The mode byte is sent unchanged. getPilotMode and requestFcParam both read it back from
        // id 78.
        fc(77, callback, mode);
    }

    public void getPilotMode(ResultCallback<AckGetFcParam> callback) {
        fc(78, callback);
    }

    /** The remote id switch, camera-side group 7: set 0x11, read 0x12 (AckFCx038). */

    public void requestFcParam(ResultCallback<AckGetFcParam> callback) {
        // Same read as getPilotMode.
        getPilotMode(callback);
    }

    public void setRemoteId(ResultCallback callback, byte on) {
        // Uses the camera module, group 7 and id 0x11, with the body [on].
        send(ModuleId.MODULE_CAMERA, 7, 0x11, callback, on);
    }

    public void getRemoteId(ResultCallback callback) {
        send(ModuleId.MODULE_CAMERA, 7, 0x12, callback);
    }

    /** The stick (rocker) mode: read camera-side group 7 id 4 (AckGetRcMode), set id 9. */
    public void getRcMode(ResultCallback<AckGetRcMode> callback) {
        // Camera module, group 7, id 4, with no body. requestRcMode and requestRockerMode are
        // aliases for it.
        send(ModuleId.MODULE_CAMERA, 7, 4, callback);
    }

    public void requestRcMode(ResultCallback<AckGetRcMode> callback) {
        getRcMode(callback);
    }

    public void requestRockerMode(ResultCallback<AckGetRcMode> callback) {
        getRcMode(callback);
    }

    public void setRcMode(ResultCallback callback, byte mode) {
        send(ModuleId.MODULE_CAMERA, 7, 9, callback, mode);
    }

    /** RC settings (group 0x0b): AP mode 0x0E, its confirm 0x0F, parameter reset 0x11. */
    public void setApMode(byte mode, ResultCallback callback) {
        // The RC module's group 0x0b. The mode goes as one byte.
        send(ModuleId.MODULE_RC, 0x0b, 0x0E, callback, mode);
    }

    public void confirmApMode(ResultCallback callback) {
        // The confirm carries no body.
        send(ModuleId.MODULE_RC, 0x0b, 0x0F, callback);
    }

    public void resetRcParams(ResultCallback callback, byte type) {
        send(ModuleId.MODULE_RC, 0x0b, 0x11, callback, type);
    }

    /** RC pairing: the match code goes as RC group 0x0b id 0x1C; its progress is read at 0x10. */
    public void sendRcMatchCode(int code) {
        // Passes null as the callback, so no caller code sees the reply. Only the low 8 bits of
        // code are sent. For example, code 0x1234 goes as 0x34.
        send(ModuleId.MODULE_RC, 0x0b, 0x1C, null, code);
    }

    public void fetchRcMatchProgress(ResultCallback callback) {
        send(ModuleId.MODULE_RC, 0x0b, 0x10, callback);
    }

    /** Obstacle avoidance close/open by value (FC group 3 id 0x9C = 156). */
    public void request9C(int value, ResultCallback callback) {
        send(ModuleId.MODULE_FC, 3, 156, callback, value);
    }

    // AI tasks (FC group 3): enter [task, value] id 24, confirm [task] id 26, exit [task] id 29;
    // the task numbers are AiMissionType ordinals.

    private void aiEnter(AiMissionType task, int value, ResultCallback callback) {
        // The task byte is the enum constant's declaration position, so reordering AiMissionType
        // changes what goes on the wire. The value follows it as one byte, giving the body
        // [ordinal, value].
        send(ModuleId.MODULE_FC, 3, 24, callback, task.ordinal(), value);
    }

    private void aiConfirm(AiMissionType task, ResultCallback callback) {
        // Confirm and exit carry only [ordinal], with no value byte.
        send(ModuleId.MODULE_FC, 3, 26, callback, task.ordinal());
    }

    private void aiExit(AiMissionType task, ResultCallback callback) {
        send(ModuleId.MODULE_FC, 3, 29, callback, task.ordinal());
    }

    public void setAiMode(int task, ResultCallback callback) {
        // Uses the same id-24 layout as aiEnter, but takes the task number as a raw int and always
        // sends a value of 0.
        send(ModuleId.MODULE_FC, 3, 24, callback, task, 0);
    }

    public void sendAiModeCommand(int task, ResultCallback callback) {
        setAiMode(task, callback);
    }

    public void setTripod(int value, ResultCallback callback) {
        // The value becomes the second byte of the enter body.
        aiEnter(AiMissionType.AI_TTIPOD, value, callback);
    }

    public void sendTripodExit(int value, ResultCallback callback) {
        aiExit(AiMissionType.AI_TTIPOD, callback);
    }

    public void setAerialPhotograph(int value, ResultCallback callback) {
        aiEnter(AiMissionType.AI_AERIALPHOTOGRAPH, value, callback);
    }

    public void setFixedWing(ResultCallback callback) {
        aiEnter(AiMissionType.AI_FIXEDWING, 0, callback);
    }

    public void sendFixedWingExit(ResultCallback callback) {
        aiExit(AiMissionType.AI_FIXEDWING, callback);
    }

    /** Enters heading lock: its one caller is the x8d heading-lock confirm (MidaRoPanel.startRouteFlow). */
    public void setRoute(ResultCallback callback) {
        aiEnter(AiMissionType.AI_HEADINGLOCK, 0, callback);
    }

    public void confirmHeadingLock(ResultCallback callback) {
        // confirmHeadingLock and requestConfirm send the identical body. exitHeadingLock and
        // requestExit do likewise for exit.
        aiConfirm(AiMissionType.AI_HEADINGLOCK, callback);
    }

    public void requestConfirm(ResultCallback callback) {
        aiConfirm(AiMissionType.AI_HEADINGLOCK, callback);
    }

    public void exitHeadingLock(ResultCallback callback) {
        aiExit(AiMissionType.AI_HEADINGLOCK, callback);
    }

    public void requestExit(ResultCallback callback) {
        aiExit(AiMissionType.AI_HEADINGLOCK, callback);
    }

    /** Ends whichever AI task runs. */
    public void requestTaskExit(ResultCallback callback) {
        aiExit(AiMissionType.ALL_ITEMS, callback);
    }

    /** Cruise control runs as the aerial-photograph task with its value 1. */
    public void startCruiseControl(ResultCallback callback) {
        aiEnter(AiMissionType.AI_AERIALPHOTOGRAPH, 1, callback);
    }

    public void exitCruiseControl(ResultCallback callback) {
        // Sends the same aerial-photograph exit body whether the task was entered by
        // setAerialPhotograph or by startCruiseControl.
        aiExit(AiMissionType.AI_AERIALPHOTOGRAPH, callback);
    }

    /** The FPV (video transmission) mode: camera group 2, set id 149, read id 150 (AckFpvMode). */
    public void setFpvMode(byte mode, ResultCallback callback) {
        // The camera module's group 2. The mode goes as one byte, and getFpvMode reads it back
        // with an empty body.
        send(ModuleId.MODULE_CAMERA, 2, 149, callback, mode);
    }

    public void getFpvMode(ResultCallback<AckFpvMode> callback) {
        send(ModuleId.MODULE_CAMERA, 2, 150, callback);
    }

    /** The fly mode and its auto-return flag (setFlyMode). */
    public void requestModeSet(int mode, int autoReturn, ResultCallback callback) {
        setFlyMode(mode, autoReturn, callback);
    }

    /**
     * Alias of setChirp, with the same true-to-1 and false-to-0 mapping.
     */
    public void setChirpEnabled(boolean on, ResultCallback callback) {
        setChirp(on, callback);
    }

    /** The radio's frequency points (group 4 id 23, an AckFrequencyPoint). */
    public void requestFrequencyPoints(ResultCallback callback) {
        fc(23, callback);
    }

    /** Reads the flight settings into the aircraft state again (SdkListenerHub's query burst). */
    public void syncSettings() {
        // Nothing goes through this class's delegate. The work runs in SdkListenerHub's own
        // singleton.
        SdkListenerHub.getInstance().registerListeners();
    }

    /** The x8d screen's name for initContext: the context the replies' messages are read with. */
    public void setListener(Context context) {
        initContext(context);
    }

    /**
     * Holds the instance that getInstance returns. It is built when this nested class is first
     * loaded.
     */
    private static class InstanceHolder {
        static CommandSender INSTANCE = new CommandSender();
    }
}
