/*
 * Shows a two-column grid of the aircraft's component firmware versions and an upgrade button that
 * is enabled only when a pending upgrade matches one of them. The constructor inflates the layout
 * and builds a poller. onResume starts the poller and onStop stops it, and the poller also stops
 * itself once the root has no parent. Each tick reads the versions from the shared DroneHub state
 * cache and compares them with the upgrade candidates. It then posts one task that updates the
 * button and the adapter together, while back and upgrade taps go to the ToggleCallback given to
 * setListener.
 */
package app.x8d.panel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8d.R;
import com.briritor.common.foundation.PeriodicTask;
import com.briritor.network.entity.UpfirewareDto;
import com.briritor.widget.impl.NoDoubleClickListener;

import app.ack.AckVersion;
import app.core2.DroneHub;
import app.core2.StateCache;
import app.ui.adapter.FirmwareVersionAdapter;
import app.ui.panel.ToggleCallback;
import app.ui.panel.ToggleablePanel;
import x8.model.MediaLabel;
import firmware.check.FirmwareUpgradeHelper;

import java.util.ArrayList;
import java.util.List;

public class FirmwareUpgradeHolder extends ToggleablePanel implements View.OnClickListener {
    private final TextView upgradeButton;
    private final FirmwareVersionAdapter adapter;
    private final PeriodicTask poller;
    private ToggleCallback listener;
    /**
     * Last value passed to onRelayChanged; it starts false, so a first call with false returns
     * early and changes nothing.
     */
    private boolean wasConnected;

    public FirmwareUpgradeHolder(View root) {
        super(root);
        // With attachToRoot true, inflate returns root itself, so contentGroup is the root view;
        // visibility changes and the parent check in the poller act on that whole root.
        contentGroup = LayoutInflater.from(root.getContext())
                .inflate(R.layout.x8d_main_general_item_firmware_upgrade, (ViewGroup) root, true);
        ImageView backButton = contentGroup.findViewById(R.id.btn_return);
        upgradeButton = contentGroup.findViewById(R.id.tv_firmware_upgrade);
        RecyclerView recyclerView = contentGroup.findViewById(R.id.recycler_version_list);
        GridLayoutManager layoutManager = new GridLayoutManager(root.getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FirmwareVersionAdapter();
        recyclerView.setAdapter(adapter);

        backButton.setOnClickListener(this);
        // The upgrade request only goes to the listener; with no listener set the tap does
        // nothing, and updateUpgradeButton disables the button when no candidate matched.
        upgradeButton.setOnClickListener(new NoDoubleClickListener(800) {
            @Override
            protected void onNoDoubleClick(View v) {
                if (listener != null) {
                    listener.onUpgrade();
                }
            }
        });
        // Each tick first checks that the root is still attached to a parent; once it has been
        // removed, the task stops its own poller so it stops reading the cache for a view no
        // longer shown.
        poller = PeriodicTask.builder().setPeriod(1.0).setHandlerTask(null, new Runnable() {
            @Override
            public void run() {
                if (contentGroup.getParent() == null) {
                    poller.stop();
                    return;
                }
                refreshIfAttached();
            }
        }).build();
    }

    @Override
    public void initViews() {
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the root and stops polling, so no new FirmwareUpdateTask is queued after this,
        // though one already posted may still run.
        contentGroup.setVisibility(View.GONE);
        poller.stop();
    }

    /**
     * This only records the connection flag; it neither refreshes the list nor starts or stops
     * polling.
     */
    @Override
    public void onRelayChanged(boolean connected) {
        if (wasConnected == connected) return;
        wasConnected = connected;
    }

    @Override
    public void onResume() {
        super.onResume();
        contentGroup.setVisibility(View.VISIBLE);
        // Pairs with the stop in onStop and in the detach check; the list is first filled on a
        // poller tick, not here.
        poller.start();
    }

    /**
     * Refresh the entire version list: match the upgrade candidates against the reported versions.
     */
    private void refreshVersionList() {
        // Nothing is written to the cache here; labels and the flag are rebuilt from scratch on
        // every call, so only the cache carries state between ticks.
        boolean hasUpgrade = false;
        List<MediaLabel> items = new ArrayList<>();

        StateCache cache = DroneHub.getInstance().getStateCache();
        AckVersion fc = cache.getFcVersion();
        AckVersion rc = cache.getRcVersion();
        AckVersion vc = cache.getCvVersion();
        AckVersion rcRL = cache.getRelayVersion();
        AckVersion esc = cache.getEscVersion();
        AckVersion battery = cache.getBatteryVersion();
        AckVersion noflyzone = cache.getNfzVersion();
        AckVersion camera = cache.getCameraVersion();
        cache.getUltrasonicVersion();
        AckVersion remoteId = cache.getRemoteIdVersion();

        // Each label gets its name from a string resource and the cached version, which may be
        // null when that part has not reported one; all nine labels are built either way.
        MediaLabel fcVer = new MediaLabel(contentGroup.getContext(),
                contentGroup.getContext().getString(R.string.x8_fw_fc_name),
                cache.getFcVersion());
        MediaLabel camVer = new MediaLabel(contentGroup.getContext(),
                contentGroup.getContext().getString(R.string.x8_fw_camera_name),
                cache.getCameraVersion());
        MediaLabel batteryVer = new MediaLabel(contentGroup.getContext(),
                contentGroup.getContext().getString(R.string.x8_fw_battery_name),
                cache.getBatteryVersion());
        MediaLabel rcVer = new MediaLabel(contentGroup.getContext(),
                contentGroup.getContext().getString(R.string.x8_fw_rc_name),
                cache.getRcVersion());
        MediaLabel rcRLVer = new MediaLabel(contentGroup.getContext(),
                contentGroup.getContext().getString(R.string.x8_fw_rc_rl_name),
                cache.getRelayVersion());
        MediaLabel vcVer = new MediaLabel(contentGroup.getContext(),
                contentGroup.getContext().getString(R.string.x8_fw_vc_name),
                cache.getCvVersion());
        MediaLabel escVer = new MediaLabel(contentGroup.getContext(),
                contentGroup.getContext().getString(R.string.x8_fw_esc_name),
                cache.getEscVersion());
        MediaLabel noflyzoneVer = new MediaLabel(contentGroup.getContext(),
                contentGroup.getContext().getString(R.string.x8_fw_noflyzone_name),
                cache.getNfzVersion());
        MediaLabel remoteIdVer = new MediaLabel(contentGroup.getContext(),
                contentGroup.getContext().getString(R.string.x8_remote_id),
                cache.getRemoteIdVersion());

        // Each candidate is compared by model and type against the cached versions in this chain,
        // and the first match wins, so one candidate marks at most one label. The chain order (fc,
        // camera, battery, vc, esc, no-fly zone, remote ID, rc, relay) differs from display order:
        // if a candidate with model 5 and type 2 matched both the camera and the battery version,
        // only the camera label would be selected. Null versions are skipped, and any match sets
        // hasUpgrade.
        for (UpfirewareDto dto : FirmwareUpgradeHelper.getUpgradeCandidates()) {
            if (fc != null && dto.getModel() == fc.getModel() && dto.getType() == fc.getType()) {
                hasUpgrade = true;
                fcVer.setSelected(true);
            } else if (camera != null && dto.getModel() == camera.getModel() && dto.getType() == camera.getType()) {
                hasUpgrade = true;
                camVer.setSelected(true);
            } else if (battery != null && dto.getModel() == battery.getModel() && dto.getType() == battery.getType()) {
                hasUpgrade = true;
                batteryVer.setSelected(true);
            } else if (vc != null && dto.getModel() == vc.getModel() && dto.getType() == vc.getType()) {
                hasUpgrade = true;
                vcVer.setSelected(true);
            } else if (esc != null && dto.getModel() == esc.getModel() && dto.getType() == esc.getType()) {
                hasUpgrade = true;
                escVer.setSelected(true);
            } else if (noflyzone != null && dto.getModel() == noflyzone.getModel() && dto.getType() == noflyzone.getType()) {
                hasUpgrade = true;
                noflyzoneVer.setSelected(true);
            } else if (remoteId != null && cache.getRemoteIdVersion() != null && dto.getModel() == cache.getRemoteIdVersion().getModel() && dto.getType() == cache.getRemoteIdVersion().getType()) {
                hasUpgrade = true;
                remoteIdVer.setSelected(true);
            } else if (rc != null && dto.getModel() == rc.getModel() && dto.getType() == rc.getType()) {
                hasUpgrade = true;
                rcVer.setSelected(true);
            } else if (rcRL != null && dto.getModel() == rcRL.getModel() && dto.getType() == rcRL.getType()) {
                hasUpgrade = true;
                rcRLVer.setSelected(true);
            }
        }

        // This order fixes the grid layout: with two columns, fc and camera fill the first row and
        // the remote ID label sits alone in the fifth.
        items.add(fcVer);
        items.add(camVer);
        items.add(batteryVer);
        items.add(rcVer);
        items.add(rcRLVer);
        items.add(vcVer);
        items.add(escVer);
        items.add(noflyzoneVer);
        items.add(remoteIdVer);

        if (adapter == null) return;
        // The flag and list are handed over as one snapshot and posted to the view's message
        // queue, so the button and adapter are updated together on the thread that owns the views.
        contentGroup.post(new FirmwareUpdateTask(hasUpgrade, items));


    }

    public void setListener(ToggleCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Back stops polling and hides the panel before telling the listener, so the listener sees
        // the panel already closed.
        if (v.getId() == R.id.btn_return) {
            onStop();
            if (listener != null) {
                listener.onBack();
            }
        }
    }

    @Override
    public void bindView(View root) {
    }

    /**
     * Carries one tick's result; run sets the button state and then gives the new list to the
     * adapter.
     */
    class FirmwareUpdateTask implements Runnable {
        boolean enabled;
        List<MediaLabel> items;

        public FirmwareUpdateTask(boolean hasUpgrade, List<MediaLabel> items) {
            this.enabled = hasUpgrade;
            this.items = items;
        }

        @Override
        public void run() {
            updateUpgradeButton(enabled);
            adapter.setVersions(items);
        }
    }

    /**
     * Enabled at full opacity when at least one label matched; otherwise disabled and dimmed to
     * 0.6 alpha.
     */
    private void updateUpgradeButton(final boolean hasUpgrade) {
        if (hasUpgrade) {
            upgradeButton.setAlpha(1f);
            upgradeButton.setEnabled(true);
        } else {
            upgradeButton.setAlpha(0.6f);
            upgradeButton.setEnabled(false);
        }
    }

    private void refreshIfAttached() {
        if (contentGroup == null || adapter == null) return;
        refreshVersionList();
    }
}
