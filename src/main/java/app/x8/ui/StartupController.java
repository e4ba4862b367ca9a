/*
 * Resets the app and the aircraft to default settings after the user confirms a dialog, then
 * reports the outcome. showRestDialog builds its dialog only once. Confirming calls runStartup,
 * which clears startupState, calls listener.onStart, writes local defaults and sends three reset
 * commands whose successful replies each set a flag. Two seconds later the handler message checks
 * the flags, shows a success or failure toast, registers the SDK listeners and calls
 * listener.onFinish. The check reads the enabled, active and locked flags; the flag set by the
 * camera reset is not among them.
 */
package app.x8.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import x8.display.FlagSet;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.CustomDoubleDialog;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;

import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control.DeviceState;
import app.control.PrefKeys;
import app.control2.CameraSender;
import app.control2.CommandSender;
import app.control2.SdkListenerHub;

public class StartupController implements Handler.Callback {

    Context context;
    /**
     * Uses this object as its callback, so the delayed message arrives in handleMessage. Its
     * looper comes from the thread that builds this controller.
     */
    Handler handler = new Handler(this);
    FlagSet startupState;
    StartupListener listener;
    CommandSender controller;
    CameraSender connectionManager;
    CustomDoubleDialog dialog;

    public StartupController(Context context, CameraSender cameraSender, CommandSender commandSender, StartupListener listener) {
        this.controller = commandSender;
        startupState = new FlagSet();
        this.listener = listener;
        this.context = context;
        this.connectionManager = cameraSender;
    }

    private void runStartup() {
        // Clears the previous run's flags so that old successes cannot count toward this run.
        startupState.reset();
        listener.onStart();
        applyDefaults();
        markParamsReady();
        markDataReady();
        markDeviceReady();
        // Fixed 2000 ms window: a reply that arrives later still sets its flag, but the result has
        // already been reported.
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    private void applyDefaults() {
        DeviceState.getInstance().setReturnEnabled(true);
        DeviceState.getInstance().setLandingEnabled(true);
        resetKeys();
        // The map style and the mode are both set to PrefKeys.defaultCount.
        SPStoreManager.getInstance().saveInt(PrefKeys.mapStyleOptionKey, PrefKeys.defaultCount);
        DeviceState.getInstance().setMode(PrefKeys.defaultCount);
        SPStoreManager.getInstance().saveBoolean(PrefKeys.unityOptionKey, true);
        DeviceState.getInstance().setAutoEnabled(true);
        // Set unconditionally once the local writes are done.
        startupState.setEnabled(true);
    }

    private void markDeviceReady() {
        connectionManager.resetCameraParams(new ResultCallback() {
            @Override
            public void onResult(CmdResult cmdResult, Object data) {
                // Only a successful reply sets a flag; a failure leaves it false, and the check
                // reads that as a failed reset.
                if (cmdResult.isSuccess()) {
                    startupState.setMuted(true);
                }
            }
        });
    }


    private void markDataReady() {
        controller.resetParams(new ResultCallback() {
            @Override
            public void onResult(CmdResult cmdResult, Object data) {
                if (cmdResult.isSuccess()) {
                    startupState.setActive(true);
                }
            }
        });
    }

    private void resetKeys() {
        SPStoreManager.getInstance().saveInt(PrefKeys.fiveKeyUp, 0);
        SPStoreManager.getInstance().saveInt(PrefKeys.fiveKeyDown, 1);
        SPStoreManager.getInstance().saveInt(PrefKeys.fiveKeyLeft, 2);
        SPStoreManager.getInstance().saveInt(PrefKeys.fiveKeyRight, 3);
        SPStoreManager.getInstance().saveInt(PrefKeys.fiveKeyCentre, 4);
    }


    private void markParamsReady() {
        controller.resetRcParams(new ResultCallback() {
            @Override
            public void onResult(CmdResult cmdResult, Object data) {
                if (cmdResult.isSuccess()) {
                    startupState.setLocked(true);
                }
            }

        }, (byte) 1);
    }

    public void showRestDialog() {
        if (dialog == null) {
            dialog = new CustomDoubleDialog(context
                    , context.getString(R.string.x8_general_version_rest_paramters)
                    , context.getString(R.string.x8_general_rest_paramters_content)
                    , context.getString(R.string.x8_general_rest)
                    , new CustomDoubleDialog.ButtonClickListener() {
                @Override
                public void onLeftClick() {
                }

                @Override
                public void onRightClick() {
                    runStartup();
                }
            }
            );
        }
        dialog.show();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Example: if the local defaults are written and both command resets succeed within two
        // seconds, the success toast shows; if any one of these is missing, the failure toast
        // shows.
        if (startupState.isEnabled() && startupState.isActive() && startupState.isLocked()) {
            X8ToastUtil.showToast(context, context.getString(R.string.x8_general_rest_paramters_success)
                    , Toast.LENGTH_SHORT);
        } else {
            X8ToastUtil.showToast(context, context.getString(R.string.x8_general_rest_paramters_fail)
                    , Toast.LENGTH_SHORT);
        }
        SdkListenerHub.getInstance().registerListeners();
        listener.onFinish();
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    public interface StartupListener {
        void onFinish();

        void onStart();
    }
}
