/*
 * Drives the drone firmware update screen. It lists the upgrade candidates and starts or resumes
 * the update through a ListenerForwarder built around an UpdateCallback for this screen, then
 * redraws from the callbacks that come back. onStatus gates the start button and records two
 * failure reasons in updateFailed, which picks the path of the next start click. The
 * NightSceneDialog result callback switches between progress, a success screen applied 5 seconds
 * later and a failure screen, and sets updateDone so the start button then closes the screen.
 * Delayed work runs on one main-looper handler that onDestroy clears.
 */
package com.briritor.app.x8d.ui.activity.update;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import java.util.Set;

import cache.LocalFirmwareCache;
import app.codec.UpdateCallback;
import app.command2.NightSceneDialog;
import app.command2.StatusHandler;
import app.control2.ListenerForwarder;
import app.control2.ServiceFacade;
import app.core.AppConfig;
import app.core.AppContextHolder;
import app.core2.DroneHub;
import app.listener2.ConnectionListener;
import app.ui.CheckBoxDialog;
import app.ui.adapter.FirmwareDetailAdapter;
import app.util2.AppLog;
import app.util2.FontUtils;
import firmware.check.FirmwareUpgradeHelper;
import firmware.FirmwareInfo;

/**
 * 无人机升级界面
 */
public class DroneUpdatingActivity extends BaseActivity implements StatusHandler {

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

    /**
     * Connecting animation and connected image; initViews picks the pair from
     * AppContextHolder.columnCount.
     */
    private AnimationDrawable connectAnimation;
    private Drawable connectedDrawable;
    private ImageView droneConnectIcon;

    private int connectedColor;
    private int disconnectedColor;
    /**
     * Last drone flag seen by connectionListener. It starts false, so repeated states, including a
     * first report of no drone, leave the screen unchanged.
     */
    private boolean droneConnected;

    /**
     * Highest progress drawn so far; lower reports leave the ring where it is.
     */
    private volatile int maxProgress;
    private ListenerForwarder updatePresenter;

    /**
     * Set to true only in onStatus, and only for two specific reasons; it makes the next start
     * click call requestList(null) instead of onFirmwareListUpdated.
     */
    private boolean updateFailed;
    /**
     * True once a final result is on screen, either success after the 5 s delay or failure, and
     * cleared by a later progress report. While it is true the start button stays enabled and a
     * click finishes the screen.
     */
    private boolean updateDone;

    /**
     * Bound to the main looper so the delayed completion runnable and message 101 touch views on
     * the UI thread; onDestroy removes everything still queued.
     */
    private final Handler handler = new Handler(
            Looper.getMainLooper(), this::handleMessage);

    /**
     * Only message 101, which showUpdateResult sends, is consumed; returning false leaves any
     * other message to the handler's default handling.
     */
    private boolean handleMessage(Message msg) {
        if (msg.what == 101) {
            showUpdateSuccessDialog();
            return true;
        }
        return false;
    }

    private void onBackClick(View v) {
        // Leaves simulate mode before closing; onBackPressed and onDestroy reset the same flag.
        AppConfig.simulateMode = false;
        finish();
    }

    private void onStartUpdateClick(View v) {
        // After a final result the button acts as a close button, with the same effect as the back
        // icon.
        if (updateDone) {
            AppConfig.simulateMode = false;
            finish();
            return;
        }

        // 隐藏返回按钮，显示进度条
        backButton.setVisibility(View.INVISIBLE);
        optimizationDescLayout.setVisibility(View.GONE);
        statusLayout.setVisibility(View.VISIBLE);
        startUpdateButton.setVisibility(View.GONE);
        reasonText.setVisibility(View.GONE);

        // Simulate mode stays on until a result arrives or the screen is left.
        AppConfig.simulateMode = true;

        // The presenter receives the current upgrade infos before either of the paths below is
        // taken.
        updatePresenter.onFirmwareListLoaded(FirmwareUpgradeHelper.getUpgradeInfos());

        // 根据之前的结果决定是恢复还是重新开始
        if (updateFailed == false) {
            updatePresenter.onFirmwareListUpdated(FirmwareUpgradeHelper.getUpgradeInfos());
        } else {
            // Reached only after onStatus has reported x8_update_err_updating or
            // x8_error_code_update_2.
            updatePresenter.requestList(null);
        }
    }

    // ==================== StatusHandler ====================

    @Override
    public void onStatus(boolean canUpdate, int reason) {
        // reason is a string resource id, shown below with setText(int); it is ignored when
        // canUpdate is true.
        if (canUpdate) {
            reasonText.setText("");
            setStartButtonEnabled(true);
            return;
        }

        setStartButtonEnabled(false);
        // These two reasons mark the attempt as failed and switch the next start click to
        // requestList(null); any other reason only disables the button.
        if (reason == R.string.x8_update_err_updating
                || reason == R.string.x8_error_code_update_2) {
            updateFailed = true;
        }
        AppLog.info("DroneUpdate", "reason=" + reason);
        reasonText.setText(reason);
    }

    @Override
    public void onStatusReset() {
    }

    // ==================== UI ====================

    private void setStartButtonEnabled(boolean enabled) {
        // Once updateDone is set the button has to stay clickable because it closes the screen, so
        // the enabled argument is ignored.
        if (updateDone) {
            startUpdateButton.setEnabled(true);
        } else {
            startUpdateButton.setEnabled(enabled);
        }
    }

    /**
     * Shown through message 101, 2000 ms after a fully successful result.
     */
    private void showUpdateSuccessDialog() {
        CheckBoxDialog dialog = new CheckBoxDialog(this,
                getString(R.string.x8_update_success),
                getString(R.string.x8s21_update_success_tips),
                null);
        dialog.show();
    }

    /**
     * Sorts results by getUpdateResult. Entries with "0" are named as successes and saved with
     * saveLocalFirmware, entries with "1" are named as failures with their error code, and any
     * other value is left out. For example, A with "0" and B with "1" and code 7 gives "B_7" plus
     * the failed suffix, a newline, then "A" plus the success suffix. A null set gives empty text,
     * with the ring still set to 100.
     */
    private void showUpdateResult(Set<FirmwareInfo> results, boolean allSuccess) {
        StringBuilder successNames = new StringBuilder();
        StringBuilder failedNames = new StringBuilder();

        if (results != null) {
            for (FirmwareInfo info : results) {
                if ("0".equalsIgnoreCase(info.getUpdateResult())) {
                    successNames.append(info.getSysName()).append("、");
                    HostConstants.saveLocalFirmware(new LocalFwEntity(
                            info.getType(), info.getModel(), info.getLogicVersion(), ""));
                }
                if ("1".equalsIgnoreCase(info.getUpdateResult())) {
                    failedNames.append(info.getSysName()).append("_")
                            .append(info.getErrorCode()).append("、");
                }
            }
        }

        // Emptiness is tested before the suffixes are appended, so a suffix is only added to a
        // list that has at least one name.
        boolean hasSuccess = !TextUtils.isEmpty(successNames.toString());
        boolean hasFailed = !TextUtils.isEmpty(failedNames.toString());

        if (hasSuccess) {
            // Drops the trailing 、 left after the last name.
            successNames.deleteCharAt(successNames.length() - 1);
            successNames.append(getString(R.string.x8_update_success1));
        }
        if (hasFailed) {
            failedNames.deleteCharAt(failedNames.length() - 1);
            failedNames.append(getString(R.string.x8_update_failed));
        }

        StringBuilder result = new StringBuilder();
        boolean showFailImage = false;

        if (!TextUtils.isEmpty(failedNames.toString())) {
            result.append(failedNames).append("\n");
            showFailImage = true;
        }
        if (!TextUtils.isEmpty(successNames.toString())) {
            result.append(successNames);
        }

        updatingText.setText(result.toString());
        updateProgress.setProgress(100);
        // Runs after every result, success or failure; onStop also calls startService and onResume
        // calls release.
        ServiceFacade.getInstance().startService();

        // 无失败项且升级成功时，延迟显示成功弹框
        boolean hasFailure = showFailImage;
        // The dialog needs both no failed names and allSuccess, so a "1" entry inside a success
        // callback suppresses it.
        if (hasFailure == false && allSuccess) {
            handler.sendEmptyMessageDelayed(101, 2000L);
        }
    }

    // ==================== 生命周期 ====================

    @Override
    public void initData() {
        // Loaded before initViews because the list adapter is built from it there.
        firmwareList = FirmwareUpgradeHelper.getUpgradeCandidates();
        connectedColor = Color.parseColor("#08D7EA");
        disconnectedColor = Color.parseColor("#999999");
        initViews();
        // setListeners dereferences updatePresenter and the views, so it relies on initData having
        // run first.
        updatePresenter = new ListenerForwarder(new UpdateCallback(this));
        // Registers this screen with ServiceFacade; onDestroy unbinds it by passing null.
        ServiceFacade.getInstance().bindListener(this);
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

        ListView contentList = findViewById(R.id.listview_update_content);
        contentList.setAdapter(new FirmwareDetailAdapter(firmwareList, this));

        droneConnectIcon = findViewById(R.id.iv_drone_connect);
        connectStateText = findViewById(R.id.tv_connect_state);
        reasonText = findViewById(R.id.tv_reason_desc);
        statusLayout = findViewById(R.id.rl_update_status);
        optimizationDescLayout = findViewById(R.id.optimization_desc_layout);

        FontUtils.applyFont(getAssets(), failedHint, updatingText);

        // The value 5 selects the second pair of drone images; both pairs go into the same two
        // fields.
        if (AppContextHolder.columnCount == 5) {
            connectAnimation = (AnimationDrawable) getDrawable(
                    R.drawable.x8s21_anim_rxd_drone);
            connectedDrawable = getDrawable(R.drawable.x8s21_rxd_drone_connected);
        } else {
            connectAnimation = (AnimationDrawable) getDrawable(
                    R.drawable.x8s21_anim_drone_connect);
            connectedDrawable = getDrawable(R.drawable.x8s21_pic_drone_connected);
        }

        // Registered after every view is bound because the listener writes to connectStateText and
        // droneConnectIcon; onDestroy removes it.
        DroneHub.getInstance().addStateListener(connectionListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppConfig.simulateMode = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ServiceFacade.getInstance().bindListener(null);
        updatePresenter.onListStart();
        AppConfig.simulateMode = false;
        DroneHub.getInstance().removeStateListener(connectionListener);
        connectAnimation.stop();
        // Drops the pending 5 s completion runnable and message 101 so that neither runs against a
        // destroyed screen.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with startService in onStop: release runs each time the screen comes back to the
        // foreground.
        ServiceFacade.getInstance().release();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ServiceFacade.getInstance().startService();
    }

    private final ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void onConnectionState(ConectState state) {
            // Only a change in the drone flag causes a redraw; a relay change alone, with the same
            // drone flag, is ignored.
            if (droneConnected == state.isConnectDrone()) return;
            droneConnected = state.isConnectDrone();

            // A relay connection counts as not connected even when the drone flag is set: drone
            // true with relay true shows the not-connected text and animation.
            if (!state.isConnectDrone() || state.isConnectRelay()) {
                connectStateText.setTextColor(disconnectedColor);
                connectStateText.setText(R.string.x8s21_drone_not_connect);
                droneConnectIcon.setImageDrawable(connectAnimation);
                connectAnimation.start();
            } else {
                connectStateText.setText(R.string.x8s21_drone_connected);
                connectStateText.setTextColor(connectedColor);
                connectAnimation.stop();
                droneConnectIcon.setImageDrawable(connectedDrawable);
            }
        }
    };

    @Override
    public void setListeners() {
        backButton.setOnClickListener(this::onBackClick);
        startUpdateButton.setOnClickListener(this::onStartUpdateClick);
        // One result callback serves the whole update, and each of its three cases redraws the
        // screen differently: success with progress 100 and results, plain progress, and failure.
        updatePresenter.setNightSceneDialog(new NightSceneDialog() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onResult(boolean success, int progress,
                                 Set<FirmwareInfo> results, String deviceName) {
                if (success) {
                    // Completion needs both progress 100 and non-null results. The final screen is
                    // applied 5 seconds later through the screen's handler. At 100 with null results,
                    // the else branch treats it as ordinary progress.
                    if (100 == progress && results != null) {
                        // The runnable captures results and is posted on the main handler, so
                        // removeCallbacksAndMessages in onDestroy cancels it.
                        DroneUpdatingActivity.this.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateDone = true;
                                AppConfig.simulateMode = false;
                                // Local firmware entries are cleared before showUpdateResult saves
                                // the ones that reported "0", so only this update's successes stay
                                // recorded.
                                HostConstants.clearLocalFwEntitys();
                                LocalFirmwareCache.getInstance().version = -1;
                                setStartButtonEnabled(true);
                                startUpdateButton.setVisibility(View.VISIBLE);
                                startUpdateButton.setText(R.string.x8_update_success);
                                backButton.setVisibility(View.VISIBLE);
                                updateProgress.setVisibility(View.GONE);
                                failedHint.setVisibility(View.GONE);
                                showUpdateResult(results, true);
                                resultImage.setImageResource(
                                        R.drawable.x8_img_updating_success);
                                resultImage.setVisibility(View.VISIBLE);
                            }
                        }, 5000);
                    } else {
                        // The ring only moves forward: with maxProgress at 60, a report of 40
                        // leaves it at 60, but the device text below still updates.
                        if (progress >= maxProgress) {
                            maxProgress = progress;
                            updateProgress.setProgress(progress);
                        }
                        // A null deviceName falls back to the generic hint; otherwise the name
                        // fills the x8_updating format.
                        String statusText = deviceName == null
                                ? getString(R.string.x8_update_hint_one)
                                : String.format(getString(R.string.x8_updating), deviceName);
                        updatingText.setText(statusText);
                        if (startUpdateButton.getVisibility() == View.VISIBLE) {
                            startUpdateButton.setVisibility(View.GONE);
                        }
                        // Any progress report puts the screen back into updating mode: it clears
                        // updateDone, turns simulate mode on and hides the back icon.
                        updateDone = false;
                        AppConfig.simulateMode = true;
                        startUpdateButton.setVisibility(View.INVISIBLE);
                        failedHint.setVisibility(View.GONE);
                        backButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // A failure turns the start button into a red failed label. With updateDone
                    // set, setStartButtonEnabled keeps the button enabled and a click closes the
                    // screen.
                    startUpdateButton.setVisibility(View.VISIBLE);
                    startUpdateButton.setText(R.string.x8_update_failed);
                    startUpdateButton.setTextColor(Color.parseColor("#F50321"));
                    setStartButtonEnabled(true);
                    resultImage.setVisibility(View.VISIBLE);
                    failedHint.setVisibility(View.VISIBLE);
                    updateProgress.setVisibility(View.GONE);
                    backButton.setVisibility(View.VISIBLE);
                    updateDone = true;
                    AppConfig.simulateMode = false;
                    showUpdateResult(results, false);
                    resultImage.setVisibility(View.VISIBLE);
                    resultImage.setImageResource(R.drawable.x8s_update_error_4);
                    // deviceName is shown only if showUpdateResult left the text empty, which
                    // happens when no result was "0" or "1".
                    if (updatingText.getText().equals("")) {
                        updatingText.setText(deviceName);
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.x8d_activity_drone_updating;
    }
}
