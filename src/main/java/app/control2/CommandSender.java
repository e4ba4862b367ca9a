package app.control2;

import android.content.Context;

import app.ack.AckGetFcParam2;
import app.ack.AckGetFloatValue;
import app.ack.IntStatusAck;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.codec.SettingCommandSender;
import app.command2.SettingCommands;

/**
 * 单例门面：将调用委托给 {@link SettingCommandSender}。
 */
public class CommandSender {

    /**
     * Each CommandSender owns its own delegate. initContext casts this field, so it must stay a
     * SettingCommandSender.
     */
    private SettingCommands CommandSender = new SettingCommandSender();

    /**
     * Returns the instance held by InstanceHolder, created when this first loads that class. A
     * CommandSender made with new has its own delegate and its own context.
     */
    public static CommandSender getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void requestA(ResultCallback callback) {
        this.CommandSender.fetchState(callback);
    }

    /**
     * Both requestA and requestA0 take only a callback but reach different delegate methods,
     * fetchState and fetchStatus, so they are not interchangeable.
     */
    public void requestA0(ResultCallback callback) {
        this.CommandSender.fetchStatus(callback);
    }

    public void requestB(ResultCallback callback) {
        this.CommandSender.fetchInfo(callback);
    }

    /**
     * The callback comes before the value here, while requestO takes the value first. Every method
     * keeps the delegate's argument order as it is.
     */
    public void requestB0(ResultCallback callback, int value) {
        this.CommandSender.applyValue(callback, value);
    }

    public void requestC(ResultCallback callback) {
        this.CommandSender.fetchConfig(callback);
    }

    public void requestC0(ResultCallback callback, int value) {
        this.CommandSender.applyLevel(callback, value);
    }

    /**
     * 以空回调调用 {@link SettingCommands#fetchSettings(ResultCallback)}。
     */
    public void requestNoOp() {
        // A new anonymous callback is made on each call, so the delegate always receives a
        // non-null one.
        this.CommandSender.fetchSettings(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object t) {
            }
        });
    }

    public void requestE(ResultCallback callback) {
        this.CommandSender.fetchSettings(callback);
    }

    public void requestF(ResultCallback callback) {
        this.CommandSender.fetchParams(callback);
    }

    public void requestG(ResultCallback<AckGetFloatValue> callback) {
        this.CommandSender.fetchFloatValue(callback);
    }

    public void requestH(ResultCallback callback) {
        this.CommandSender.fetchData(callback);
    }

    public void requestI(ResultCallback callback) {
        this.CommandSender.fetchValue(callback);
    }

    public void requestJ(ResultCallback callback) {
        this.CommandSender.fetchValues(callback);
    }

    public void requestK(ResultCallback callback) {
        this.CommandSender.fetchRecord(callback);
    }

    public void requestL(ResultCallback callback) {
        this.CommandSender.fetchRecords(callback);
    }

    public void requestM(ResultCallback callback) {
        this.CommandSender.fetchSummary(callback);
    }

    public void requestN(ResultCallback callback) {
        this.CommandSender.fetchDetails(callback);
    }

    /**
     * Both setValue here and updateValue in requestP take an int. Only this one reports a result.
     */
    public void requestO(int value, ResultCallback callback) {
        this.CommandSender.setValue(value, callback);
    }

    /**
     * Nothing reports back from this call, because no callback is passed.
     */
    public void requestP(int value) {
        this.CommandSender.updateValue(value);
    }

    public void requestQ(ResultCallback callback) {
        this.CommandSender.fetchReport(callback);
    }

    public void requestLevel(int value, ResultCallback callback) {
        this.CommandSender.setLevel(value, callback);
    }

    /**
     * All three arguments are ints, so swapping the coordinates still compiles. They must be
     * passed in the order index, centerX, centerY.
     */
    public void requestS(int index, int centerX, int centerY, ResultCallback callback) {
        this.CommandSender.setPoint(index, centerX, centerY, callback);
    }

    public void requestT(byte value, ResultCallback callback) {
        this.CommandSender.writeFlag(value, callback);
    }

    public void requestU(ResultCallback callback) {
        this.CommandSender.fetchFlags(callback);
    }

    /**
     * exposure goes before aeLock. Both are ints, so swapping them still compiles.
     */
    public void requestV(ResultCallback callback, int exposure, int aeLock) {
        this.CommandSender.applyRange(callback, exposure, aeLock);
    }

    public void requestW(int focalLength, ResultCallback callback) {
        this.CommandSender.setRange(focalLength, callback);
    }

    public void requestX(int focalLength, ResultCallback callback) {
        this.CommandSender.setTarget(focalLength, callback);
    }

    /**
     * maxVal comes before minVal and is forwarded in that order, with no check that maxVal is at
     * least minVal.
     */
    public void requestY(ResultCallback callback, int maxVal, int minVal) {
        this.CommandSender.applyBounds(callback, maxVal, minVal);
    }

    public void requestZ(int enable, int val1, int val2, ResultCallback callback) {
        this.CommandSender.setTriple(enable, val1, val2, callback);
    }

    public void requestAlpha(ResultCallback callback) {
        this.CommandSender.fetchOptions(callback);
    }

    /**
     * This casts to the concrete class and throws ClassCastException if the field holds another
     * SettingCommands. It only reaches this instance's delegate.
     */
    public void initContext(Context context) {
        ((SettingCommandSender) this.CommandSender).setContext(context);
    }

    public void requestSetB(int data, ResultCallback callback) {
        this.CommandSender.setData(data, callback);
    }

    public void requestB0Plain(ResultCallback callback) {
        this.CommandSender.fetchProfile(callback);
    }

    public void requestCPlain(ResultCallback callback) {
        this.CommandSender.fetchMode(callback);
    }

    public void requestC0Plain(ResultCallback callback) {
        this.CommandSender.fetchLevel(callback);
    }

    public void requestD(ResultCallback callback) {
        this.CommandSender.fetchRange(callback);
    }

    /**
     * start and end are forwarded as given, with no ordering check.
     */
    public void requestD0(int start, int end, ResultCallback callback) {
        this.CommandSender.setSpan(start, end, callback);
    }

    public void requestE2(ResultCallback callback) {
        this.CommandSender.fetchLimits(callback);
    }

    public void requestE0(int data, ResultCallback callback) {
        this.CommandSender.setIndex(data, callback);
    }

    public void requestF2(ResultCallback callback) {
        this.CommandSender.fetchTable(callback);
    }

    public void requestF0(ResultCallback callback) {
        this.CommandSender.fetchList(callback);
    }

    public void requestG2(int data, ResultCallback callback) {
        this.CommandSender.setMode(data, callback);
    }

    public void requestG0(ResultCallback callback) {
        this.CommandSender.fetchEntries(callback);
    }

    public void requestH2(boolean enable, ResultCallback callback) {
        this.CommandSender.setEnabled(enable, callback);
    }

    public void requestH0(int data, ResultCallback callback) {
        this.CommandSender.setOption(data, callback);
    }

    public void requestI2(ResultCallback callback) {
        this.CommandSender.fetchSnapshot(callback);
    }

    public void requestI0(byte data, ResultCallback callback) {
        this.CommandSender.writeMode(data, callback);
    }

    public void requestJ2(ResultCallback callback) {
        this.CommandSender.fetchResult(callback);
    }

    public void requestJ0(ResultCallback callback, float data) {
        this.CommandSender.setRatio(callback, data);
    }

    /**
     * dataLen comes before dataId. Both are ints, so swapping them still compiles.
     */
    public void requestK2(int dataLen, int dataId, ResultCallback callback) {
        this.CommandSender.setBlock(dataLen, dataId, callback);
    }

    public void requestK0(ResultCallback callback, float data) {
        this.CommandSender.setScale(callback, data);
    }

    public void requestL2(ResultCallback callback) {
        this.CommandSender.fetchProgress(callback);
    }

    public void requestL0(int enable, int val, ResultCallback callback) {
        this.CommandSender.setSwitch(enable, val, callback);
    }

    public void requestM2(ResultCallback callback) {
        this.CommandSender.fetchVersion(callback);
    }

    public void requestM0(ResultCallback callback, int data1, int data2) {
        this.CommandSender.applyPair(callback, data1, data2);
    }

    public void requestN2(ResultCallback callback) {
        this.CommandSender.fetchCounter(callback);
    }

    public void requestN0(ResultCallback callback, float data) {
        this.CommandSender.setFactor(callback, data);
    }

    public void requestO2(int index, int eventType, ResultCallback callback) {
        this.CommandSender.setEvent(index, eventType, callback);
    }

    public void requestO0(ResultCallback callback, int data) {
        this.CommandSender.applyMode(callback, data);
    }

    public void requestP2(ResultCallback callback) {
        this.CommandSender.fetchIndex(callback);
    }

    public void requestP0(ResultCallback callback, int data) {
        this.CommandSender.applyIndex(callback, data);
    }

    public void requestQ2(ResultCallback callback) {
        this.CommandSender.fetchMarker(callback);
    }

    /**
     * The three gains go first and aeLock last, the same order as in applyGains.
     */
    public void requestQ0(ResultCallback callback, int gainX, int gainY, int gainZ, int aeLock) {
        this.CommandSender.applyGains(callback, gainX, gainY, gainZ, aeLock);
    }

    /**
     * Unlike most methods here, this callback is typed to AckGetFcParam2. requestV2 uses the same
     * type but calls readFcParam instead of fetchFcParam.
     */
    public void requestR2(ResultCallback<AckGetFcParam2> callback) {
        this.CommandSender.fetchFcParam(callback);
    }

    public void requestR0(byte data, ResultCallback callback) {
        this.CommandSender.writeOption(data, callback);
    }

    public void requestS2(ResultCallback callback) {
        this.CommandSender.fetchTarget(callback);
    }

    public void requestS0(ResultCallback callback, byte data) {
        this.CommandSender.putFlag(callback, data);
    }

    public void requestT2(int data, ResultCallback callback) {
        this.CommandSender.setCounter(data, callback);
    }

    public void requestT0(ResultCallback callback, int data) {
        this.CommandSender.applyLimit(callback, data);
    }

    public void requestU2(ResultCallback callback) {
        this.CommandSender.fetchCapability(callback);
    }

    public void requestU0(ResultCallback callback, byte data) {
        this.CommandSender.putMode(callback, data);
    }

    public void requestV2(ResultCallback<AckGetFcParam2> callback) {
        this.CommandSender.readFcParam(callback);
    }

    public void requestV0(ResultCallback callback, short data) {
        this.CommandSender.setCode(callback, data);
    }

    public void requestW2(int data, ResultCallback callback) {
        this.CommandSender.setEntry(data, callback);
    }

    public void requestW0(ResultCallback callback, byte data) {
        this.CommandSender.putOption(callback, data);
    }

    public void requestX0(ResultCallback callback, byte data) {
        this.CommandSender.putLevel(callback, data);
    }

    public void requestY2(ResultCallback<IntStatusAck> callback) {
        this.CommandSender.fetchIntStatus(callback);
    }

    public void requestY0(ResultCallback callback, float data) {
        this.CommandSender.setOffset(callback, data);
    }

    public void requestZ2(ResultCallback callback) {
        this.CommandSender.fetchFeatures(callback);
    }

    public void requestZ0(ResultCallback callback, int data) {
        this.CommandSender.applyOption(callback, data);
    }

    /**
     * Class initialization runs only once, so concurrent first calls to getInstance all get the
     * same object.
     */
    private static class InstanceHolder {
        static CommandSender INSTANCE = new CommandSender();
    }
}
