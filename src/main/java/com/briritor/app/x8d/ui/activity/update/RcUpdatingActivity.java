/*
 * Runs the remote-controller update screen. It lists the downloadable firmware and enables the
 * start button from relay connection, low-power and in-sky state. It shows the progress and final
 * result reported through RcUpgradePresenter's progress listener. updateFailed is set both on
 * failure and on reaching 100; after that the start button's enabled state is frozen and a click
 * returns to the main screen. DroneHub listeners are added in initViews and removed in onDestroy,
 * and with columnCount 5 UdpCommManager is started in initData and stopped in onDestroy.
 */
package com.briritor.app.x8d.ui.activity.update;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briritor.app.x8d.R;
import com.briritor.host.HostConstants;
import com.briritor.host.LocalFwEntity;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.network.entity.UpfirewareDto;
import com.briritor.widget.DownRoundProgress;
import com.briritor.x8sdk.entity.ConectState;

import java.util.List;

import app.ack.AckFlagState;
import cache.LocalFirmwareCache;
import app.codec.RcUpgradePresenter;
import app.comm.UdpCommManager;
import app.core.AppConfig;
import app.core.AppContextHolder;
import app.core2.DroneHub;
import app.listener2.ConnectionListener;
import app.listener2.TelemetryListener;
import app.ui.adapter.FirmwareDetailAdapter;
import app.util2.FontUtils;
import firmware.check.FirmwareUpgradeHelper;
import firmware.FirmwareInfo;
import router.Router;

/**
 * Rc升级页面
 * 已废弃的升级页面
 */
@Deprecated
public class RcUpdatingActivity extends BaseActivity {

    private ImageView backButton;
    private DownRoundProgress updateProgress;
    private ImageView resultImage;
    private TextView updatingText;
    private TextView failedHint;
    private TextView connectStateText;
    private TextView reasonText;
    private View statusLayout;
    private View optimizationDescLayout;
    private Button startUpdateButton;
    private List<UpfirewareDto> firmwareList;
    private ListView contentList;
    private FirmwareDetailAdapter firmwareAdapter;
    /**
     * Set on a status-3 failure and also when progress reaches 100. Once it is set,
     * setStartEnabled does nothing, start clicks leave the screen and onDestroy clears the state
     * cache's target info.
     */
    private boolean updateFailed;
    private AnimationDrawable connectAnimation;
    private ImageView rcConnectIcon;
    private int connectedColor;
    private int disconnectedColor;
    /**
     * Infos whose getUpdateResult values build the final text; loaded once in initData and read on
     * both failure and success.
     */
    private List<FirmwareInfo> localFirmwareList;
    private RcUpgradePresenter updateManager;
    /**
     * Last relay flag seen; it starts false, and only a change triggers a redraw.
     */
    private boolean rcConnected;
    private final ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void onConnectionState(ConectState state) {
            if (rcConnected == state.isConnectRelay()) return;
            rcConnected = state.isConnectRelay();
            // Start needs the relay connected and the aircraft on the ground; after updateFailed
            // this call has no effect.
            setStartEnabled(rcConnected && !DroneHub.getInstance().getAircraft().isInSky());
            if (!state.isConnectRelay()) {
                connectStateText.setTextColor(disconnectedColor);
                connectStateText.setText(R.string.x8s21_rc_not_connect);
                reasonText.setText("");
                // With columnCount 5, static gray and connected images replace the animation.
                if (AppContextHolder.columnCount == 5) {
                    rcConnectIcon.setImageResource(R.drawable.x8s21_rxd_rc_gray);
                } else {
                    rcConnectIcon.setImageDrawable(connectAnimation);
                    connectAnimation.start();
                }
            } else {
                connectStateText.setText(R.string.x8s21_rc_connected);
                connectStateText.setTextColor(connectedColor);
                if (AppContextHolder.columnCount == 5) {
                    rcConnectIcon.setImageResource(R.drawable.x8s21_rxd_rc_connected);
                } else {
                    connectAnimation.stop();
                    rcConnectIcon.setImageResource(R.drawable.x8s21_pic_rc_connected);
                }
            }
        }
    };
    /**
     * Registered with addMissionListener in initViews; each AckFlagState goes to
     * onPowerStateChanged.
     */
    private final TelemetryListener stateListener = this::onPowerStateChanged;

    private void onBackClick(View v) {
        AppConfig.simulateMode = false;
        Intent intent = (Intent) Router.navigate(this, "activity://app.main");
        finish();
    }

    private void onStartClick(View v) {
        // True after a failure or after progress 100, so the same button then behaves like the
        // back icon.
        if (updateFailed) {
            AppConfig.simulateMode = false;
            Intent intent = (Intent) Router.navigate(this, "activity://app.main");
            finish();
        } else {
            // Swaps the description for the status layout and turns simulate mode on; progress
            // then arrives through the listener set in setListeners.
            backButton.setVisibility(View.INVISIBLE);
            optimizationDescLayout.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            startUpdateButton.setVisibility(View.GONE);
            AppConfig.simulateMode = true;
        }
    }

    private void onUpdateSuccess() {
        // Clearing first means the saveLocalFirmware calls in showFirmwareResult leave only this
        // update's "0" entries recorded.
        HostConstants.clearLocalFwEntitys();
        LocalFirmwareCache.getInstance().version = -1;
        startUpdateButton.setText(R.string.x8_update_success);
        failedHint.setVisibility(View.INVISIBLE);
        updateProgress.setVisibility(View.GONE);
        resultImage.setVisibility(View.VISIBLE);
        showFirmwareResult(localFirmwareList);
    }

    private void onUpdateProgress(int progress, int status, FirmwareInfo info) {
        // Status 3 with no info is the failure signal; status 3 with an info falls through to the
        // progress path.
        if (status == 3 && info == null) {
            updateFailed = true;
            resultImage.setVisibility(View.VISIBLE);
            updateProgress.setVisibility(View.GONE);
            failedHint.setVisibility(View.VISIBLE);
            startUpdateButton.setText(R.string.x8_update_failed);
            showFirmwareResult(localFirmwareList);
            return;
        }

        // Below 100, info must be non-null because its name fills the x8_updating text.
        if (progress < 100) {
            updateProgress.setProgress(progress);
            updateProgress.setProgress(progress);
            String text = String.format(getString(R.string.x8_updating), info.getSysName());
            updatingText.setText(text);
            startUpdateButton.setVisibility(View.GONE);
        } else {
            // Reaching 100 sets updateFailed at once, so the start button is frozen and a click
            // leaves; the result screen follows 5000 ms later on failedHint's queue.
            updateFailed = true;
            failedHint.postDelayed(() -> onUpdateSuccess(), 5000);
        }
    }

    private void onPowerStateChanged(AckFlagState state) {
        // The checks run in priority order: the low-power flag, then aircraft in the sky, then the
        // normal state, which re-enables start only if the relay is connected.
        if (state.isFlagSet()) {
            connectStateText.setVisibility(View.GONE);
            reasonText.setText(R.string.x8s21_rc_low_power_hint);
            setStartEnabled(false);
        } else if (DroneHub.getInstance().getAircraft().isInSky()) {
            reasonText.setText(com.briritor.x8sdk.R.string.x8_update_err_insky);
            setStartEnabled(false);
        } else {
            reasonText.setText("");
            connectStateText.setVisibility(View.VISIBLE);
            setStartEnabled(rcConnected);
        }
    }

    private void setStartEnabled(boolean enabled) {
        // Ignored once updateFailed is set; showFirmwareResult enables the button directly
        // instead.
        if (!updateFailed) {
            startUpdateButton.setEnabled(enabled);
        }
    }

    /**
     * Uses the same split as the drone screen: "0" entries are named as successes and saved, "1"
     * entries become name_errorCode failures. Here, having no success at all also counts as
     * failed, so a null or empty list shows the error image with empty text.
     */
    private void showFirmwareResult(List<FirmwareInfo> list) {
        StringBuilder successText = new StringBuilder();
        StringBuilder failedText = new StringBuilder();

        if (list != null) {
            for (FirmwareInfo info : list) {
                if ("0".equalsIgnoreCase(info.getUpdateResult())) {
                    successText.append(info.getSysName()).append("、");
                    HostConstants.saveLocalFirmware(new LocalFwEntity(
                            info.getType(), info.getModel(), info.getLogicVersion(), ""));
                }
                if ("1".equalsIgnoreCase(info.getUpdateResult())) {
                    failedText.append(info.getSysName()).append("_")
                            .append(info.getErrorCode()).append("、");
                }
            }
        }

        boolean hasFailed = false;
        if (!TextUtils.isEmpty(successText.toString())) {
            successText.deleteCharAt(successText.length() - 1);
            successText.append(getString(R.string.x8_update_success1));
        } else {
            hasFailed = true;
        }

        if (!TextUtils.isEmpty(failedText.toString())) {
            failedText.deleteCharAt(failedText.length() - 1);
            failedText.append(getString(R.string.x8_update_failed));
        }

        StringBuilder result = new StringBuilder();
        if (!TextUtils.isEmpty(failedText.toString())) {
            result.append(failedText).append("\n");
            hasFailed = true;
        }
        if (!TextUtils.isEmpty(successText.toString())) {
            result.append(successText);
        }

        // Example: one "0" entry and no "1" entries shows the success image and hides the hint;
        // any "1" entry shows the error image, even alongside successes.
        if (hasFailed) {
            resultImage.setImageResource(R.drawable.x8s_update_error_4);
            failedHint.setVisibility(View.VISIBLE);
        } else {
            resultImage.setImageResource(R.drawable.x8_img_updating_success);
            failedHint.setVisibility(View.GONE);
        }

        updatingText.setText(result.toString());
        updateProgress.setProgress(100);
        // Enabled directly, bypassing setStartEnabled, so the button works as the exit button
        // after updateFailed.
        startUpdateButton.setEnabled(true);
        startUpdateButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        // Started only for columnCount 5, matching the stop in onDestroy.
        if (AppContextHolder.columnCount == 5) {
            UdpCommManager.getInstance().start();
        }
        // Loaded before initViews because the adapter there is built from firmwareList.
        localFirmwareList = FirmwareUpgradeHelper.getUpgradableInfos();
        updateManager = new RcUpgradePresenter();
        firmwareList = FirmwareUpgradeHelper.getDownloadableFirmware();
        connectedColor = Color.parseColor("#08D7EA");
        disconnectedColor = Color.parseColor("#999999");
        initViews();
    }

    @Override
    protected void setWindowFlags() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    void initViews() {
        backButton = findViewById(R.id.iv_return);
        updateProgress = findViewById(R.id.rpb_update_progress);
        updateProgress.enableDrawDigital(true);
        resultImage = findViewById(R.id.img_update_result);
        updatingText = findViewById(R.id.tv_updating);
        failedHint = findViewById(R.id.tv_failed_hint);
        startUpdateButton = findViewById(R.id.btn_start_update);
        contentList = findViewById(R.id.listview_update_content);
        firmwareAdapter = new FirmwareDetailAdapter(firmwareList, this);
        contentList.setAdapter(firmwareAdapter);
        rcConnectIcon = findViewById(R.id.iv_rc_connect);
        connectStateText = findViewById(R.id.tv_connect_state);
        reasonText = findViewById(R.id.tv_reason_desc);
        statusLayout = findViewById(R.id.rl_update_status);
        optimizationDescLayout = findViewById(R.id.optimization_desc_layout);
        FontUtils.applyFont(getAssets(), failedHint, updatingText);
        // Loaded for every columnCount because onDestroy stops it unconditionally.
        connectAnimation = (AnimationDrawable) getDrawable(R.drawable.x8s21_anim_rc_connect);
        if (AppContextHolder.columnCount == 5) {
            rcConnectIcon.setImageResource(R.drawable.x8s21_rxd_rc_connected);
        }
        // Both listeners are added after every view is bound, since their callbacks write to those
        // views.
        DroneHub.getInstance().addStateListener(connectionListener);
        DroneHub.getInstance().addMissionListener(stateListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppConfig.simulateMode = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        updateManager.stopUpgrade();
        AppConfig.simulateMode = false;
        // After a failure or a completion, the state cache's target info is cleared.
        if (updateFailed) {
            DroneHub.getInstance().getStateCache().setTargetInfo(null);
        }
        DroneHub.getInstance().removeStateListener(connectionListener);
        DroneHub.getInstance().removeMissionListener(stateListener);
        connectAnimation.stop();
        if (AppContextHolder.columnCount == 5) {
            UdpCommManager.getInstance().stop();
        }
    }

    @Override
    public void setListeners() {
        backButton.setOnClickListener(this::onBackClick);
        startUpdateButton.setOnClickListener(this::onStartClick);
        // updateManager is created in initData, so this relies on initData having run first; the
        // listener passes progress, status and info straight to onUpdateProgress.
        updateManager.setProgressListener((progress, status, info) ->
                onUpdateProgress(progress, status, info));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.x8d_activity_rc_updating;
    }
}
