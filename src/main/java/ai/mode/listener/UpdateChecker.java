/*
 * Checks for firmware updates about once per period while a drone or relay is connected and posts
 * at most one update prompt per check to the main thread. onConnectState starts and stops the
 * poller. checkUpdate returns early when checks are disabled, when the aircraft is flying or when
 * a dialog is showing. Otherwise it tries three prompts in a fixed order, each guarded by its own
 * one-shot AtomicBoolean: firmware download, remote-controller update when the relay is connected,
 * and drone update when the drone is connected. Confirming an update sets updateDismissed, which
 * stops further checks until enableUpdateCheck is called.
 */
package ai.mode.listener;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.ui.activity.update.DroneUpdatingActivity;
import com.briritor.app.x8p.ui.activity.update.RcUpdatingActivity;
import com.briritor.app.x8p.widget.CustomDoubleDialog;
import com.briritor.common.foundation.PeriodicTask;
import com.briritor.host.HostConstants;
import com.briritor.network.DownFwService;
import com.briritor.network.entity.UpfirewareDto;
import com.briritor.x8sdk.entity.ConectState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.ack.AutoFcHeart;
import app.control2.ServiceFacade;
import app.core.AppConfig;
import app.core2.DroneHub;
import update.ui.UpdatePromptDialog;
import firmware.check.FirmwareUpgradeHelper;
import router.Router;

public class UpdateChecker {

    /**
     * Each flag is set to true when its prompt path is entered and never cleared here, so each
     * prompt appears at most once per instance.
     */
    private final AtomicBoolean downloadChecked = new AtomicBoolean();
    private final AtomicBoolean relayChecked = new AtomicBoolean();
    private final AtomicBoolean droneChecked = new AtomicBoolean();

    private final Handler handler;
    private Dialog dialog;
    /**
     * Written by the dialog buttons and the public toggles, and read on every poll.
     */
    private volatile boolean updateDismissed;
    private final Map<String, String> firmwareVersions = new HashMap<>();
    private final PeriodicTask poller;

    public UpdateChecker(Activity activity) {
        // Using the main looper means the dialogs are built on the UI thread, whichever thread
        // sends the message.
        handler = new Handler(Looper.getMainLooper(), new UpdateMessageCallback(activity));
        poller = PeriodicTask.builder()
                .setInitialDelay(1.0)
                .setPeriod(1.0)
                .setHandlerTask(null, new Runnable() {
                    public void run() {
                        checkUpdate();
                    }
                })
                .build();
    }

    public void checkUpdate() {
        if (updateDismissed) {
            return;
        }

        boolean isConnectDrone = DroneHub.getInstance().getConnectState().isConnectDrone();
        boolean isConnectRelay = DroneHub.getInstance().getConnectState().isConnectRelay();
        AutoFcHeart heart = DroneHub.getInstance().getAircraft().getFcHeart();
        // No prompt appears while the flight controller reports the flying phase.
        if (heart != null && heart.isFlightPhaseFlying()) {
            return;
        }

        // Only one dialog shows at a time. The next prompt waits for a tick after the current
        // dialog is gone.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        // The download prompt needs firmware to download, not yet started or stopped.
        // droneChecked guards this prompt.
        if (!droneChecked.get()
                && HostConstants.getNeedDownFw(firmwareVersions).size() > 0 && (DownFwService.getState().equals(DownFwService.DownState.UnStart)
                || DownFwService.getState().equals(DownFwService.DownState.StopDown))) {
            // The flag is set before the message is posted, so later ticks cannot post it again.
            droneChecked.set(true);
            Message msg = handler.obtainMessage();
            msg.what = MSG_DRONE_DOWNLOAD;
            msg.sendToTarget();
            // Each return ends the tick, so one tick sends at most one message.
            return;
        }

        if (!downloadChecked.get() && isConnectRelay) {
            // Set before the firmware list is checked, so an empty result also ends this check for
            // good.
            downloadChecked.set(true);
            boolean isNeedForceUpgrade = false;
            List<UpfirewareDto> availableRcFirmware = new ArrayList<>();
            List<UpfirewareDto> downloadableFirmware = FirmwareUpgradeHelper.getDownloadableFirmware();
            for (UpfirewareDto dto : downloadableFirmware) {
                // && binds tighter than ||, so this matches the four (type, model) pairs (1,6),
                // (1,8), (11,10) and (11,13).
                if (dto.getType() == 1 && dto.getModel() == 6 || dto.getType() == 1 && dto.getModel() == 8 || dto.getType() == 11 && dto.getModel() == 10 || dto.getType() == 11 && dto.getModel() == 13) {
                    availableRcFirmware.add(dto);
                    // A force sign of "2" marks the update as forced. One forced entry makes the
                    // whole prompt forced.
                    if ("2".equalsIgnoreCase(dto.getForceSign())) isNeedForceUpgrade = true;
                }
            }
            if (availableRcFirmware.size() == 0) return;

            Message msg = handler.obtainMessage();
            msg.what = MSG_DOWNLOAD;
            // arg1 carries the forced flag to the dialog: 1 means forced.
            msg.arg1 = isNeedForceUpgrade ? 1 : 0;
            msg.sendToTarget();
            return;
        }

        if (!relayChecked.get() && isConnectDrone) {
            relayChecked.set(true);
            List<UpfirewareDto> droneFirmwareList = FirmwareUpgradeHelper.getUpgradeCandidates();
            boolean isForceUpgrade = false;
            if (droneFirmwareList.size() == 0) return;
            for (UpfirewareDto dto : droneFirmwareList) {
                // The first forced entry is enough, so the loop stops there.
                if ("2".equalsIgnoreCase(dto.getForceSign())) {
                    isForceUpgrade = true;
                    break;
                }
            }

            Message msg = handler.obtainMessage();
            msg.what = MSG_RELAY_UPDATE;
            msg.arg1 = isForceUpgrade ? 1 : 0;
            msg.sendToTarget();
        }
    }

    public void stop() {
        poller.stop();
        // Removing queued messages prevents a dialog from appearing after stop.
        handler.removeCallbacksAndMessages(null);
    }

    public void onConnectState(ConectState state) {
        boolean isConnectDrone = state.isConnectDrone();
        boolean isConnectRelay = state.isConnectRelay();
        // Polling runs only while at least one link is connected.
        if (isConnectDrone || isConnectRelay) {
            poller.start();
        } else {
            poller.stop();
        }
    }


    public void enableUpdateCheck(){
        this.updateDismissed = false;
    }

    public void disableUpdateCheck(){
        this.updateDismissed = true;
    }

    public void cancelDownload() {
        ServiceFacade.getInstance().setMode(0);
    }

    private static void gotoMain(final Activity activity) {
        // Sets the auto-update flag before opening the main activity and finishing the current
        // one.
        AppConfig.autoUpdate = true;
        activity.startActivity((Intent) Router.navigate(activity, "activity://app.main"));
        activity.finish();
    }

    /**
     * Consumes every key, including Back, so keys cannot dismiss a forced dialog.
     */
    private static boolean consumeKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;
    }

    /**
     * For a forced update (1), cancelling finishes the activity. Confirming opens
     * DroneUpdatingActivity and disables further checks.
     */
    public void showDroneUpdateDialog(Activity activity, int isNeedForceUpgrade) {
        dialog = new UpdatePromptDialog(activity, isNeedForceUpgrade == 1, new UpdatePromptDialog.UpdateListener() {
            @Override
            public void onConfirm() {
                updateDismissed = true;
                Intent intent = new Intent(activity, DroneUpdatingActivity.class);
                activity.startActivity(intent);
            }

            @Override
            public void onCancel() {
                if (isNeedForceUpgrade == 1) activity.finish();
            }
        });
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * The confirm action goes through gotoMain. This dialog has no isFinishing check of its own;
     * the message callback checks before calling it.
     */
    private void showDownloadDialog(Activity activity) {
        dialog = new CustomDoubleDialog(activity,
                activity.getString(R.string.x8m_main_download_dialog_title),
                activity.getString(R.string.x8m_main_download_dialog_hint),
                activity.getString(R.string.cancel),
                activity.getString(R.string.ensure), () -> gotoMain(activity));
        dialog.show();
    }

    private void showRcUpdateDialog(final Activity activity, int isNeedForceUpgrade) {
        // The two variants swap the buttons. Forced: left updates and right finishes the activity,
        // and touching outside or pressing keys cannot dismiss it. Optional: left ignores and
        // right updates.
        if (isNeedForceUpgrade == 1) {
            dialog = new CustomDoubleDialog(activity, activity.getString(R.string.x8s21_rc_update_title), activity.getString(R.string.x8_update_tip),
                    activity.getString(R.string.fimi_sdk_update_now), activity.getString(R.string.fimi_sdk_update_return), new CustomDoubleDialog.ButtonClickListener() {
                @Override
                public void onLeftClick() {
                    updateDismissed = true;
                    Intent intent = new Intent(activity, RcUpdatingActivity.class);
                    activity.startActivity(intent);
                }

                @Override
                public void onRightClick() {
                    activity.finish();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener((dialog, keyCode, event) -> consumeKey(dialog, keyCode, event));
        } else {
            dialog = new CustomDoubleDialog(activity, activity.getString(R.string.x8s21_rc_update_title), activity.getString(R.string.x8_update_tip),
                    activity.getString(R.string.fimi_sdk_update_ignore), activity.getString(R.string.fimi_sdk_update_now), new CustomDoubleDialog.ButtonClickListener() {
                @Override
                public void onLeftClick() {
                }

                @Override
                public void onRightClick() {
                    updateDismissed = true;
                    Intent intent = new Intent(activity, RcUpdatingActivity.class);
                    activity.startActivity(intent);
                }
            });
            dialog.setCanceledOnTouchOutside(false);

        }
        if (!activity.isFinishing()) dialog.show();
    }


    /**
     * MSG_DOWNLOAD shows the remote-controller dialog, MSG_RELAY_UPDATE the drone update dialog
     * and MSG_DRONE_DOWNLOAD the download dialog.
     */
    private static final int MSG_DOWNLOAD = 200;
    private static final int MSG_RELAY_UPDATE = 300;
    private static final int MSG_DRONE_DOWNLOAD = 100;

    private final class UpdateMessageCallback implements Handler.Callback {
        /**
         * A weak reference keeps pending messages from holding the activity alive.
         */
        WeakReference<Activity> activityRef;

        UpdateMessageCallback(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }


        @Override
        public boolean handleMessage(Message msg) {
            Activity activity = activityRef.get();
            // Messages that arrive after the activity is gone or finishing are dropped and marked
            // handled.
            if (activity == null || activity.isFinishing()) {
                return true;
            }
            switch (msg.what) {
                case MSG_RELAY_UPDATE: // 升级飞机
                    showDroneUpdateDialog(activity, msg.arg1);
                    break;
                case MSG_DRONE_DOWNLOAD: // 固件下载
                    showDownloadDialog(activity);
                    break;
                case MSG_DOWNLOAD: // 升级遥控器
                    showRcUpdateDialog(activity, msg.arg1);
                    break;
            }
            // Returning false lets Handler.handleMessage run as well, which does nothing for a
            // plain Handler.
            return false;
        }
    }
}
