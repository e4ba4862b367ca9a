/*
 * Runs a firmware update and shows its progress and final result. initView reads the updating_key
 * extra: false starts a new update with the firmware from UpdateUtil, true continues one already
 * running and queries its progress. Progress, completion and failure arrive through the
 * UpdateProgressListener set in bindListeners. That listener moves the ring and percent forward,
 * and on completion or failure shows the reconnect button and a per-firmware summary built by
 * showUpdateResult. KernelState.isUpdating is set while the page is open and cleared when it is
 * left after the update ends, or when it is destroyed.
 */
package com.briritor.app.x8s21.ui.activity.update;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.host.HostConstants;
import com.briritor.host.LocalFwEntity;
import com.briritor.kernel.KernelState;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.connect.callback.ResultCallback;
import com.briritor.kernel.connect.callback.ResultInfo;
import com.briritor.kernel.utils.FontUtil;
import com.briritor.kernel.utils.WindowUtil;
import com.briritor.widget.DownRoundProgress;
import com.briritor.x8sdk.cache.FirmwareCache;
import com.briritor.x8sdk.listener.UpdateProgressListener;
import com.briritor.x8sdk.manager.UpdateManager;
import com.briritor.x8sdk.state.CameraStateHolder;
import com.briritor.x8sdk.update.UpdateUtil;
import com.briritor.x8sdk.update.bean.UpdateResult;

import java.util.List;

/**
 * @desc 固件升级中
 */
public class X8UpdatingActivity extends BaseActivity {

    /**
     * 标志位，是否在升级过程
     */
    private boolean updating;
    /**
     * 升级过程使用
     * 界面上的进度条圆环
     */
    private DownRoundProgress progressRing;

    /**
     * 升级过程使用
     * 界面上的百分比进度的数字展示
     */
    private TextView progressText;
    /**
     * 升级过程使用
     * 界面上的警告信息提示
     */
    private TextView warningText;

    /**
     * 升级过程使用
     * 显示升级结果
     */
    private ImageView resultImage;
    /**
     * 升级过程使用
     * 界面上的提示信息
     */
    private TextView hintText;

    /**
     * 升级过程使用
     * 升级失败时的提示信息
     */
    private TextView failureHintText;

    /**
     * 升级过程使用
     * 升级结束后显示，点击关闭页面
     */
    private Button btnReconnect;

    /**
     * 升级过程使用
     * 升级管理器
     */
    private UpdateManager updateManager;

    /**
     * 升级过程使用
     * 已显示的升级进度，进度只增不减
     */
    private volatile int progress;

    @Override
    protected int getLayoutId() {
        return R.layout.x8s21_activity_updating;
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing intent or extra leaves updating false, so the page starts a new update.
            updating = intent.getBooleanExtra("updating_key", false);
        }
        initViews();

        // Must exist before bindListeners runs, since that method sets the progress listener on
        // this manager.
        updateManager = new UpdateManager(this);

        //不是升级进入，通过连接进入。开始升级。
        if (!updating)
            updateManager.startUpdate(UpdateUtil.getUpdateFirmwares());
        else {
            updateManager.continueUpdate(UpdateUtil.getUpdateFirmwares());
            // The callback ignores its result; shown progress changes only through the listener
            // set in bindListeners.
            updateManager.queryUpdateProgress(new ResultCallback() {
                @Override
                public void onResult(ResultInfo result, Object o) {
                }
            });
        }
    }

    @Override
    protected void setWindowFlags() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //防止锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowUtil.setFullScreen(this);
    }

    void initViews() {
        progressRing = findViewById(R.id.rpb_update_progress);
        resultImage = findViewById(R.id.img_update_result);
        hintText = findViewById(R.id.tv_updating);
        failureHintText = findViewById(R.id.x8_tv_update_failure_hint);
        warningText = findViewById(R.id.tv_update_warnming);
        progressText = findViewById(R.id.x8s_tv_updating_progress);
        btnReconnect = findViewById(R.id.btn_reconnect);

        // The flag is cleared again on back once the update has ended, on the reconnect click and in onDestroy.
        KernelState.isUpdating = true;

        FontUtil.applyFont(getAssets(), warningText, hintText);


    }

    /**
     * super.onBackPressed is not called, so back alone does not close this page; the reconnect
     * button finishes it.
     */
    @Override
    public void onBackPressed() {

        // The button is visible only after a failure or completion, so a running update keeps the flag.
        if (btnReconnect.getVisibility() == View.VISIBLE)
            KernelState.isUpdating = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the manager and clears the flag even if the update is still running, then
        // removes the camera state listener.
        updateManager.release();
        KernelState.isUpdating = false;
        CameraStateHolder.getInstance().getCameraState().setOnStateListener(null);
    }

    @Override
    public void bindListeners() {
        btnReconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KernelState.isUpdating = false;
                X8UpdatingActivity.this.finish();
            }
        });
        updateManager.setUpdateListener(new UpdateProgressListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onUpdateProgress(boolean success, int percent, List<UpdateResult> updateResults, String msg) {
                if (success) {
                    // Completion needs both 100 percent and a result list; 100 with null results
                    // falls to the progress branch and only fills the ring.
                    if (100 == percent && updateResults != null) {
                        //固件升级完成，延时显示升级结果

                        btnReconnect.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Stored local firmware records and the firmware cache are cleared
                                // first, so showUpdateResult then saves fresh records only for
                                // firmware whose result code is 0.
                                com.briritor.host.HostConstants.clearLocalFwEntitys();
                                FirmwareCache.getInstance().clear();

                                btnReconnect.setVisibility(View.VISIBLE);
                                btnReconnect.setText(R.string.x8_update_success);
                                CameraStateHolder.getInstance().getCameraState().setOnNoticeListener(null);
                                warningText.setVisibility(View.INVISIBLE);
                                progressText.setVisibility(View.GONE);
                                showUpdateResult(updateResults);
                                resultImage.setVisibility(View.VISIBLE);
                            }
                        }, 5000);

                    } else {
                        //升级进度提示
                        if (percent >= progress) {
                            progress = percent;
                            progressRing.setProgress(percent);
                            progressText.setText(percent + "%");
                        }
                        // A null msg shows the generic hint; otherwise msg is put into the
                        // x8_updating format.
                        String hint = msg == null ? getString(R.string.x8_update_hint_one) : String.format(getString(R.string.x8_updating), msg);
                        hintText.setText(hint);
                        // A visible button means a result screen was showing; new progress hides
                        // the button and restores the warning and the percent.
                        if (btnReconnect.getVisibility() == View.VISIBLE) {
                            btnReconnect.setVisibility(View.GONE);
                            warningText.setText(getString(R.string.x8_update_warning));
                            warningText.setVisibility(View.VISIBLE);
                            progressText.setVisibility(View.VISIBLE);
                        }
                    }

                } else {   //升级失败
                    // Failure shows the button with the reconnect text, the result image and the
                    // summary; showUpdateResult picks the image.
                    btnReconnect.setVisibility(View.VISIBLE);
                    btnReconnect.setText(R.string.x8_update_connect);
                    resultImage.setVisibility(View.VISIBLE);
                    warningText.setVisibility(View.INVISIBLE);
                    progressText.setVisibility(View.GONE);
                    //列出升级结果报表
                    showUpdateResult(updateResults);
                    // msg is only a fallback for when the hint text is still empty after the
                    // summary.
                    if (hintText.getText().equals(""))
                        hintText.setText(msg);
                }
            }
        });
    }

    /**
     * 生成页面显示的升级结果
     * 1. 升级失败的项目列在前面，升级成功的项目列在后面
     * 2. 升级成功的固件信息保存到本地
     *
     * @param updateResults 各固件的升级结果
     */
    private void showUpdateResult(List<UpdateResult> updateResults) {
        StringBuilder okBuider = new StringBuilder();
        StringBuilder errBuilder = new StringBuilder();

        if (updateResults != null) {
            for (UpdateResult temp : updateResults) {
                // Only result codes 0 and 1 are counted; any other code appears in neither list.
                // Each success is also saved locally as a LocalFwEntity with an empty last field.
                if ("0".equalsIgnoreCase(temp.getResultCode())) {
                    okBuider.append(temp.getFirmwareName()).append("、");
                    HostConstants.saveLocalFirmware(new LocalFwEntity(temp.getMcuTypeId(), temp.getVersionTypeId(), temp.getVersionNo(), ""));
                }
                if ("1".equalsIgnoreCase(temp.getResultCode())) {
                    errBuilder.append(temp.getFirmwareName()).append("_").append(temp.getErrorCode()).append("、");
                }
            }
        }
        boolean manyFailure = false;
        if (!TextUtils.isEmpty(okBuider.toString())) {
            //升级部分成功
            okBuider.deleteCharAt(okBuider.length() - 1).append(getString(R.string.x8_update_success1));

        } else {
            // With no successful firmware, including a null or empty list, the result counts as a
            // failure.
            manyFailure = true;
        }
        if (!TextUtils.isEmpty(errBuilder.toString())) {
            errBuilder.deleteCharAt(errBuilder.length() - 1).append(getString(R.string.x8_update_failed));

        }
        StringBuilder hintBuider = new StringBuilder();
        // Failures come first, then a newline and the successes, and any failure marks the result
        // as failed. Example: A with code 0 and B with code 1 and error 3 give "B_3" plus the
        // failed text, a newline, then "A" plus the success text.
        if (!TextUtils.isEmpty(errBuilder.toString())) {
            hintBuider.append(errBuilder.toString() + "\n");
            manyFailure = true;
        }
        if (!TextUtils.isEmpty(okBuider.toString())) {

            hintBuider.append(okBuider.toString());
        }


        if (manyFailure) {
            resultImage.setImageResource(R.drawable.x8s_update_error_4);
            failureHintText.setVisibility(View.VISIBLE);
        } else {
            resultImage.setImageResource(R.drawable.x8_img_updating_success);
            failureHintText.setVisibility(View.GONE);
        }
        if (manyFailure) {
            hintText.setText(hintBuider.toString());

        } else {
            hintText.setText(hintBuider.toString());

        }
        // The ring is filled to 100 for either outcome.
        progressRing.setProgress(100);
    }
}
