/*
 * Runs the remote-controller firmware update. It shows the RC firmware list, gates the start
 * button on relay connection, drone in-sky state and RC power, hands the items to
 * RcUpdateController, and shows progress and then a per-item result. initData loads both lists and
 * builds the controller before initViews, and initListeners then attaches the controller's
 * listener. The connection and power listeners are registered in initViews and removed in
 * onDestroy. When Constants.productType is 5, an RcSessionManager session is opened in initData
 * and closed in onDestroy.
 */
package com.briritor.app.x8s21.ui.activity.update;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.adapter.UpdateFirmwareAdapter;
import com.briritor.host.HostConstants;
import com.briritor.host.LocalFwEntity;
import com.briritor.kernel.Constants;
import com.briritor.kernel.GlobalState;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.utils.FontUtil;
import com.briritor.network.entity.UpfirewareDto;
import com.briritor.widget.DownRoundProgress;
import com.briritor.x8sdk.callback.ConnectStateListener;
import com.briritor.x8sdk.callback.RcPowerListener;
import com.briritor.x8sdk.device.rc.RcSessionManager;
import com.briritor.x8sdk.entity.ConectState;
import com.briritor.x8sdk.firmware.FirmwareUpdateHelper;
import com.briritor.x8sdk.firmware.entity.UpdateFirmwareItem;
import com.briritor.x8sdk.state.CameraStateHolder;
import com.briritor.x8sdk.version.VersionCache;

import java.util.List;

/**
 * 升级进度界面
 */
public class RcUpdatingActivity extends BaseActivity {
    private Button startUpdateButton;
    private ImageView rcConnectImage;
    private AnimationDrawable connectAnimation;
    private TextView connectStateText;
    private TextView reasonDescText;
    private View optimizationDescLayout;
    private View updateStatusLayout;
    private DownRoundProgress progressView;
    private TextView updatingText;
    private TextView failedHintText;
    private ImageView resultImage;
    private ListView contentList;
    private UpdateFirmwareAdapter adapter;
    /**
     * Created in initData; its update listener is set in initListeners and it is released in
     * onDestroy.
     */
    private RcUpdateController updater;
    /**
     * The same list is passed to startUpdate and later summarised by showUpdateResult, whose image
     * choice reads each item's result.
     */
    private List<UpdateFirmwareItem> firmwareList;
    private ImageView backButton;
    private List<UpfirewareDto> upgradeList;
    /**
     * Once true, setStartButtonEnabled does nothing and a start click closes the screen.
     */
    private boolean updateFinished;
    /**
     * Last relay flag seen, starting false; powerListener also reads it to decide whether the
     * button may be enabled.
     */
    private boolean rcConnected;
    private int connectedColor;
    private int disconnectedColor;
    /**
     * Low power takes priority over the in-sky check; it hides the connection text and disables
     * the button. Otherwise the button is enabled only on the ground with the relay connected.
     */
    private final RcPowerListener powerListener = info -> {
        if (info.isLowPower()) {
            connectStateText.setVisibility(View.GONE);
            reasonDescText.setText(R.string.x8s21_rc_low_power_hint);
            setStartButtonEnabled(false);
        } else if (CameraStateHolder.getInstance().getDroneState().isInSky()) {
            reasonDescText.setText(com.briritor.x8sdk.R.string.x8_update_err_insky);
            setStartButtonEnabled(false);
        } else {
            reasonDescText.setText("");
            connectStateText.setVisibility(View.VISIBLE);
            setStartButtonEnabled(rcConnected);
        }
    };

    @Override
    public void initData() {
        if (Constants.productType == 5) {
            RcSessionManager.getInstance().open();
        }
        // Both lists are loaded before initViews, because the adapter there is built from
        // upgradeList.
        firmwareList = FirmwareUpdateHelper.getRcUpdateItems();
        updater = new RcUpdateController();
        upgradeList = FirmwareUpdateHelper.getRcFirmwareList();
        connectedColor = Color.parseColor("#08D7EA");
        disconnectedColor = Color.parseColor("#999999");
        initViews();
    }

    private void setStartButtonEnabled(boolean enabled) {
        // After a result, connection and power callbacks can no longer disable the close button;
        // showUpdateResult calls setEnabled directly, bypassing this guard.
        if (!updateFinished) {
            startUpdateButton.setEnabled(enabled);
        }
    }

    @Override
    protected void initWindow() {
        getWindow().addFlags(128);
    }

    void initViews() {
        backButton = findViewById(R.id.iv_return);
        progressView = findViewById(R.id.rpb_update_progress);
        progressView.enableDrawDigital(true);
        resultImage = findViewById(R.id.img_update_result);
        updatingText = findViewById(R.id.tv_updating);
        failedHintText = findViewById(R.id.tv_failed_hint);
        startUpdateButton = findViewById(R.id.btn_start_update);
        contentList = findViewById(R.id.listview_update_content);
        adapter = new UpdateFirmwareAdapter(upgradeList, this);
        contentList.setAdapter(adapter);
        rcConnectImage = findViewById(R.id.iv_rc_connect);
        connectStateText = findViewById(R.id.tv_connect_state);
        reasonDescText = findViewById(R.id.tv_reason_desc);
        updateStatusLayout = findViewById(R.id.rl_update_status);
        optimizationDescLayout = findViewById(R.id.optimization_desc_layout);
        FontUtil.applyFont(getAssets(), failedHintText, updatingText);
        // Loaded for every product type, but the connection listener only starts it when
        // productType is not 5.
        connectAnimation = (AnimationDrawable) getDrawable(R.drawable.x8s21_anim_rc_connect);
        // Product type 5 uses a static image from the start instead of the animation.
        if (Constants.productType == 5) {
            rcConnectImage.setImageResource(R.drawable.x8s21_rxd_rc_connected);
        }

        CameraStateHolder.getInstance().addConnectStateListener(connectStateListener);
        CameraStateHolder.getInstance().addRcPowerListener(powerListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        GlobalState.isFirmwareUpdating = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        updater.release();
        GlobalState.isFirmwareUpdating = false;
        // Clears the update listener on the shared RC state as well as removing this activity's
        // own listeners.
        CameraStateHolder.getInstance().getRcState().setUpdateListener(null);
        CameraStateHolder.getInstance().removeConnectStateListener(connectStateListener);
        CameraStateHolder.getInstance().removeRcPowerListener(powerListener);
        connectAnimation.stop();
        // Closes the session opened in initData under the same product check.
        if (Constants.productType == 5) {
            RcSessionManager.getInstance().close();
        }
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(view -> {
            GlobalState.isFirmwareUpdating = false;
            finish();
        });
        startUpdateButton.setOnClickListener(view -> {
            if (updateFinished) {
                GlobalState.isFirmwareUpdating = false;
                finish();
            } else {
                // Hides the back button and switches to the status panel while the controller
                // runs.
                backButton.setVisibility(View.INVISIBLE);
                optimizationDescLayout.setVisibility(View.GONE);
                updateStatusLayout.setVisibility(View.VISIBLE);
                startUpdateButton.setVisibility(View.GONE);
                GlobalState.isFirmwareUpdating = true;
                updater.startUpdate(firmwareList);
            }
        });
        updater.setUpdateListener((progress, code, firmware) -> {
            // Code 3 with no firmware is the failure path. The button gets the failed text, and
            // showUpdateResult picks the image and shows the buttons.
            if (code == 3 && firmware == null) {
                updateFinished = true;
                resultImage.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                failedHintText.setVisibility(View.VISIBLE);
                startUpdateButton.setText(R.string.x8_update_failed);
                showUpdateResult(firmwareList);
            } else {
                // Below 100 the ring moves and the text names the current firmware through
                // getSysName.
                if (progress < 100) {
                    progressView.setProgress(progress);
                    progressView.setProgress(progress);
                    String text = String.format(getString(R.string.x8_updating), firmware.getSysName());
                    updatingText.setText(text);
                    startUpdateButton.setVisibility(View.GONE);
                } else {
                    // Marked finished at once, so the button guard applies during the 5000 ms
                    // before the delayed result appears.
                    updateFinished = true;
                    failedHintText.postDelayed(() -> {
                        // Stored local entries are cleared before showUpdateResult saves the
                        // updated items again.
                        HostConstants.clearLocalFwEntitys();
                        VersionCache.getInstance().clear();
                        startUpdateButton.setText(R.string.x8_update_success);
                        failedHintText.setVisibility(View.INVISIBLE);
                        progressView.setVisibility(View.GONE);
                        resultImage.setVisibility(View.VISIBLE);
                        showUpdateResult(firmwareList);
                    }, 5000);
                }
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.x8s21_activity_rc_updating;
    }

    /**
     * Builds the same failures-then-successes text as the drone screen. It also picks the success
     * or error image, shows or hides the failed hint, and makes the start and back buttons
     * visible. Example: one "0" and one "1" item give the error image and a visible hint.
     */
    private void showUpdateResult(List<UpdateFirmwareItem> updateInfoList) {
        StringBuilder successInfo = new StringBuilder();
        StringBuilder failedInfo = new StringBuilder();
        if (updateInfoList != null) {
            for (UpdateFirmwareItem firmwareInfo : updateInfoList) {
                // "0": updated, "1": failed
                if ("0".equalsIgnoreCase(firmwareInfo.getUpdateResult())) {
                    successInfo.append(firmwareInfo.getSysName());
                    successInfo.append("、");
                    HostConstants.saveLocalFirmware(new LocalFwEntity(firmwareInfo.getType(), firmwareInfo.getModel(), firmwareInfo.getVersion(), ""));
                }
                if ("1".equalsIgnoreCase(firmwareInfo.getUpdateResult())) {
                    failedInfo.append(firmwareInfo.getSysName());
                    failedInfo.append("_");
                    failedInfo.append(firmwareInfo.getErrorCode());
                    failedInfo.append("、");
                }
            }
        }
        // success only when something was updated and nothing failed
        boolean success;
        if (!TextUtils.isEmpty(successInfo.toString())) {
            successInfo.deleteCharAt(successInfo.length() - 1);
            successInfo.append(getString(R.string.x8_update_success1));
            success = true;
        } else {
            success = false;
        }
        if (!TextUtils.isEmpty(failedInfo.toString())) {
            failedInfo.deleteCharAt(failedInfo.length() - 1);
            failedInfo.append(getString(R.string.x8_update_failed));
        }
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(failedInfo.toString())) {
            builder.append(failedInfo);
            builder.append("\n");
            success = false;
        }
        if (!TextUtils.isEmpty(successInfo.toString())) {
            builder.append(successInfo);
        }
        if (!success) {
            resultImage.setImageResource(R.drawable.x8s_update_error_4);
            failedHintText.setVisibility(View.VISIBLE);
        } else {
            resultImage.setImageResource(R.drawable.x8_img_updating_success);
            failedHintText.setVisibility(View.GONE);
        }
        updatingText.setText(builder.toString());
        progressView.setProgress(100);
        // Direct setEnabled, because setStartButtonEnabled would ignore the call once
        // updateFinished is true.
        startUpdateButton.setEnabled(true);
        startUpdateButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
    }

    private final ConnectStateListener connectStateListener = new ConnectStateListener() {
        @Override
        public void onConnectStateChanged(ConectState state) {
            // Skips callbacks that don't change the relay flag; a first callback with no relay is
            // skipped because the flag starts false.
            if (rcConnected == state.isConnectRelay()) return;
            rcConnected = state.isConnectRelay();
            // Enabled only with the relay connected and the drone on the ground. Power is not
            // checked here, so a later power callback can still disable it.
            setStartButtonEnabled(rcConnected && !CameraStateHolder.getInstance().getDroneState().isInSky());
            if (!state.isConnectRelay()) {
                connectStateText.setTextColor(disconnectedColor);
                connectStateText.setText(R.string.x8s21_rc_not_connect);
                reasonDescText.setText("");
                // Product type 5 switches between static images; other types use the animation,
                // which is stopped again on reconnect.
                if (Constants.productType == 5) {
                    rcConnectImage.setImageResource(R.drawable.x8s21_rxd_rc_gray);
                } else {
                    rcConnectImage.setImageDrawable(connectAnimation);
                    connectAnimation.start();
                }
            } else {
                connectStateText.setText(R.string.x8s21_rc_connected);
                connectStateText.setTextColor(connectedColor);
                if (Constants.productType == 5) {
                    rcConnectImage.setImageResource(R.drawable.x8s21_rxd_rc_connected);
                } else {
                    connectAnimation.stop();
                    rcConnectImage.setImageResource(R.drawable.x8s21_pic_rc_connected);
                }
            }
        }
    };

    @Override
    protected boolean isFullScreen() {
        return true;
    }
}
