/*
 * Runs a multi-firmware upgrade and shows its progress and outcome. initData reads updating_key
 * from the intent and feeds FirmwareUpgradeHelper's upgrade infos to a ListenerForwarder wrapped
 * around an UpdateCallback. With false it calls onFirmwareListUpdated; with true it calls
 * onFirmwareListLoaded and then requestList(null). bindListeners installs a NightSceneDialog whose
 * onResult updates the progress bar and hint, and on completion or failure builds the per-firmware
 * summary through showResult. AppConfig.simulateMode is set true when the views are bound and set
 * false on back, on the reconnect click and in onDestroy.
 */
package com.briritor.app.x8d.ui.activity.update;

import app.codec.UpdateCallback;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cache.LocalFirmwareCache;

import com.briritor.app.x8d.R;
import com.briritor.host.HostConstants;
import com.briritor.host.LocalFwEntity;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.widget.DownRoundProgress;

import java.util.Set;

import firmware.FirmwareInfo;
import app.util2.FontUtils;
import app.control2.ListenerForwarder;
import app.command2.NightSceneDialog;
import app.core2.DroneHub;
import app.core.AppConfig;
import firmware.check.FirmwareUpgradeHelper;

public class X8UpdatingActivity extends BaseActivity {

    private TextView hintText;
    private TextView warningText;
    private TextView progressText;
    private TextView failureHintText;
    private Button reconnectButton;
    private ImageView resultImage;
    private DownRoundProgress progressView;
    /**
     * Holds the highest percentage shown so far, so the bar never moves backwards.
     */
    private volatile int maxProgress;
    private ListenerForwarder updateController;
    /**
     * Remains false when there is no intent or no extra.
     */
    private boolean updatingFlag;

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            updatingFlag = intent.getBooleanExtra("updating_key", false);
        }
        initViews();
        updateController = new ListenerForwarder(new UpdateCallback(this));
        // False starts a new run from the current upgrade infos; true hands the same infos over as
        // already loaded and asks for the list again to resume.
        if (!updatingFlag) {
            updateController.onFirmwareListUpdated(FirmwareUpgradeHelper.getUpgradeInfos());
        } else {
            updateController.onFirmwareListLoaded(FirmwareUpgradeHelper.getUpgradeInfos());
            updateController.requestList(null);
        }
    }

    @Override
    protected void setupWindow() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    void initViews() {
        progressView = (DownRoundProgress) findViewById(R.id.rpb_update_progress);
        resultImage = (ImageView) findViewById(R.id.img_update_result);
        hintText = (TextView) findViewById(R.id.tv_updating);
        failureHintText = (TextView) findViewById(R.id.x8_tv_update_failure_hint);
        warningText = (TextView) findViewById(R.id.tv_update_warnming);
        progressText = (TextView) findViewById(R.id.x8s_tv_updating_progress);
        reconnectButton = (Button) findViewById(R.id.btn_reconnect);
        // Setting simulateMode here means every code path that leaves the screen must clear it
        // again.
        AppConfig.simulateMode = true;
        FontUtils.setFont(getAssets(), warningText, hintText);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppConfig.simulateMode = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls onListStart on the forwarder during teardown, then clears the simulate flag and
        // the cached target info.
        updateController.onListStart();
        AppConfig.simulateMode = false;
        DroneHub.getInstance().getStateCache().setTargetInfo(null);
    }

    @Override
    public void bindListeners() {
        reconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.simulateMode = false;
                finish();
            }
        });
        updateController.setNightSceneDialog(new NightSceneDialog() {
            // Stored local firmware entries are cleared and the cached version reset to -1 before
            // showResult, so the saved entries afterwards hold only firmware that succeeded in
            // this run.
            private void showSuccess( Set infos) {
                HostConstants.clearLocalFwEntitys();
                LocalFirmwareCache.getInstance().version = -1;
                reconnectButton.setVisibility(View.VISIBLE);
                reconnectButton.setText(R.string.x8_update_success);
                DroneHub.getInstance().getStateCache().setTargetResult(null);
                warningText.setVisibility(View.INVISIBLE);
                progressText.setVisibility(View.GONE);
                showResult(infos);
                resultImage.setVisibility(View.VISIBLE);
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onResult(boolean result, int percent, Set<FirmwareInfo> infos, String msg) {
                if (result) {
                    // Completion needs a successful result, exactly 100 and a non-empty set; the
                    // success view then appears after 5000 ms. A 100 with no infos is treated as
                    // ordinary progress.
                    if (100 == percent && infos != null && !infos.isEmpty()) {
                        reconnectButton.postDelayed(() -> showSuccess(infos), 5000);
                    } else {
                        // 进度只增不减
                        if (percent >= maxProgress) {
                            maxProgress = percent;
                            progressView.setProgress(percent);
                            progressText.setText(percent + "%");
                        }
                        // With no message a generic hint is shown; otherwise the message is
                        // formatted into the updating text.
                        String content = msg == null ? getString(R.string.x8_update_hint_one) : String.format(getString(R.string.x8_updating), msg);
                        hintText.setText(content);
                        // A visible reconnect button means a result was shown earlier, so the next
                        // progress report restores the progress layout.
                        if (reconnectButton.getVisibility() == View.VISIBLE) {
                            reconnectButton.setVisibility(View.GONE);
                            warningText.setText(getString(R.string.x8_update_warning));
                            warningText.setVisibility(View.VISIBLE);
                            progressText.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Failure replaces the progress layout with the reconnect button, the result
                    // image and the per-firmware summary.
                    reconnectButton.setVisibility(View.VISIBLE);
                    reconnectButton.setText(R.string.x8_update_connect);
                    resultImage.setVisibility(View.VISIBLE);
                    warningText.setVisibility(View.INVISIBLE);
                    progressText.setVisibility(View.GONE);
                    showResult(infos);
                    // showResult leaves the hint as an empty string when no info has result "0" or
                    // "1", which is the case this check looks for; the message then takes its
                    // place.
                    if (hintText.getText().equals("")) {
                        hintText.setText(msg);
                    }
                }
            }
        });
    }

    /**
     * Infos with result "0" count as successes and are saved as local firmware entries; infos with
     * "1" count as failures and are shown as name_errorCode. Other values are skipped. With A
     * succeeding and B failing with code 7, the hint becomes "B_7" plus the failed text, a
     * newline, then "A" plus the success text. Any failure selects the error image, and the bar is
     * always set to 100.
     */
    private void showResult(Set<FirmwareInfo> infos) {
        StringBuilder successText = new StringBuilder();
        StringBuilder failureText = new StringBuilder();
        if (infos != null) {
            for (FirmwareInfo info : infos) {
                if ("0".equalsIgnoreCase(info.getUpdateResult())) {
                    successText.append(info.getSysName()).append("、");
                    HostConstants.saveLocalFirmware(new LocalFwEntity(info.getType(), info.getModel(), info.getLogicVersion(), ""));
                }
                if ("1".equalsIgnoreCase(info.getUpdateResult())) {
                    failureText.append(info.getSysName()).append("_").append(info.getErrorCode()).append("、");
                }
            }
        }
        if (!TextUtils.isEmpty(successText)) {
            // Removes the trailing "、" separator before the suffix is added.
            successText.deleteCharAt(successText.length() - 1);
            successText.append(getString(R.string.x8_update_success1));
        }
        if (!TextUtils.isEmpty(failureText.toString())) {
            failureText.deleteCharAt(failureText.length() - 1);
            failureText.append(getString(R.string.x8_update_failed));
        }
        StringBuilder result = new StringBuilder();
        boolean showFailure = false;
        if (!TextUtils.isEmpty(failureText)) {
            result.append(failureText).append("\n");
            showFailure = true;
        }
        if (!TextUtils.isEmpty(successText.toString())) {
            result.append(successText.toString());
        }
        if (showFailure) {
            resultImage.setImageResource(R.drawable.x8s_update_error_4);
            failureHintText.setVisibility(View.VISIBLE);
        } else {
            resultImage.setImageResource(R.drawable.x8_img_updating_success);
            failureHintText.setVisibility(View.GONE);
        }
        if (showFailure) {
            hintText.setText(result.toString());
        } else {
            hintText.setText(result.toString());
        }
        progressView.setProgress(100);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.x8d_activity_updating;
    }
}
