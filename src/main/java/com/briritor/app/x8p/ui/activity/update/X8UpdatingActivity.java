/*
 * Runs the firmware update screen and turns progress and result callbacks into UI. initData binds
 * the views, which turns AppConfig.simulateMode on. It then wraps an UpdateCallback in a
 * ListenerForwarder and either hands it the upgrade list to start, or, when resumed through
 * updating_key, loads the list and requests it again. initListeners registers a NightSceneDialog
 * whose onResult drives the progress ring, hint, warning and reconnect button, while
 * showUpdateResult sums up each firmware's outcome. simulateMode is cleared again by the reconnect
 * button, the back key and onDestroy.
 */
package com.briritor.app.x8p.ui.activity.update;

import app.codec.UpdateCallback;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cache.LocalFirmwareCache;

import com.briritor.app.x8p.R;
import com.briritor.host.HostConstants;
import com.briritor.host.LocalFwEntity;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.widget.DownRoundProgress;

import java.util.Set;

import app.util2.StatusBarUtils;
import app.util2.FontUtils;

import app.control2.ListenerForwarder;

import app.command2.NightSceneDialog;

import firmware.FirmwareInfo;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.core.AppConfig;
import app.core2.DroneHub;
import firmware.check.FirmwareUpgradeHelper;

/**
 * 正在更新的UI
 */
public class X8UpdatingActivity extends BaseActivity {

    private ListenerForwarder firmwareUpdater;
    private DownRoundProgress progressView;

    private TextView progressText;
    /**
     * Highest progress shown so far, so the ring never moves backward.
     */
    private volatile int maxProgress;
    /**
     * True when opened for an update that is already running (updating_key extra), false when
     * starting a new one.
     */
    private boolean isUpdatingMode;

    private TextView warningText;
    private TextView hintText;
    private ImageView resultImage;
    private TextView failureHintText;
    private Button reconnectButton;

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Without an intent the flag stays false, which means start mode.
            isUpdatingMode = intent.getBooleanExtra("updating_key", false);
        }
        bindViews();
        firmwareUpdater = new ListenerForwarder(new UpdateCallback(this));
        // Start mode passes the list as updated. Resume mode passes it as loaded and then requests
        // the list, ignoring the callback's result.
        if (!isUpdatingMode) {
            firmwareUpdater.onFirmwareListUpdated(FirmwareUpgradeHelper.getUpgradeInfos());
        } else {
            firmwareUpdater.onFirmwareListLoaded(FirmwareUpgradeHelper.getUpgradeInfos());
            firmwareUpdater.requestList(new ResultCallback() {
                @Override
                public void onResult(CmdResult result, Object data) {}
            });
        }
    }

    @Override
    public void initListeners() {
        reconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag before finishing undoes the switch made in bindViews.
                AppConfig.simulateMode = false;
                X8UpdatingActivity.this.finish();
            }
        });

        firmwareUpdater.setNightSceneDialog(new NightSceneDialog() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResult(boolean statusType, int process, Set<FirmwareInfo> data, String errMsg) {
                if (statusType) {
                    // Completion is shown only when 100 arrives together with data; 100 with null
                    // data falls through to the progress branch below.
                    if (100 == process && data != null) {
                        // The success state appears 5000 ms later. Stored firmware entries and the
                        // cached version are cleared before showUpdateResult saves the newly
                        // updated ones, so this order must stay.
                        reconnectButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                HostConstants.clearLocalFwEntitys();
                                LocalFirmwareCache.getInstance().version = -1;
                                reconnectButton.setVisibility(View.VISIBLE);
                                reconnectButton.setText(R.string.x8_update_success);
                                DroneHub.getInstance().getStateCache().setTargetResult(null);
                                warningText.setVisibility(View.INVISIBLE);
                                progressText.setVisibility(View.GONE);
                                showUpdateResult(data);
                                resultImage.setVisibility(View.VISIBLE);
                            }
                        }, 5000);
                    } else {
                        // Out-of-order progress is dropped: after 40, a report of 35 leaves the
                        // ring and text at 40, while a second 40 is drawn again.
                        if (process >= maxProgress) {
                            maxProgress = process;
                            progressView.setProgress(process);
                            progressText.setText(process + "%");
                        }
                        // A null errMsg gives the generic hint; otherwise errMsg is formatted into
                        // the updating string.
                        String updateText = (errMsg == null) ? getString(R.string.x8_update_hint_one) : String.format(getString(R.string.x8_updating), errMsg);
                        hintText.setText(updateText);
                        // A visible reconnect button means an earlier failure view is showing; new
                        // progress brings back the in-progress layout.
                        if (reconnectButton.getVisibility() == View.VISIBLE) {
                            reconnectButton.setVisibility(View.GONE);
                            warningText.setText(getString(R.string.x8_update_warning));
                            warningText.setVisibility(View.VISIBLE);
                            progressText.setVisibility(View.VISIBLE);
                        }
                    }
                } else {//失败
                    reconnectButton.setVisibility(View.VISIBLE);
                    reconnectButton.setText(R.string.x8_update_connect);
                    resultImage.setVisibility(View.VISIBLE);
                    warningText.setVisibility(View.INVISIBLE);
                    progressText.setVisibility(View.GONE);
                    showUpdateResult(data);
                    // showUpdateResult has just set the hint from its summary, so errMsg is used
                    // only when that hint equals an empty string, as happens when no entry was
                    // reported.
                    if (hintText.getText().equals("")) {
                        hintText.setText(errMsg);
                    }
                }
            }
        });
    }

    /**
     * Builds a summary from each firmware's result. "0" counts as success and is saved as a local
     * firmware entry, "1" counts as failure and is written as name_errorCode, and any other value
     * is skipped. Entries are joined by "、"; the trailing copy is removed before the suffix string
     * is added.
     */
    private void showUpdateResult(Set<FirmwareInfo> infos) {
        StringBuilder successText = new StringBuilder();
        StringBuilder failureText = new StringBuilder();
        if (infos != null) {
            for (FirmwareInfo info : infos) {
                if ("0".equalsIgnoreCase(info.getUpdateResult())) {//success
                    successText.append(info.getSysName());
                    successText.append("、");
                    HostConstants.saveLocalFirmware(new LocalFwEntity(info.getType(), info.getModel(), info.getLogicVersion(), ""));
                }
                if ("1".equalsIgnoreCase(info.getUpdateResult())) {//failure
                    failureText.append(info.getSysName());
                    failureText.append("_");
                    failureText.append(info.getErrorCode());
                    failureText.append("、");
                }
            }
        }

        // The outcome is failed if any failure exists, or if nothing succeeded. Example: {A:"0",
        // B:"1" with code 5} gives "B_5" plus the failed text, a newline, then "A" plus the
        // success text, and is shown as failed. An empty or null set also shows as failed, with an
        // empty hint.
        boolean hasSuccess = true;
        boolean isFailed = true;
        if (!TextUtils.isEmpty(successText.toString())) {
            successText.deleteCharAt(successText.length() - 1);
            successText.append(getString(R.string.x8_update_success1));
        } else {
            hasSuccess = false;
        }

        if (!TextUtils.isEmpty(failureText.toString())) {
            failureText.deleteCharAt(failureText.length() - 1);
            failureText.append(getString(R.string.x8_update_failed));
        }

        StringBuilder result = new StringBuilder();
        if (!TextUtils.isEmpty(failureText.toString())) {
            result.append(failureText.toString() + "\n");
        } else {
            // 没有失败项时，也没有成功项则仍按失败处理
            isFailed = !hasSuccess;
        }

        if (!TextUtils.isEmpty(successText.toString())) {
            result.append(successText.toString());
        }

        if (isFailed) {
            resultImage.setImageResource(R.drawable.x8s_update_error_4);
            failureHintText.setVisibility(View.VISIBLE);
        } else {
            resultImage.setImageResource(R.drawable.x8_img_updating_success);
            failureHintText.setVisibility(View.GONE);
        }

        if (isFailed) {
            hintText.setText(result.toString());
        } else {
            hintText.setText(result.toString());
        }
        // The ring is set to full whether or not the update succeeded.
        progressView.setProgress(100);
    }

    @Override
    protected void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarUtils.applyStatusBarStyle(this);
    }

    void bindViews() {
        progressView = (DownRoundProgress) findViewById(R.id.rpb_update_progress);
        resultImage = (ImageView) findViewById(R.id.img_update_result);
        hintText = (TextView) findViewById(R.id.tv_updating);
        failureHintText = (TextView) findViewById(R.id.x8_tv_update_failure_hint);
        warningText = (TextView) findViewById(R.id.tv_update_warnming);
        progressText = (TextView) findViewById(R.id.x8s_tv_updating_progress);
        reconnectButton = (Button) findViewById(R.id.btn_reconnect);
        AppConfig.simulateMode = true;
        FontUtils.setTypeface(getAssets(), warningText, hintText);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.x8s21_activity_updating;
    }

    @Override
    public void onBackPressed() {
        AppConfig.simulateMode = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Relies on firmwareUpdater having been created in initData. The state cache's target info
        // is cleared here, just as the success path clears its target result.
        firmwareUpdater.onListStart();
        AppConfig.simulateMode = false;
        DroneHub.getInstance().getStateCache().setTargetInfo(null);
    }

}
