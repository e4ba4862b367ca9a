/*
 * Restores app and device defaults after a confirmation dialog. runResetFlow clears the FlagSet,
 * calls listener.onStart and writes local defaults. It then sends three commands whose callbacks
 * each set one flag on success, and posts a message for 2000 ms later. handleMessage judges the
 * outcome from the flags set by then, shows a toast, calls registerListeners on SdkListenerHub and
 * ends with listener.onFinish. Replies that arrive after the delay do not change the toast.
 */
package app.x8d.panel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.DoubleButtonDialog;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;

import app.control.DeviceState;
import app.control.PrefKeys;

import app.control2.CameraSender;
import app.control2.CommandSender;
import app.control2.SdkListenerHub;

import app.callback.CmdResult;
import app.callback.ResultCallback;

import x8.model.FlagSet;

/**
 * 恢复默认值。
 */
public class ResetParamsController implements Handler.Callback {

    CommandSender presenter;
    /**
     * Flags one to four record local defaults, resetParams, resetRcParams and resetSettings
     * success, in that order.
     */
    FlagSet resultState;
    ResetCallback listener;
    Context context;
    CameraSender model;
    DoubleButtonDialog dialog;
    /**
     * Handler(Callback) binds to the looper of the constructing thread, so the controller must be
     * built on a thread with a looper.
     */
    Handler handler = new Handler(this);

    public ResetParamsController(Context context, CameraSender model,
                                 CommandSender presenter, ResetCallback listener) {
        this.presenter = presenter;
        resultState = new FlagSet();
        this.listener = listener;
        this.context = context;
        this.model = model;
    }

    private void runResetFlow() {
        // Flags are cleared first so a second run does not reuse the previous run's results.
        resultState.reset();
        listener.onStart();
        saveDefaults();
        requestResetParams();
        requestSetupState();
        requestCheckStatus();
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    private void saveDefaults() {
        DeviceState.getInstance().setReturnEnabled(true);
        DeviceState.getInstance().setLandingEnabled(true);
        saveKeyIndexes();
        SPStoreManager.getInstance().saveInt(PrefKeys.mapStyleOptionKey, PrefKeys.defaultCount);
        DeviceState.getInstance().setMode(PrefKeys.defaultCount);
        SPStoreManager.getInstance().saveBoolean(PrefKeys.unityOptionKey, true);
        DeviceState.getInstance().setAutoEnabled(true);
        // The first flag is set unconditionally, so the outcome depends only on the device
        // replies.
        resultState.setFirst(true);
    }

    private void requestCheckStatus() {
        model.resetSettings(new ResultCallback() {
            @Override public void onResult(CmdResult result, Object target) {
                if (result.isSuccess()) resultState.setFourth(true);
            }
        });
    }

    private void requestSetupState() {
        presenter.resetParams(new ResultCallback() {
            @Override public void onResult(CmdResult result, Object target) {
                if (result.isSuccess()) resultState.setSecond(true);
            }
        });
    }

    /**
     * The same five-key defaults that RemoteControlPage writes; the C and AXU keys are not touched
     * here.
     */
    private void saveKeyIndexes() {
        SPStoreManager.getInstance().saveInt(PrefKeys.fiveKeyUp, 0);
        SPStoreManager.getInstance().saveInt(PrefKeys.fiveKeyDown, 1);
        SPStoreManager.getInstance().saveInt(PrefKeys.fiveKeyLeft, 2);
        SPStoreManager.getInstance().saveInt(PrefKeys.fiveKeyRight, 3);
        SPStoreManager.getInstance().saveInt(PrefKeys.fiveKeyCentre, 4);
    }

    private void requestResetParams() {
        presenter.resetRcParams(new ResultCallback() {
            @Override public void onResult(CmdResult result, Object target) {
                if (result.isSuccess()) resultState.setThird(true);
            }
        }, (byte) 1);
    }

    public void showResetConfirm() {
        // Created once and reused; only the right button starts the flow.
        if (dialog == null) {
            dialog = new DoubleButtonDialog(context,
                    context.getString(R.string.x8_general_version_rest_paramters),
                    context.getString(R.string.x8_general_rest_paramters_content),
                    context.getString(R.string.x8_general_rest),
                    new DoubleButtonDialog.ButtonClickListener() {
                        @Override public void onLeftClick() {}
                        @Override public void onRightClick() { runResetFlow(); }
                    });
        }
        dialog.show();
    }

    public interface ResetCallback {
        void onFinish();
        void onStart();
    }

    @Override public boolean handleMessage(Message message) {
        // Success needs flags one, two and three. A failed reply, or one later than 2000 ms,
        // leaves its flag false and gives the failure toast.
        if (resultState.getFirst() && resultState.getSecond() && resultState.getThird()) {
            X8ToastUtil.showToast(context, context.getString(R.string.x8_general_rest_paramters_success), Toast.LENGTH_SHORT);
        } else {
            X8ToastUtil.showToast(context, context.getString(R.string.x8_general_rest_paramters_fail), Toast.LENGTH_SHORT);
        }
        SdkListenerHub.getInstance().registerListeners();
        listener.onFinish();
        return false;
    }
}
