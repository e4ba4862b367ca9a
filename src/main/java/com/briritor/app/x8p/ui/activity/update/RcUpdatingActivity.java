/*
 * Runs the remote-controller firmware update. It loads the upgradable infos for the presenter and
 * a downloadable list for display. Relay connection state arrives through a connection listener,
 * and low power or an airborne drone through a telemetry listener. Both gate the start button
 * through setStartEnabled. Start hands updateList to RcUpdatePresenter, whose progress callback
 * either updates the bar or ends the update. Both failure and completion then show results from
 * the same list. updateFailed is set on either ending, after which start and return both navigate
 * to the main screen. With a column count of 5, UDP communication runs for the lifetime of this
 * activity.
 */
package com.briritor.app.x8p.ui.activity.update;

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

import com.briritor.app.x8p.R;
import com.briritor.host.HostConstants;
import com.briritor.host.LocalFwEntity;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.network.entity.UpfirewareDto;
import com.briritor.widget.DownRoundProgress;
import com.briritor.x8sdk.entity.ConectState;

import java.util.List;

import app.adapter.FirmwareListAdapter;

import app.util2.FontUtils;

import app.core.AppConfig;
import app.core.AppContextHolder;

import app.ack.AckFlagState;

import app.listener2.ConnectionListener;
import app.listener2.TelemetryListener;

import app.core2.DroneHub;

import app.comm.UdpCommManager;

import firmware.check.FirmwareUpgradeHelper;

import router.Router;

import cache.LocalFirmwareCache;

import firmware.FirmwareInfo;

public class RcUpdatingActivity extends BaseActivity {

    /**
     * updateFailed is set on failure and also on completion. It freezes setStartEnabled, turns
     * start into an exit button, and makes onDestroy clear the target info. rcConnected holds the
     * last relay flag.
     */
    private boolean updateFailed, rcConnected;
    private int connectedColor, disconnectedColor;
    private DownRoundProgress progressBar;
    private TextView updatingText, failedHint, connectState, reasonDesc;
    private AnimationDrawable connectAnimation;
    private ImageView rcConnectIcon, returnButton, resultImage;
    private ListView contentList;
    private View optimizationDescLayout, updateStatusLayout;
    private Button startButton;
    private FirmwareListAdapter mAdapter;
    /**
     * Handed to the presenter at start and read again to build the result text.
     */
    private List<FirmwareInfo> updateList;
    private List<UpfirewareDto> firmwareList;

    private RcUpdatePresenter presenter;

    @Override
    public void initData() {
        // Paired with the stop in onDestroy under the same column-count check.
        if (AppContextHolder.columnCount == 5) {
            UdpCommManager.getInstance().start();
        }
        updateList = FirmwareUpgradeHelper.getUpgradableInfos();
        presenter = new RcUpdatePresenter();
        firmwareList = FirmwareUpgradeHelper.getDownloadableFirmware();
        connectedColor = Color.parseColor("#08D7EA");
        disconnectedColor = Color.parseColor("#999999");
        initViews();
    }

    @Override
    protected void initWindow() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.x8s21_activity_rc_updating;
    }

    void initViews() {
        returnButton = (ImageView) findViewById(R.id.iv_return);
        progressBar = findViewById(R.id.rpb_update_progress);
        progressBar.enableDrawDigital(true);
        resultImage = findViewById(R.id.img_update_result);
        updatingText = findViewById(R.id.tv_updating);
        failedHint = findViewById(R.id.tv_failed_hint);
        startButton = findViewById(R.id.btn_start_update);
        contentList = (ListView) findViewById(R.id.listview_update_content);
        mAdapter = new FirmwareListAdapter(firmwareList, this);
        contentList.setAdapter(mAdapter);
        rcConnectIcon = findViewById(R.id.iv_rc_connect);
        connectState = findViewById(R.id.tv_connect_state);
        reasonDesc = findViewById(R.id.tv_reason_desc);
        updateStatusLayout = findViewById(R.id.rl_update_status);
        optimizationDescLayout = findViewById(R.id.optimization_desc_layout);
        FontUtils.applyFont(getAssets(), failedHint, updatingText);
        // The animation is loaded in both modes, but only shown when the column count is not 5.
        // That layout uses still images instead.
        connectAnimation = (AnimationDrawable) getDrawable(R.drawable.x8s21_anim_rc_connect);
        if (AppContextHolder.columnCount == 5) {
            rcConnectIcon.setImageResource(R.drawable.x8s21_rxd_rc_connected);
        }
        DroneHub.getInstance().addStateListener(connectListener);
        DroneHub.getInstance().addMissionListener(rcStateListener);
    }

    private void onReturnClick(View view) {
        AppConfig.simulateMode = false;
        // Navigates to the main route and then closes this screen.
        Intent intent = (Intent) Router.navigate(this, "activity://app.main");
        finish();
    }

    private void onStartClick(View view) {
        if (updateFailed) {
            AppConfig.simulateMode = false;
            Intent intent = (Intent) Router.navigate(this, "activity://app.main");
            finish();
        } else {
            returnButton.setVisibility(View.INVISIBLE);
            optimizationDescLayout.setVisibility(View.GONE);
            updateStatusLayout.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);
            AppConfig.simulateMode = true;
            // Hands the list to the presenter. Progress comes back through onUpdateProgress, which
            // initListeners registered.
            presenter.setFiles(updateList);
        }
    }

    @Override
    public void initListeners() {
        returnButton.setOnClickListener(this::onReturnClick);
        startButton.setOnClickListener(this::onStartClick);
        presenter.setListener(this::onUpdateProgress);
    }

    private final ConnectionListener connectListener = new ConnectionListener()  {

        @Override
        public void onConnectionState(ConectState conectState) {
            // Only changes in relay connection matter here. The start button follows the relay
            // state, and stays disabled while the drone is in the sky, unless the update is over.
            if (rcConnected == conectState.isConnectRelay()) {
                return;
            }
            rcConnected = conectState.isConnectRelay();
            // Example: with the relay connected but the drone in the sky, start stays disabled.
            setStartEnabled(rcConnected && !DroneHub.getInstance().getAircraft().isInSky());
            if (!conectState.isConnectRelay()) {
                connectState.setTextColor(disconnectedColor);
                connectState.setText(R.string.x8s21_rc_not_connect);
                // Clears any low-power or in-sky reason on disconnect.
                reasonDesc.setText("");
                if (AppContextHolder.columnCount == 5) {
                    rcConnectIcon.setImageResource(R.drawable.x8s21_rxd_rc_gray);
                } else {
                    rcConnectIcon.setImageDrawable(connectAnimation);
                    connectAnimation.start();
                }
            } else {
                connectState.setText(R.string.x8s21_rc_connected);
                connectState.setTextColor(connectedColor);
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
     * Adapts onPowerStateChanged to a TelemetryListener. It is registered with addMissionListener
     * and removed in onDestroy.
     */
    private final TelemetryListener rcStateListener = this::onPowerStateChanged;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppConfig.simulateMode = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.release();
        AppConfig.simulateMode = false;
        // Target info is cleared only when the update ended, whether it failed or completed.
        if (updateFailed) {
            DroneHub.getInstance().getStateCache().setTargetInfo(null);
        }
        DroneHub.getInstance().removeStateListener(connectListener);
        DroneHub.getInstance().removeMissionListener(rcStateListener);
        connectAnimation.stop();
        if (AppContextHolder.columnCount == 5) {
            UdpCommManager.getInstance().stop();
        }
    }

    /**
     * State 3 with no info ends the update as failed and shows results at once. Progress below 100
     * moves the bar and names info's system in the text. Progress of 100 or more marks the update
     * ended and shows success 5 s later.
     */
    private void onUpdateProgress(int progress, int state, FirmwareInfo info) {
        if (state == 3 && info == null) {
            updateFailed = true;
            resultImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            failedHint.setVisibility(View.VISIBLE);
            startButton.setText(R.string.x8_update_failed);
            showUpdateResult(updateList);
            return;
        }

        if (progress < 100) {
            progressBar.setProgress(progress);
            progressBar.setProgress(progress);
            String desc = String.format(getString(R.string.x8_updating), info.getSysName());
            updatingText.setText(desc);
            startButton.setVisibility(View.GONE);
        } else {
            updateFailed = true;
            // Posted on failedHint's queue, so it runs on the UI thread.
            failedHint.postDelayed(this::showUpdateSuccess, 5000);
        }

    }

    /**
     * Local firmware entries are cleared and the cache version reset before showUpdateResult saves
     * each successful item. The order matters: clearing after saving would drop the new entries.
     */
    private void showUpdateSuccess() {
        HostConstants.clearLocalFwEntitys();
        LocalFirmwareCache.getInstance().version = -1;
        startButton.setText(R.string.x8_update_success);
        failedHint.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.GONE);
        resultImage.setVisibility(View.VISIBLE);
        showUpdateResult(updateList);
    }

    /**
     * Low power hides the connection label and disables start, as a drone in the sky does.
     * Otherwise start follows the relay connection.
     */
    private void onPowerStateChanged(AckFlagState state) {
        // The power flag is checked first, so the low-power hint takes priority over the in-sky
        // hint.
        if (state.isFlagSet()) {
            connectState.setVisibility(View.GONE);
            reasonDesc.setText(R.string.x8s21_rc_low_power_hint);
            setStartEnabled(false);
        } else if (DroneHub.getInstance().getAircraft().isInSky()) {
            reasonDesc.setText(com.briritor.x8sdk.R.string.x8_update_err_insky);
            setStartEnabled(false);
        } else {
            reasonDesc.setText("");
            connectState.setVisibility(View.VISIBLE);
            setStartEnabled(rcConnected);
        }
    }

    /**
     * Ignored once the update has ended. showUpdateResult enables start directly instead.
     */
    private void setStartEnabled(boolean val) {
        if (!updateFailed) {
            startButton.setEnabled(val);
        }
    }

    /**
     * No successes at all also count as an error here. A null or empty list, or one where every
     * item failed, shows the error image. Example: two items both with "1" give only the failure
     * line and the error image.
     */
    private void showUpdateResult(List<FirmwareInfo> fwInfo) {
        StringBuilder sBuilder = new StringBuilder();
        StringBuilder fBuilder = new StringBuilder();
        boolean errFlag = false;
        if (fwInfo != null) {
            for (FirmwareInfo tmp : fwInfo) {
                if ("0".equalsIgnoreCase(tmp.getUpdateResult())) {
                    sBuilder.append(tmp.getSysName());
                    sBuilder.append("、");
                    //升级成功后保存本地固件信息
                    HostConstants.saveLocalFirmware(new LocalFwEntity(tmp.getType(),
                            tmp.getModel(), tmp.getLogicVersion(), ""));
                }
                if ("1".equalsIgnoreCase(tmp.getUpdateResult())) {
                    fBuilder.append(tmp.getSysName());
                    fBuilder.append("_");
                    fBuilder.append(tmp.getErrorCode());
                    fBuilder.append("、");
                }
            }
        }
        if (!TextUtils.isEmpty(sBuilder.toString())) {
            sBuilder.deleteCharAt(sBuilder.length() - 1);
            sBuilder.append(getString(R.string.x8_update_success1));
        } else {
            errFlag = true;
        }

        if (!TextUtils.isEmpty(fBuilder.toString())) {
            fBuilder.deleteCharAt(fBuilder.length() - 1);
            fBuilder.append(getString(R.string.x8_update_failed));
        }
        StringBuilder all = new StringBuilder();
        if (!TextUtils.isEmpty(fBuilder.toString())) {
            errFlag = true;
            all.append(fBuilder);
            all.append("\n");
        }
        if (!TextUtils.isEmpty(sBuilder.toString())) {
            all.append(sBuilder);
        }
        if (errFlag) {
            resultImage.setImageResource(R.drawable.x8s_update_error_4);
            failedHint.setVisibility(View.VISIBLE);
        } else {
            resultImage.setImageResource(R.drawable.x8_img_updating_success);
            failedHint.setVisibility(View.GONE);
        }
        updatingText.setText(all.toString());
        progressBar.setProgress(100);
        // Enabled directly, because setStartEnabled ignores calls once updateFailed is set.
        startButton.setEnabled(true);
        startButton.setVisibility(View.VISIBLE);
        returnButton.setVisibility(View.VISIBLE);
    }
}
