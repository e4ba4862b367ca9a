/*
 * Base presenter that turns device replies into listener callbacks. Subclasses override the empty
 * CommandListener hooks they need, then call one of the reply helpers. On success a helper reports
 * a CmdResult to the DeviceCommand's listener; on failure it reports to the Request2's listener.
 * The helpers differ in two ways: whether a non-zero device error code becomes a failure result,
 * and whether that code's text is shown as a toast through the context given to setContext. The
 * registration methods attach this presenter and its callbacks to the UsbSessionManager singleton.
 * Outgoing requests go to SessionManager or to UdpCommManager.
 */
package app.control;

import android.content.Context;
import android.widget.Toast;

import app.callback.CmdResult;
import app.comm.UdpCommManager;
import app.device.DeviceCommand;
import app.errors.ErrorMessages;
import usb.link.CommandListener;
import app.connection.Connection;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.R;
import net.garrobex.Request2;
import usb.session.ControlListener;
import usb.session.DataCallback;
import usb.session.ReplyListener;
import usb.session.SessionManager;
import usb.session.UsbSessionManager;

/**
 * 基础指令的处理
 */
public abstract class BaseCommandPresenter implements Connection, CommandListener {
    /**
     * Stays null until setContext is called. The toast-showing helpers only show text when it is
     * set.
     */
    private Context context;

    /**
     * Empty default, so a subclass overrides only the callbacks it needs. The same holds for the
     * three hooks below.
     */
    @Override
    public void onDeviceReply(int groupId, int msgId, DeviceCommand deviceCommand) {}

    @Override
    public void onCommandResult(int groupId, int msgId, Request2 request2) {}

    @Override
    public void onCommandReply(int groupId, int msgId, DeviceCommand deviceCommand) {}

    @Override
    public void onCommandAck(int groupId, int msgId, Request2 request2) {}
    /**
     * 回调指令结果
     * @param success 是否成功
     * @param deviceCommand 设备返回的指令
     * @param request2 请求
     */
    protected void replySimpleFail(boolean success , DeviceCommand deviceCommand, Request2 request2) {
        // On success the listener gets a null result plus the command, so the caller must read the
        // outcome from the DeviceCommand itself. On failure, request2 and its listener must be
        // non-null, since neither is checked before cmd_fail is reported.
        if (success){
            if (isNotNull(deviceCommand.getListener())) {
                deviceCommand.getListener().onResult(null, deviceCommand);
            }
        }else {
            request2.getListener().onResult(new CmdResult(false, R.string.cmd_fail), null);
        }
    }
    /**
     * Passes a cmd_success result together with the command on success. Unlike replySimpleFail,
     * the failure path skips the callback when the request has no listener.
     */
    protected void replyWithSource(boolean success, DeviceCommand deviceCommand, Request2 request2) {
        if (success){
            if (isNotNull(deviceCommand.getListener())) {
                deviceCommand.getListener().onResult(new CmdResult(true, R.string.cmd_success), deviceCommand);
            }
        }else {
            if (isNotNull(request2.getListener()))
                request2.getListener().onResult(new CmdResult(false, R.string.cmd_fail), null);
        }
    }
    /**
     * Success carries a cmd_success result but no command object, so the listener cannot read
     * reply data. On failure, request2 and its listener must be non-null.
     */
    public void replyOnSuccess(boolean success, DeviceCommand deviceCommand, Request2 request2){
        if ( success ) {
            if (isNotNull(deviceCommand.getListener())) {
                deviceCommand.getListener().onResult(new CmdResult(true, R.string.cmd_success), null);
            }
        } else {
            request2.getListener().onResult(new CmdResult(false, R.string.cmd_fail), null);
        }
    }
    /**
     * The device error code decides the outcome even when the exchange itself succeeded: zero
     * yields a success result, any other code a failure carrying that code. A missing command
     * listener drops the reply. On the failure path a null request2 or listener is tolerated.
     */
    protected void replyWithStringFallback(boolean success, DeviceCommand deviceCommand, Request2 request2){
        if ( success ) {
            if (!isNotNull(deviceCommand.getListener())) {
                return;
            }

            // For example, an error code of 3 reaches the listener as CmdResult(false, cmd_fail,
            // 3) along with the command.
            if (deviceCommand.getErrorCode() == 0) {
                deviceCommand.getListener().onResult(new CmdResult(true, R.string.cmd_success), deviceCommand);
            } else {
                if (context != null && deviceCommand.getErrorCode() != 69) {
                    context.getString(R.string.cmd_fail);
                    deviceCommand.getErrorCode();
                }
                deviceCommand.getListener().onResult(new CmdResult(false, R.string.cmd_fail, deviceCommand.getErrorCode()), deviceCommand);
            }
        } else {
            if (request2 != null && request2.getListener() != null) {
                    request2.getListener().onResult(new CmdResult(false, R.string.cmd_fail), null);


            }
        }
    }

    /**
     * Same decision as replyWithErrorCode, with one addition. When a context is set, the text from
     * ErrorMessages.getCommandErrorText for the code is shown as a short toast before the failure
     * callback.
     */
    protected void replyWithLocalizedToast(boolean success, DeviceCommand deviceCommand, Request2 request2) {
        if ( success ) {
            if ( isNotNull(deviceCommand.getListener()) ) {
                if (deviceCommand.getErrorCode() == 0) {
                    deviceCommand.getListener().onResult(new CmdResult(true, R.string.cmd_success), deviceCommand);
                } else {
                    if (context != null)	{
                        String errStr = ErrorMessages.getCommandErrorText(context, deviceCommand.getErrorCode());
                        // An empty string suppresses the toast. The listener below is still called
                        // with the failure result either way.
                        if (!errStr.equals("")) {
                            X8ToastUtil.showToast(context, errStr, Toast.LENGTH_SHORT);
                        }
                    }
                    deviceCommand.getListener().onResult(new CmdResult(false, R.string.cmd_fail, deviceCommand.getErrorCode()), deviceCommand);
                }
            }
        } else {

                request2.getListener().onResult(new CmdResult(false, R.string.cmd_fail), null);


        }
    }
    /**
     * Maps a zero error code to success and any other code to a failure result carrying that code;
     * no toast is shown. A missing command listener drops the reply silently. The failure path
     * expects request2 and its listener to be non-null.
     */
    protected void replyWithErrorCode(boolean success, DeviceCommand deviceCommand, Request2 request2) {
        if ( success ) {
            if ( isNotNull(deviceCommand.getListener()) ) {
                if (deviceCommand.getErrorCode() == 0) {
                    deviceCommand.getListener().onResult(new CmdResult(true, R.string.cmd_success), deviceCommand);
                } else {
                    if (context != null)	{
                        context.getString(R.string.cmd_fail);
                        deviceCommand.getErrorCode();
                    }
                    deviceCommand.getListener().onResult(new CmdResult(false, R.string.cmd_fail, deviceCommand.getErrorCode()), deviceCommand);
                }
            }
        } else {


                request2.getListener().onResult(new CmdResult(false, R.string.cmd_fail), null);


        }
    }
    /**
     * Behaves like replyWithErrorCode: a zero code reports success, any other code reports failure
     * with the code attached.
     */
    protected void replyWithErrorCodeSilent(boolean success, DeviceCommand deviceCommand, Request2 request2) {
        if ( success ) {
            if ( isNotNull(deviceCommand.getListener()) ) {
                if (deviceCommand.getErrorCode() == 0) {
                    deviceCommand.getListener().onResult(new CmdResult(true, R.string.cmd_success), deviceCommand);
                } else {
                    if (context != null)	{
                        context.getString(R.string.cmd_fail);
                        deviceCommand.getErrorCode();
                    }
                    deviceCommand.getListener().onResult(new CmdResult(false, R.string.cmd_fail, deviceCommand.getErrorCode()), deviceCommand);
                }
            }
        } else {


                request2.getListener().onResult(new CmdResult(false, R.string.cmd_fail), null);


        }
    }
    /**
     * Same as replyWithLocalizedToast, except that the toast text comes from
     * ErrorMessages.getErrorText rather than getCommandErrorText.
     */
    protected void replyWithErrorToast(boolean success, DeviceCommand deviceCommand, Request2 request2) {
        if ( success ) {
            if ( isNotNull(deviceCommand.getListener()) ) {
                if (deviceCommand.getErrorCode() == 0) {
                    deviceCommand.getListener().onResult(new CmdResult(true, R.string.cmd_success), deviceCommand);
                } else {
                    if (context != null)	{
                        String errStr = ErrorMessages.getErrorText(context, deviceCommand.getErrorCode());
                        if (!errStr.equals("")) {
                            X8ToastUtil.showToast(context, errStr, Toast.LENGTH_SHORT);
                        }
                    }
                    deviceCommand.getListener().onResult(new CmdResult(false, R.string.cmd_fail, deviceCommand.getErrorCode()), deviceCommand);
                }
            }
        } else {


                request2.getListener().onResult(new CmdResult(false, R.string.cmd_fail), null);


        }
    }
    /**
     * Behaves like replyWithErrorToast, including the toast from getErrorText for a non-zero code.
     */
    protected void replyWithErrorMessage(boolean success, DeviceCommand deviceCommand, Request2 request2) {
        if ( success ) {
            if ( isNotNull(deviceCommand.getListener()) ) {
                if (deviceCommand.getErrorCode() == 0) {
                    deviceCommand.getListener().onResult(new CmdResult(true, R.string.cmd_success), deviceCommand);
                } else {
                    if (context != null)	{
                        String errStr = ErrorMessages.getErrorText(context, deviceCommand.getErrorCode());
                        if (!errStr.equals("")) {
                            X8ToastUtil.showToast(context, errStr, Toast.LENGTH_SHORT);
                        }
                    }
                    deviceCommand.getListener().onResult(new CmdResult(false, R.string.cmd_fail, deviceCommand.getErrorCode()), deviceCommand);
                }
            }
        } else {


                request2.getListener().onResult(new CmdResult(false, R.string.cmd_fail), null);


        }
    }
    /**
     * Behaves like replyWithErrorCode: the code is carried in the failure result and no toast is
     * shown.
     */
    protected void replyWithErrorCodeLogged(boolean success, DeviceCommand deviceCommand, Request2 request2) {
        if ( success ) {
            if ( isNotNull(deviceCommand.getListener()) ) {
                if (deviceCommand.getErrorCode() == 0) {
                    deviceCommand.getListener().onResult(new CmdResult(true, R.string.cmd_success), deviceCommand);
                } else {
                    if (context != null)	{
                        context.getString(R.string.cmd_fail);
                        deviceCommand.getErrorCode();
                    }
                    deviceCommand.getListener().onResult(new CmdResult(false, R.string.cmd_fail, deviceCommand.getErrorCode()), deviceCommand);
                }
            }
        } else {


                request2.getListener().onResult(new CmdResult(false, R.string.cmd_fail), null);


        }
    }
    /**
     * Behaves like replyWithErrorCode: a zero code means success, anything else is reported as
     * failure with the code.
     */
    protected void replyWithErrorCodeChecked(boolean success, DeviceCommand deviceCommand, Request2 request2) {
        if ( success ) {
            if ( isNotNull(deviceCommand.getListener()) ) {
                if (deviceCommand.getErrorCode() == 0) {
                    deviceCommand.getListener().onResult(new CmdResult(true, R.string.cmd_success), deviceCommand);
                } else {
                    if (context != null)	{
                        context.getString(R.string.cmd_fail);
                        deviceCommand.getErrorCode();
                    }
                    deviceCommand.getListener().onResult(new CmdResult(false, R.string.cmd_fail, deviceCommand.getErrorCode()), deviceCommand);
                }
            }
        } else {


                request2.getListener().onResult(new CmdResult(false, R.string.cmd_fail), null);


        }
    }
    /**
     * Counterpart of registerEventBus, which adds this same presenter to UsbSessionManager.
     */
    public void unregister() {
        UsbSessionManager.getInstance().removeListener(this);
    }

    protected void registerEventBus() {
        UsbSessionManager.getInstance().addListener(this);
    }

    /**
     * Each of these three registrations passes this presenter along with the given callback to
     * UsbSessionManager.
     */
    public void registerHandler(DataCallback h) {
        UsbSessionManager.getInstance().addDataListener(this, h);
    }

    public void registerSubscriber(ReplyListener s) {
        UsbSessionManager.getInstance().addReplyListener(this, s);
    }

    public void registerTask(ControlListener c) {
        UsbSessionManager.getInstance().addControlListener(this, c);
    }

    /**
     * Null requests are ignored. Others go to the SessionManager singleton, whereas enqueueTask
     * sends through UdpCommManager.
     */
    public void sendCommand(Request2 r) {
        if (r == null) {
            return;
        }

        SessionManager.getInstance().sendCommand(r);
    }
    protected boolean isNotNull(Object o){
        return o != null;
    }

    public void setContext(Context context) {
        this.context = context;
    }
    /**
     * Same null guard as sendCommand, but the request goes out through UdpCommManager.
     */
    public void enqueueTask(Request2 t) {
        if (t == null) {
            return;
        }

        UdpCommManager.getInstance().send(t);
    }

    protected void onReplyHook(boolean replied, int groupId, int msgId, DeviceCommand deviceCommand, Request2 request2) {

    }
}
