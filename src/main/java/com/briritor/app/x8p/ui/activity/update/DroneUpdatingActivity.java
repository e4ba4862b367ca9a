/*
 * Runs the drone firmware update screen. It lists the upgrade candidates and shows whether the
 * drone is connected through a DroneHub listener. ServiceFacade reports availability through
 * onStatus, and those reports enable or disable the start button. Start passes the upgrade infos
 * to a ListenerForwarder, whose NightSceneDialog callback reports progress, success or failure
 * back into the same views. The fields updateFinished, needsRetry and maxProgress are shared
 * between the click handler, the status callback and the result callback. initListeners uses the
 * updater and views built in initData, so it must run after initData.
 */
package com.briritor.app.x8p.ui.activity.update;

import app.codec.UpdateCallback;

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

import com.briritor.app.x8p.R;
import com.briritor.host.HostConstants;
import com.briritor.host.LocalFwEntity;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.network.entity.UpfirewareDto;
import com.briritor.widget.DownRoundProgress;
import com.briritor.x8sdk.entity.ConectState;

import app.ui.CheckBoxDialog;

import java.util.List;
import java.util.Set;

import app.adapter.FirmwareListAdapter;

import app.util2.FontUtils;
import app.util2.AppLog;

import app.core.AppConfig;
import app.core.AppContextHolder;

import app.control2.ListenerForwarder;
import app.control2.ServiceFacade;
import app.control2.SdkCommandSender;

import app.command2.StatusHandler;
import app.command2.NightSceneDialog;

import app.listener2.ConnectionListener;

import app.core2.DroneHub;

import cache.LocalFirmwareCache;

import firmware.FirmwareInfo;

import firmware.check.FirmwareUpgradeHelper;

public class DroneUpdatingActivity extends BaseActivity implements StatusHandler {

    /**
     * Code for the delayed success dialog. showUpdateResult posts it and handleMessage handles it
     * on the main thread.
     */
    private static final int MSG_SHOW_UPDATE_SUCCESS = 101;
    
    private ImageView returnView, resultImage, droneConnectIcon;
    private TextView updatingText, failedHint, connectState, reasonDesc;
    private Button startButton;
    private View updateStatusLayout, optimizationDescLayout;
    /**
     * updateFinished turns start into an exit button and keeps it enabled. needsRetry makes start
     * ask for a fresh list. droneConnected holds the last drone flag, so repeated callbacks can be
     * skipped.
     */
    private boolean updateFinished, needsRetry, droneConnected;
    private AnimationDrawable connectAnimation;
    private Drawable connectedDrawable;
    private DownRoundProgress progressBar;
    private int connectedColor, disconnectedColor;
    private List<UpfirewareDto> firmwareList;
    /**
     * Highest progress shown so far. Lower reports that arrive later leave the bar where it is.
     */
    private volatile int maxProgress;

    /**
     * The handler runs both the delayed success runnable and MSG_SHOW_UPDATE_SUCCESS. onDestroy
     * removes both, so neither touches the views after the activity is gone.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this::handleMessage);
    private ListenerForwarder updater;

    @Override
    public void initData() {
        // Must be loaded before initViews, which hands this list to the adapter.
        firmwareList = FirmwareUpgradeHelper.getUpgradeCandidates();
        connectedColor = Color.parseColor("#08D7EA");
        disconnectedColor = Color.parseColor("#999999");
        initViews();
        // The updater wraps an UpdateCallback for this activity. initListeners later attaches the
        // result callback to it.
        updater = new ListenerForwarder(new UpdateCallback(this));
        // Registers this activity as the StatusHandler that receives onStatus. onDestroy unbinds
        // it by passing null.
        ServiceFacade.getInstance().bindListener(this);
        SdkCommandSender.getInstance().sendVoiceConfig((byte) 0, null);
    }

    @Override
    protected void initWindow() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.x8s21_activity_drone_updating;
    }

    private void initViews() {
        returnView = findViewById(R.id.iv_return);
        progressBar = findViewById(R.id.rpb_update_progress);
        progressBar.enableDrawDigital(true);
        resultImage = findViewById(R.id.img_update_result);
        updatingText = findViewById(R.id.tv_updating);
        failedHint = findViewById(R.id.tv_failed_hint);
        startButton = findViewById(R.id.btn_start_update);
        ListView contentList = findViewById(R.id.listview_update_content);
        contentList.setAdapter(new FirmwareListAdapter(firmwareList, this));
        droneConnectIcon = findViewById(R.id.iv_drone_connect);
        connectState = findViewById(R.id.tv_connect_state);
        reasonDesc = findViewById(R.id.tv_reason_desc);
        updateStatusLayout = findViewById(R.id.rl_update_status);
        optimizationDescLayout = findViewById(R.id.optimization_desc_layout);
        FontUtils.applyFont(getAssets(), failedHint, updatingText);
        // A column count of 5 selects a different pair of drone images. connectListener later
        // switches the icon between the animation and the still picture.
        if (AppContextHolder.columnCount == 5) {
            connectAnimation = (AnimationDrawable) getDrawable(R.drawable.x8s21_anim_rxd_drone);
            connectedDrawable = getDrawable(R.drawable.x8s21_rxd_drone_connected);
        } else {
            connectAnimation = (AnimationDrawable) getDrawable(R.drawable.x8s21_anim_drone_connect);
            connectedDrawable = getDrawable(R.drawable.x8s21_pic_drone_connected);
        }
        // connectListener reads connectAnimation and connectedDrawable, so it is registered only
        // after they are loaded. It is removed in onDestroy.
        DroneHub.getInstance().addStateListener(connectListener);
    }

    private void onCancelClick(View view) {
        AppConfig.simulateMode = false;
        finish();
    }

    /**
     * Once updateFinished is set, this button only leaves the screen. Otherwise it swaps the
     * description for the status layout and hides start and return so the user can't leave
     * mid-update. It then feeds the upgrade infos to the updater. When needsRetry is set, it
     * requests a fresh list instead of pushing the infos as updated.
     */
    private void onStartClick(View view) {
        if (updateFinished) {
            AppConfig.simulateMode = false;
            finish();
        } else {
            returnView.setVisibility(View.INVISIBLE);
            optimizationDescLayout.setVisibility(View.GONE);
            updateStatusLayout.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);
            reasonDesc.setVisibility(View.GONE);
            AppConfig.simulateMode = true;
            updater.onFirmwareListLoaded(FirmwareUpgradeHelper.getUpgradeInfos());
            if (!needsRetry) {
                updater.onFirmwareListUpdated(FirmwareUpgradeHelper.getUpgradeInfos());
            } else {
                updater.requestList(null);
            }
        }
    }

    /**
     * Returns true only for the success-dialog code, so any other message is reported as not
     * handled.
     */
    private boolean handleMessage(Message msg) {
        if (msg.what == MSG_SHOW_UPDATE_SUCCESS) {
            showUpdateSuccessDialog();
            return true;
        }
        return false;
    }

    @Override
    public void initListeners() {
        returnView.setOnClickListener(this::onCancelClick);
        startButton.setOnClickListener(this::onStartClick);
        updater.setNightSceneDialog(new NightSceneDialog() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResult(boolean success, int progress, Set<FirmwareInfo> fwInfo, String tag) {
                // The update counts as finished only on success with progress 100 and a non-null
                // result set. Any other successful report, including 100 with a null set, is
                // handled as progress.
                if (success) {
                    if (100 == progress && fwInfo != null) {
                        // The result UI appears 5 s after completion and runs on the UI thread
                        // through the handler, so onDestroy can still cancel it.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 升级成功显示UI页面
                                updateFinished = true;
                                AppConfig.simulateMode = false;
                                HostConstants.clearLocalFwEntitys();
                                LocalFirmwareCache.getInstance().version = -1;
                                setStartEnabled(true);
                                startButton.setVisibility(View.VISIBLE);
                                startButton.setText(R.string.x8_update_success);
                                returnView.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                failedHint.setVisibility(View.GONE);
                                showUpdateResult(fwInfo, true);
                                resultImage.setImageResource(R.drawable.x8_img_updating_success);
                                resultImage.setVisibility(View.VISIBLE);
                            }
                        }, 5000);

                    } else {
                        // Example: with maxProgress at 40, a report of 35 leaves the bar at 40,
                        // while the text below still updates.
                        if (progress >= maxProgress) {
                            //防止进度条有来回跳动的现象
                            maxProgress = progress;
                            progressBar.setProgress(progress);
                        }
                        // A null tag shows the generic hint. Otherwise the tag is placed into the
                        // updating format string.
                        String text = tag == null ? getString(R.string.x8_update_hint_one)
                                : String.format(getString(R.string.x8_updating), tag);
                        updatingText.setText(text);
                        if (startButton.getVisibility() == View.VISIBLE) {
                            startButton.setVisibility(View.GONE);
                        }
                        updateFinished = false;
                        AppConfig.simulateMode = true;
                        // Whatever its earlier state, start ends up INVISIBLE while progress is
                        // arriving. It then keeps its layout space but can't be tapped.
                        startButton.setVisibility(View.INVISIBLE);
                        failedHint.setVisibility(View.GONE);
                        returnView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Failure also sets updateFinished, so start (now showing the failed text)
                    // becomes the exit button. showDialog is false here, so no success dialog is
                    // queued.
                    startButton.setVisibility(View.VISIBLE);
                    startButton.setText(R.string.x8_update_failed);
                    startButton.setTextColor(Color.parseColor("#F50321"));
                    setStartEnabled(true);
                    resultImage.setVisibility(View.VISIBLE);
                    failedHint.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    returnView.setVisibility(View.VISIBLE);
                    updateFinished = true;
                    AppConfig.simulateMode = false;
                    // 升级失败展示升级失败界面
                    showUpdateResult(fwInfo, false);
                    resultImage.setVisibility(View.VISIBLE);
                    resultImage.setImageResource(R.drawable.x8s_update_error_4);
                    if (updatingText.getText().equals("")) {
                        updatingText.setText(tag);
                    }
                }
            }
        });
    }

    @Override
    public void onStatusReset() {

    }

    /**
     * Unavailable disables start unless the update is finished, and shows the reason. Two reasons
     * set needsRetry, which nothing here resets, so it stays set for the rest of the activity.
     */
    @Override
    public void onStatus(boolean available, int reason) {
        if (!available) {
            setStartEnabled(false);
            if (reason == R.string.x8_update_err_updating
                    || reason == R.string.x8_error_code_update_2) {
                needsRetry = true;
            }
            AppLog.info("DroneUpdate", "reason=" + reason);
            // reason is used as a string resource id, so callers must pass a valid id.
            reasonDesc.setText(reason);
        } else {
            reasonDesc.setText("");
            setStartEnabled(true);
        }
    }

    /**
     * Only the "connected drone without relay" case shows the connected state. A drone reached
     * through the relay, or no drone at all, shows the not-connected text and the running
     * animation.
     */
    private final ConnectionListener connectListener = new ConnectionListener() {

        @Override
        public void onConnectionState(ConectState conectState) {
            // droneConnected starts false, so a first report with no drone is ignored, and the
            // icon keeps its layout default until the drone connects.
            if (droneConnected == conectState.isConnectDrone()) {
                return;
            }
            droneConnected = conectState.isConnectDrone();
            if (conectState.isConnectDrone() && !conectState.isConnectRelay()) {
                connectState.setText(R.string.x8s21_drone_connected);
                connectState.setTextColor(connectedColor);
                connectAnimation.stop();
                droneConnectIcon.setImageDrawable(connectedDrawable);
            } else {
                connectState.setTextColor(disconnectedColor);
                connectState.setText(R.string.x8s21_drone_not_connect);
                droneConnectIcon.setImageDrawable(connectAnimation);
                connectAnimation.start();
            }
        }

    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppConfig.simulateMode = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Released while this screen is in front and restarted in onStop. showUpdateResult also
        // restarts it when a result arrives.
        ServiceFacade.getInstance().release();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ServiceFacade.getInstance().startService();
    }

    /**
     * Unbinds the status handler, clears the shared flag and drops the connection listener.
     * Removing every pending handler callback keeps the 5 s result UI and the 2 s dialog from
     * running after destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ServiceFacade.getInstance().bindListener(null);
        updater.onListStart();
        AppConfig.simulateMode = false;
        DroneHub.getInstance().removeStateListener(connectListener);
        connectAnimation.stop();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * After updateFinished, start stays enabled whatever value is passed in.
     */
    private void setStartEnabled(boolean val) {
        if (updateFinished) {
            startButton.setEnabled(true);
        } else {
            startButton.setEnabled(val);
        }
    }

    private void showUpdateSuccessDialog() {
        String title = getString(R.string.x8_update_success);
        String desc = getString(R.string.x8s21_update_success_tips);
        new CheckBoxDialog(this, title, desc, null).show();
    }

    /**
     * 显示固件升级成功或失败的结果
     */

    private void showUpdateResult(Set<FirmwareInfo> fwInfo, boolean showDialog) {
        // Results of "0" join the success list and are saved as local firmware. Results of "1"
        // join the failure list as name_errorCode. Any other result is skipped. Each list loses
        // its trailing separator and gains its suffix, and failures come first. Example: A with
        // "0" and B with "1" and code 7 gives "B_7" plus the failed text, a newline, then "A" plus
        // the success text.
        StringBuilder sBuilder = new StringBuilder();
        StringBuilder fBuilder = new StringBuilder();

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
        }

        if (!TextUtils.isEmpty(fBuilder.toString())) {
            fBuilder.deleteCharAt(fBuilder.length() - 1);
            fBuilder.append(getString(R.string.x8_update_failed));
        }
        boolean errFlag = false;
        StringBuilder all = new StringBuilder();
        if (!TextUtils.isEmpty(fBuilder.toString())) {
            errFlag = true;
            all.append(fBuilder);
            all.append("\n");
        }
        if (!TextUtils.isEmpty(sBuilder.toString())) {
            all.append(sBuilder);
        }
        updatingText.setText(all.toString());
        progressBar.setProgress(100);
        // Restarts the service that onResume released, now that the update has ended.
        ServiceFacade.getInstance().startService();
        // The dialog appears 2 s later only when nothing failed and the caller asked for it. The
        // failure path passes false.
        if (!errFlag && showDialog) {
            handler.sendEmptyMessageDelayed(MSG_SHOW_UPDATE_SUCCESS, 2000);
        }
    }

}
