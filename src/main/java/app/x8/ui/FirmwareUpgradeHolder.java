/*
 * Shows a panel with a two-column grid of firmware versions, one per aircraft and
 * remote-controller module, and an upgrade button that is enabled only when some module has
 * matching firmware. While the panel is started, a periodic task rebuilds the version list from
 * the shared StateCache and, on X8P, asks for the remote ID version until one is cached. It stops
 * itself once the panel's view has no parent. Each rebuild is posted to the view as an
 * UpdateResultTask, which stores the two availability flags that the upgrade button later passes
 * to the callback.
 */
package app.x8.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8p.R;
import com.briritor.common.foundation.PeriodicTask;
import com.briritor.network.entity.UpfirewareDto;
import com.briritor.widget.impl.NoDoubleClickListener;

import app.ack.AckVersion;
import app.ack.CameraStateAdvAck;
import app.adapter.FirmwareUpgradeAdapter;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.callbacks.DualBooleanCallback;
import app.callbacks.ViewGroupPanel;
import app.command.CommandBase;
import app.control2.ControlSender;
import app.core.AppConfig;
import app.core2.DroneHub;
import app.core2.StateCache;
import app.util2.AppLog;
import firmware.check.FirmwareUpgradeHelper;
import x8.display.ItemLabel;

import java.util.ArrayList;
import java.util.List;

public class FirmwareUpgradeHolder extends ViewGroupPanel implements View.OnClickListener {

    private TextView upgradeButton;
    private FirmwareUpgradeAdapter versionAdapter;
    private DualBooleanCallback callback;
    /**
     * Set only by UpdateResultTask.run and read by the upgrade button's click handler. Both stay
     * false until the first rebuild has been posted and run.
     */
    private boolean fcUpdateAvailable;
    private boolean rcUpdateAvailable;
    private boolean enabled;
    /**
     * Drives the periodic rebuild. onDestroy starts it, onHide stops it, and the task also stops
     * itself when groupView is detached.
     */
    private final PeriodicTask refreshHelper;

    public FirmwareUpgradeHolder(View view) {
        super(view);
        ImageView returnButton;
        // With attachToRoot set to true, inflate returns the root it was given. So groupView is
        // the passed-in view with the layout added as a child, not the inflated layout itself.
        groupView = LayoutInflater.from(view.getContext()).inflate(R.layout.x8s21_main_general_item_firmware_upgrade, (ViewGroup) view, true);
        returnButton = groupView.findViewById(R.id.btn_return);
        upgradeButton = groupView.findViewById(R.id.tv_firmware_upgrade);
        RecyclerView versionList = (RecyclerView) groupView.findViewById(R.id.recycler_version_list);
        versionList.setLayoutManager(new GridLayoutManager(view.getContext(), 2));
        versionAdapter = new FirmwareUpgradeAdapter();
        versionList.setAdapter(versionAdapter);
        returnButton.setOnClickListener(this);
        // Hands the caller the flags from the last applied rebuild. The remote-controller flag
        // comes first, then the flag covering every other module.
        upgradeButton.setOnClickListener(new NoDoubleClickListener(800) {
            @Override
            protected void onNoDoubleClick(View v) {
                if (callback != null) {
                    callback.onStateChanged(rcUpdateAvailable, fcUpdateAvailable);
                }
            }
        });
        refreshHelper = PeriodicTask.builder().setPeriod(1.0).setHandlerTask(null, new Runnable() {
            @Override
            public void run() {
                // A detached view means the panel is gone, so the task cancels itself instead of
                // reading state and sending version requests for nothing.
                if (groupView.getParent() == null) {
                    FirmwareUpgradeHolder.this.refreshHelper.stop();
                } else {
                    refreshVersionsIfReady();
                    requestRemoteIdVersion();
                }
            }
        }).build();
    }

    /**
     * Sends a request only while the cache holds no remote ID version and the current model is
     * X8P. A successful reply stores the version, so later ticks skip the request and
     * buildVersionList can show and match it. A failed reply only logs and leaves the cache empty,
     * so the next tick tries again.
     */
    private void requestRemoteIdVersion() {
        StateCache stateCache = DroneHub.getInstance().getStateCache();
        AckVersion remoteIdState = stateCache.getRemoteIdVersion();
        if (remoteIdState == null) {
            if (AppConfig.currentModel == AppConfig.AircraftModel.X8P){
                ControlSender.getInstance().requestVersion((byte) CommandBase.ModuleId.MODULE_FC.ordinal(), (byte) 16, new ResultCallback<AckVersion>() {
                    @Override
                    public void onResult(CmdResult commandResult, AckVersion ackVersion) {
                        if (commandResult.isSuccess()) {
                            DroneHub.getInstance().getStateCache().setRemoteIdVersion(ackVersion);
                        }
                        AppLog.info("getVersion", "get X8P REMOTEID version " + commandResult.success);
                    }
                });
            }
        }
    }

    /**
     * Reads every cached module version, wraps each in a label, and enables the labels whose
     * module has matching firmware. It then posts the labels and flags to the UI via
     * UpdateResultTask. Versions still missing from the cache yield labels with a null item that
     * can never be enabled.
     */
    private void buildVersionList() {
        List<ItemLabel> labels = new ArrayList<>();
        boolean rcUpdate = false;
        boolean isUpdate = false;
        StateCache stateCache = DroneHub.getInstance().getStateCache();
        AckVersion fcState = stateCache.getFcVersion();
        AckVersion rc = stateCache.getRcVersion();
        AckVersion rcRelay = stateCache.getRelayVersion();
        AckVersion esc = stateCache.getEscVersion();
        AckVersion battery = stateCache.getBatteryVersion();
        AckVersion noFlyZoneEffect = stateCache.getNfzVersion();
        AckVersion camera = stateCache.getCameraVersion();
        AckVersion ultrasonic = stateCache.getUltrasonicVersion();
        AckVersion remoteIdState = stateCache.getRemoteIdVersion();
        ItemLabel fcItemLabel = new ItemLabel(groupView.getContext(), groupView.getContext().getString(R.string.x8_fw_fc_name), stateCache.getFcVersion());
        ItemLabel cameraItemLabel = new ItemLabel(groupView.getContext(), groupView.getContext().getString(R.string.x8_fw_camera_name), stateCache.getCameraVersion());
        ItemLabel standardBatteryLabel = new ItemLabel(groupView.getContext(), groupView.getContext().getString(R.string.x8_fw_battery_name), stateCache.getBatteryVersion());
        ItemLabel rcLabel = new ItemLabel(groupView.getContext(), groupView.getContext().getString(R.string.x8_fw_rc_name), stateCache.getRcVersion());
        ItemLabel rclLabel = new ItemLabel(groupView.getContext(), groupView.getContext().getString(R.string.x8_fw_rc_rl_name), stateCache.getRelayVersion());
        ItemLabel escItemLabel = new ItemLabel(groupView.getContext(), groupView.getContext().getString(R.string.x8_fw_esc_name), stateCache.getEscVersion());
        ItemLabel noFlyZoneLabel = new ItemLabel(groupView.getContext(), groupView.getContext().getString(R.string.x8_fw_noflyzone_name), stateCache.getNfzVersion());
        ItemLabel ulObLabel = new ItemLabel(groupView.getContext(), groupView.getContext().getString(R.string.x8_fw_ultrasonic_name), stateCache.getUltrasonicVersion());
        ItemLabel remoteIdLabel = new ItemLabel(groupView.getContext(), groupView.getContext().getString(R.string.x8_remote_id), stateCache.getRemoteIdVersion());
        // The else-if chain enables at most one label per candidate: the first module in the order
        // FC, camera, battery, ESC, no-fly zone, ultrasonic, remote ID whose model and type both
        // equal the candidate's. For example, a candidate whose model and type equal only the
        // battery's enables just the battery label and sets isUpdate.
        for (UpfirewareDto upfirewareDto : FirmwareUpgradeHelper.getUpgradeCandidates()) {
            if (fcState != null && upfirewareDto.getModel() == fcState.getModel() && upfirewareDto.getType() == fcState.getType()) {
                isUpdate = true;
                fcItemLabel.setEnabled(true);
            } else if (camera != null && upfirewareDto.getModel() == camera.getModel() && upfirewareDto.getType() == camera.getType()) {
                isUpdate = true;
                cameraItemLabel.setEnabled(true);
            } else if (battery != null && upfirewareDto.getModel() == battery.getModel() && upfirewareDto.getType() == battery.getType()) {
                isUpdate = true;
                standardBatteryLabel.setEnabled(true);
            } else if (esc != null && upfirewareDto.getModel() == esc.getModel() && upfirewareDto.getType() == esc.getType()) {
                isUpdate = true;
                escItemLabel.setEnabled(true);
            } else if (noFlyZoneEffect != null && upfirewareDto.getModel() == noFlyZoneEffect.getModel() && upfirewareDto.getType() == noFlyZoneEffect.getType()) {
                isUpdate = true;
                noFlyZoneLabel.setEnabled(true);
            } else if (ultrasonic != null && stateCache.getUltrasonicVersion() != null && upfirewareDto.getModel() == stateCache.getUltrasonicVersion().getModel() && upfirewareDto.getType() == stateCache.getUltrasonicVersion().getType()) {
                isUpdate = true;
                ulObLabel.setEnabled(true);
            } else if (remoteIdState != null && stateCache.getRemoteIdVersion() != null && upfirewareDto.getModel() == stateCache.getRemoteIdVersion().getModel() && upfirewareDto.getType() == stateCache.getRemoteIdVersion().getType()) {
                isUpdate = true;
                remoteIdLabel.setEnabled(true);
            }
        }
        // The two remote-controller modules are matched against the downloadable list rather than
        // the upgrade candidates, and they set rcUpdate instead of isUpdate.
        for (UpfirewareDto upfirewareDto : FirmwareUpgradeHelper.getDownloadableFirmware()) {
            if (rc != null && upfirewareDto.getModel() == rc.getModel() && upfirewareDto.getType() == rc.getType()) {
                rcLabel.setEnabled(true);
                rcUpdate = true;
            } else if (rcRelay != null && upfirewareDto.getModel() == rcRelay.getModel() && upfirewareDto.getType() == rcRelay.getType()) {
                rclLabel.setEnabled(true);
                rcUpdate = true;
            }
        }
        // Insertion order is display order in the two-column grid. FC and camera fill the first
        // row, battery and RC the second, and so on, with ultrasonic, when present, placed last.
        labels.add(fcItemLabel);
        labels.add(cameraItemLabel);
        labels.add(standardBatteryLabel);
        labels.add(rcLabel);
        labels.add(rclLabel);
        labels.add(escItemLabel);
        labels.add(noFlyZoneLabel);
        labels.add(remoteIdLabel);
        // The ultrasonic label is added only when the camera state exists, reports the accessory
        // mounted, and the label's version has non-empty details.
        CameraStateAdvAck cameraStatus = DroneHub.getInstance().getLinkManager().getCameraStateAdv();
        AckVersion ultrasonicVersion = ulObLabel.getItem();
        if (cameraStatus != null) {
            if (cameraStatus.isAccessoryMounted()) {
                if (ultrasonicVersion != null && !ultrasonicVersion.getVersionDetails().equals("")) {
                    labels.add(ulObLabel);
                }
            }
        }

        // The adapter is needed by the posted task, so without it nothing is posted and the button
        // and list keep their previous state.
        if (versionAdapter == null) {
            return;
        }
        boolean anyUpdate = false;
        if (isUpdate || rcUpdate) {
            anyUpdate = true;
        }
        // View.post runs the task on the UI thread, so the flags, the button state and the adapter
        // are all updated there together. For example, a single camera match gives rcUpdate false
        // and isUpdate true, so anyUpdate is true and the button becomes enabled.
        groupView.post(new UpdateResultTask(rcUpdate, isUpdate, anyUpdate, labels));
    }

    @Override
    public void initViews() {

    }

    /**
     * Hiding also stops the periodic task, so no version requests are sent while the panel is
     * gone.
     */
    @Override
    public void onHide() {
        super.onHide();
        groupView.setVisibility(View.GONE);
        refreshHelper.stop();
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        if (enabled != connected) {
            enabled = connected;
        }
    }

    /**
     * Makes the panel visible and starts the periodic rebuild. If groupView has no parent by then,
     * the first tick stops the task again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        groupView.setVisibility(View.VISIBLE);
        refreshHelper.start();
    }

    @Override
    public void onClick(View v) {
        // The return button hides this panel first, then notifies the callback through onStart.
        if (R.id.btn_return == v.getId()) {
            onHide();
            if (callback != null) {
                callback.onStart();
            }
        }
    }

    /**
     * A disabled button is drawn at 0.6 alpha rather than hidden, so it stays visible but greyed
     * out.
     */
    private void setUpgradeEnabled(boolean enabled) {
        if (enabled) {
            upgradeButton.setAlpha(1f);
            upgradeButton.setEnabled(true);
        } else {
            upgradeButton.setAlpha(0.6f);
            upgradeButton.setEnabled(false);
        }
    }

    private void refreshVersionsIfReady() {
        if (groupView == null || versionAdapter == null) {
            return;
        }
        buildVersionList();
    }

    /**
     * Snapshot of one rebuild, applied later on the UI thread. fcUpdate receives isUpdate, so it
     * is true when any module other than the two remote-controller ones has matching firmware.
     */
    class UpdateResultTask implements Runnable {
        boolean rcUpdate;
        boolean fcUpdate;
        boolean anyUpdate;
        List<ItemLabel> versions;

        public UpdateResultTask(boolean rcUpdate, boolean fcUpdate, boolean anyUpdate, List<ItemLabel> versions) {
            this.rcUpdate = rcUpdate;
            this.fcUpdate = fcUpdate;
            this.anyUpdate = anyUpdate;
            this.versions = versions;
        }

        @Override
        public void run() {
            rcUpdateAvailable = rcUpdate;
            fcUpdateAvailable = fcUpdate;
            setUpgradeEnabled(anyUpdate);
            versionAdapter.setVersions(versions);
        }
    }

    public void setCallback(DualBooleanCallback callback) {
        this.callback = callback;
    }


    @Override
    public void bindView(View view) {

    }
}
