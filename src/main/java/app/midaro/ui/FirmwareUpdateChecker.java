/*
 * Polls, on a repeating task built in the constructor, for a firmware download that has not
 * started or was stopped and for firmware upgrade candidates, then posts a message to a
 * main-looper Handler that shows the matching dialog. setConnectState starts the task when the
 * relay link is up and stops it otherwise. stop and resume set a volatile pause flag that
 * checkUpdate reads first, and the update dialogs also set it when the user opens the updater.
 * Each prompt is raised at most once per instance, guarded by two AtomicBoolean flags. checkUpdate
 * skips a tick while the aircraft reports flying or a dialog from this class is showing, and
 * release stops the task and drops queued messages.
 */
package app.midaro.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import app.control2.ServiceFacade;
import app.core.AppConfig;
import app.core2.DroneHub;
import app.ack.AutoFcHeart;
import firmware.check.FirmwareUpgradeHelper;
import router.Router;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.ui.activity.update.X8UpdateDetailActivity;
import com.briritor.app.x8d.widget.DoubleButtonDialog;
import com.briritor.common.foundation.PeriodicTask;
import com.briritor.host.HostConstants;
import com.briritor.network.DownFwService;
import com.briritor.network.entity.UpfirewareDto;
import com.briritor.x8sdk.entity.ConectState;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Periodically checks for pending firmware downloads and firmware updates
 * and shows a confirmation dialog when one exists.
 *
 * Lifecycle is externally driven: {@code setConnectState} starts/stops
 * the polling task; {@code pauseUpdateCheck}/{@code resumeUpdateCheck}
 * gate the check.
 */
public class FirmwareUpdateChecker {

    /** Message what for the firmware download prompt. */
    private static final int MSG_DRONE_FIRMWARE_PENDING = 100;
    /** Message what for the firmware update prompt; arg1 is 1 for a forced update. */
    private static final int MSG_RELAY_FIRMWARE_UPDATE  = 200;

    /**
     * Set before the upgrade candidates are fetched, so the candidate list is read once per
     * instance even when it comes back empty and no dialog is shown.
     */
    private final AtomicBoolean relayChecked    = new AtomicBoolean();
    /**
     * Set when the download prompt message is posted; from then on checkUpdate goes straight to
     * the upgrade check.
     */
    private final AtomicBoolean downloadPrompted = new AtomicBoolean();

    /**
     * Passed to HostConstants.getNeedDownFw on every tick; only the size of the returned
     * collection is read here.
     */
    private final Map<String, String> pendingFirmware = new HashMap<>();

    private final PeriodicTask updateDetector;

    /**
     * Bound to the main looper, so the dialogs are built and shown on the UI thread whichever
     * thread the polling task posts from.
     */
    private final Handler handler;
    /**
     * Holds the last dialog created by either show method; checkUpdate reads isShowing on it so a
     * second prompt is not stacked on an open one.
     */
    private Dialog dialog;

    /** Volatile so the polling task sees pause/resume promptly. */
    private volatile boolean updateCheckPaused;

    /**
     * The activity is held only through the weak reference in UpdateMessageHandler, so a message
     * still queued after the activity is gone is dropped instead of showing a dialog.
     */
    public FirmwareUpdateChecker(Activity activity) {
        this.handler = new Handler(Looper.getMainLooper(),
                new UpdateMessageHandler(activity));
        // The first check runs after the delay, then it repeats at the interval, both as
        // PeriodicTask reads them. The task runs only while setConnectState has started it.
        this.updateDetector = PeriodicTask.builder()
                .setInitialDelay(1.0)
                .setPeriod(2.0)
                .setHandlerTask(null, new Runnable() {
                    @Override
                    public void run() {
                        checkUpdate();
                    }
                })
                .build();
    }

    // --- Polling task ----------------------------------------------------

    private void checkUpdate() {
        // Checked first, so a paused checker makes no hub queries at all.
        if (updateCheckPaused) return;

        // Read here but used only by the upgrade branch below.
        boolean relayUp = DroneHub.getInstance().getConnectState().isConnectRelay();
        AutoFcHeart heart = DroneHub.getInstance().getAircraft().ensureHomeInfo();
        // A null heartbeat does not block the check; only a heartbeat that reports the flying
        // phase does.
        if (heart != null && heart.isFlightPhaseFlying()) return;

        // An open prompt only skips this tick. The once-only flags are untouched, so a later tick
        // retries.
        if (dialog != null && dialog.isShowing()) return;

        // A pending firmware download is prompted first, and only once.
        if (!downloadPrompted.get()) {
            // A download is pending only when the needed-firmware collection is non-empty and the
            // download service is in UnStart or StopDown. Any other DownState yields no prompt and
            // leaves the flag clear, so a later tick can still prompt.
            boolean hasPending = HostConstants.getNeedDownFw(pendingFirmware).size() > 0
                    && (DownFwService.getState().equals(DownFwService.DownState.UnStart)
                    || DownFwService.getState().equals(DownFwService.DownState.StopDown));
            if (hasPending) {
                downloadPrompted.set(true);
                Message msg = handler.obtainMessage();
                msg.what = MSG_DRONE_FIRMWARE_PENDING;
                msg.sendToTarget();
                // Returning here defers the upgrade check to a later tick, so both prompts are
                // never posted in the same tick.
                return;
            }
        }

        // Without the relay link this branch is skipped and relayChecked stays false, so the check
        // is tried again once the link is up.
        if (!relayChecked.get() && relayUp) {
            relayChecked.set(true);
            List<UpfirewareDto> upgrades = FirmwareUpgradeHelper.getUpgradeCandidates();
            if (upgrades.size() == 0) return;

            // 1 if any entry has force sign "2", else 0.
            int isForce = 0;
            // The match ignores case; e.g. force signs "1", "2", "1" give isForce 1, and the loop
            // stops at the second entry.
            for (UpfirewareDto item : upgrades) {
                if ("2".equalsIgnoreCase(item.getForceSign())) {
                    isForce = 1;
                    break;
                }
            }

            Message msg = handler.obtainMessage();
            msg.what = MSG_RELAY_FIRMWARE_UPDATE;
            msg.arg1 = isForce;
            msg.sendToTarget();
        }
    }

    // --- Dialogs ---------------------------------------------------------

    private static void launchMainActivity(Activity activity) {
        // Global flag set before the main screen is started; the calling activity is then
        // finished, which removes it from the back stack.
        AppConfig.autoUpdate = true;
        // The result of Router.navigate is cast to Intent, so any other return type would throw
        // ClassCastException here.
        activity.startActivity((Intent) Router.navigate(activity, "activity://app.main"));
        activity.finish();
    }

    /** Consumes every key event, so the back key cannot close the dialog. */
    private static boolean ignoreBackKey(DialogInterface dialogInterface,
                                         int keyCode, KeyEvent keyEvent) {
        return true;
    }

    private void showDownloadDialog(final Activity activity) {
        // The lambda passed as the listener runs launchMainActivity with the same activity.
        dialog = new DoubleButtonDialog(activity,
                activity.getString(R.string.x8m_main_download_dialog_title),
                activity.getString(R.string.x8m_main_download_dialog_hint),
                activity.getString(R.string.cancel),
                activity.getString(R.string.ensure),
                () -> launchMainActivity(activity));
        dialog.show();
    }

    private void showFirmwareUpdateDialog(final Activity activity, int isForce) {
        // isForce 1 builds a dialog that cannot be left by an outside tap or by any key. Any other
        // value builds the optional layout.
        if (isForce == 1) {
            dialog = new DoubleButtonDialog(activity,
                    activity.getString(R.string.x8_update_fw_title),
                    activity.getString(R.string.x8_update_tip),
                    activity.getString(R.string.fimi_sdk_update_now),
                    activity.getString(R.string.fimi_sdk_update_return),
                    new DoubleButtonDialog.ButtonClickListener() {
                        @Override
                        public void onLeftClick() {
                            // Force update: drive the user into the updater UI, pausing prompts
                            // as the optional path does.
                            updateCheckPaused = true;
                            Intent intent = new Intent(activity, X8UpdateDetailActivity.class);
                            activity.startActivity(intent);
                        }

                        @Override
                        public void onRightClick() {
                            // Declining a forced update finishes the activity.
                            activity.finish();
                        }
                    });
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) ->
                    ignoreBackKey(dialogInterface, keyCode, keyEvent));
        } else {
            // Optional layout: the left callback is empty, and the right one pauses further checks
            // and opens X8UpdateDetailActivity. In the forced layout the update action sits on the
            // left button instead.
            dialog = new DoubleButtonDialog(activity,
                    activity.getString(R.string.x8_update_fw_title),
                    activity.getString(R.string.x8_update_tip),
                    activity.getString(R.string.fimi_sdk_update_ignore),
                    activity.getString(R.string.fimi_sdk_update_now),
                    new DoubleButtonDialog.ButtonClickListener() {
                        @Override
                        public void onLeftClick() {
                        }

                        @Override
                        public void onRightClick() {
                            updateCheckPaused = true;
                            Intent intent = new Intent(activity, X8UpdateDetailActivity.class);
                            activity.startActivity(intent);
                        }
                    });
            dialog.setCanceledOnTouchOutside(false);
        }
        // The dialog field is assigned even when the activity is finishing; it is then never
        // shown, so checkUpdate sees isShowing false on it.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    // --- Message handler (private inner) --------------------------------

    private final class UpdateMessageHandler implements Handler.Callback {

        /**
         * Weak, so a pending message does not keep a destroyed activity reachable.
         */
        WeakReference<Activity> activityRef;

        UpdateMessageHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean handleMessage(Message msg) {
            Activity activity = activityRef.get();
            // Returning true marks the message handled without showing anything when the activity
            // is gone or finishing.
            if (activity == null || activity.isFinishing()) {
                return true;
            }
            switch (msg.what) {
                case MSG_DRONE_FIRMWARE_PENDING:
                    showDownloadDialog(activity);
                    // Returning false lets the Handler go on to its own handleMessage, which is
                    // empty for the plain Handler built here.
                    return false;
                case MSG_RELAY_FIRMWARE_UPDATE:
                    showFirmwareUpdateDialog(activity, msg.arg1);
                    return false;
                default:
                    return false;
            }
        }
    }

    // --- Public lifecycle hooks -----------------------------------------

    public void release() {
        // Stops polling first, then removes every queued message, so no dialog appears after
        // release.
        updateDetector.stop();
        handler.removeCallbacksAndMessages(null);
    }

    public void setConnectState(ConectState connectState) {
        // Relay up starts polling and relay down stops it. The pause flag is not touched, so a
        // paused checker stays paused across reconnects.
        if (connectState.isConnectRelay()) {
            updateDetector.start();
        } else {
            updateDetector.stop();
        }
    }

    public void resume() {
        updateCheckPaused = false;
    }

    public void stop() {
        // Pauses instead of stopping the task; ticks keep running and return at once until resume
        // clears the flag.
        updateCheckPaused = true;
    }

    public void onConnected() {
        // Sets mode 0 on the ServiceFacade singleton and leaves the polling task alone.
        ServiceFacade.getInstance().setMode(0);
    }
}
