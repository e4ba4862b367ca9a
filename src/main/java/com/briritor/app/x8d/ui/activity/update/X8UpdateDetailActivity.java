/*
 * Lists the firmware upgrade candidates and enables the start button only when status reports
 * allow it. initData loads the candidates from FirmwareUpgradeHelper, fills the list, wires the
 * start button, registers this activity as the ServiceController's StatusHandler and starts the
 * controller. onStatus then chooses the reason text, image and button state from the result, the
 * candidate types and the drone state. Starting opens X8UpdatingActivity with updating_key false.
 * That happens at once, or after a fixed 4-second wait behind a loading dialog when the camera
 * reports busy. onDestroy stops the controller.
 */
package com.briritor.app.x8d.ui.activity.update;

import app.codec.ServiceController;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briritor.app.x8d.R;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.network.entity.UpfirewareDto;
import com.briritor.widget.impl.NoDoubleClickListener;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import java.util.List;

import app.ui.LoadingDialog;
import app.util2.StatusBarUtils;
import app.ui.adapter.FirmwareDetailAdapter;
import app.command2.StatusHandler;
import app.core2.DroneHub;
import app.control2.SdkCommandSender;
import firmware.check.FirmwareUpgradeHelper;

public class X8UpdateDetailActivity extends BaseActivity implements StatusHandler {
    ListView contentList;
    FirmwareDetailAdapter firmwareAdapter;
    TextView reasonText;
    Button startButton;
    ImageView firmwareImage;
    ImageView returnImage;
    /**
     * Becomes true only when a successful status finds no blocking condition, and false when a
     * failure involves candidates for which hasOtherType is true.
     */
    private boolean updateReady;
    /**
     * A new dialog is built on each busy-camera click; dismissLoading does nothing if none was
     * ever shown.
     */
    private LoadingDialog loadingDialog;
    List<UpfirewareDto> firmwares;
    private final ServiceController presenter = new ServiceController();

    @Override
    public void initData() {
        reasonText = (TextView) findViewById(R.id.tv_reason);
        firmwareImage = (ImageView) findViewById(R.id.img_update_firmware);
        firmwareImage.setImageResource(R.drawable.x8_update_wait);
        returnImage = (ImageView) findViewById(R.id.x8_iv_update_detail_return);
        // An empty candidate list shows the connect error text, and the adapter still receives the
        // empty list.
        firmwares = FirmwareUpgradeHelper.getUpgradeCandidates();
        if (!firmwares.isEmpty()) {
            reasonText.setText(R.string.x8_update_ready);
        } else {
            reasonText.setText(R.string.x8_update_err_connect);
        }
        contentList = (ListView) findViewById(R.id.listview_update_content);
        firmwareAdapter = new FirmwareDetailAdapter(firmwares, this);
        contentList.setAdapter(firmwareAdapter);
        startButton = (Button) findViewById(R.id.btn_start_update);
        startButton.setOnClickListener(new NoDoubleClickListener(800) {
            @Override
            protected void onNoDoubleClick(View v) {
                onStartUpdateClicked();
            }
        });
        // The handler is registered before start, and stop in onDestroy ends the controller.
        presenter.setListener(this);
        presenter.start();
    }

    /**
     * 开始升级按钮的点击处理
     */
    private void onStartUpdateClicked() {
        // When the camera is not busy the updating screen opens at once. Otherwise a command is
        // sent, a dialog is shown, and after 4000 ms the updating screen opens anyway; no reply to
        // the command is awaited.
        if (X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().isCameraStateBusy() == false) {
            gotoUpdatingActivity();
        } else {
            sendUpdateRequest();
            showLoading();
            // View.postDelayed runs the task on the UI thread, so the dialog and the activity
            // start are handled there.
            startButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                    gotoUpdatingActivity();
                }
            }, 4000);
        }
    }

    private void gotoUpdatingActivity() {
        Bundle bundle = new Bundle();
        // The value false makes X8UpdatingActivity begin a new run through onFirmwareListUpdated,
        // while true makes it resume through onFirmwareListLoaded and requestList.
        bundle.putBoolean("updating_key", false);
        openActivity(X8UpdatingActivity.class, bundle);
    }

    private void dismissLoading() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    private void showLoading() {
        loadingDialog = new LoadingDialog(this);
        // The dialog can't be cancelled by touching outside it or by back, so the user waits out
        // the full delay.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    private void sendUpdateRequest() {
        // Sends a voice-pair command with fixed byte arguments through the SDK sender singleton;
        // nothing here reads a reply.
        SdkCommandSender.getInstance().sendVoicePair((byte) 0x67, (byte) 0, null);
    }

    @Override
    protected void setupWindow() {
        // Android applies requestWindowFeature only if it is called before the content view is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarUtils.applyStatusBarStyle(this);
    }

    @Override
    public void onStatus(boolean result, int code) {
        // On failure the report is ignored entirely unless hasOtherType finds a matching
        // candidate. Otherwise the start button is disabled and the code, a string resource id,
        // picks the image and becomes the reason text.
        if (!result) {
            if (!FirmwareUpgradeHelper.hasOtherType(firmwares)) {
                return;
            }
            updateReady = false;

            startButton.setEnabled(false);
            // The same error name is checked against both the app's and the SDK's R classes
            // because the code may be an id from either resource set.
            if (code == R.string.x8_error_code_update_3 || code == com.briritor.x8sdk.R.string.x8_error_code_update_3) {
                firmwareImage.setImageResource(R.drawable.x8s_update_error_1);
            } else if (code == com.briritor.x8sdk.R.string.x8_error_code_update_5) {
                firmwareImage.setImageResource(R.drawable.x8s_update_error_2);
            } else if (code == R.string.x8_update_err_lowpower || code == R.string.x8_error_code_update_22) {
                // 电量不足
                firmwareImage.setImageResource(R.drawable.x8s_update_error_5);
            } else if (code == R.string.x8_update_err_updating || code == R.string.x8_error_code_update_2) {
                // An "already updating" code opens the updating screen in resume mode; the reason
                // text below is still set on this screen.
                Bundle bundle = new Bundle();
                bundle.putBoolean("updating_key", true);
                openActivity(X8UpdatingActivity.class, bundle);
            }

            reasonText.setText(code);
        } else {
            // Here code is reused, with 0 meaning nothing blocks. Without type 1 or 11 candidates,
            // the checks run in order (not connected, in sky, no linked device) and the first
            // match wins. For example, connected and on the ground with a link count of 0 gives
            // the a12ununited text. With type 1 or 11 candidates, only a connected drone in the
            // sky blocks.
            code = 0;
            if (!FirmwareUpgradeHelper.hasTypeOneOrEleven(firmwares)) {
                if (!DroneHub.getInstance().getConnectState().isConnectDrone()) {
                    code = R.string.x8_update_err_connect;
                    firmwareImage.setImageResource(R.drawable.x8s_update_error_7);
                } else if (DroneHub.getInstance().getAircraft().isInSky()) {
                    // 在空中
                    code = R.string.x8_update_err_insky;
                    firmwareImage.setImageResource(R.drawable.x8s_update_error_6);
                } else if (DroneHub.getInstance().getLinkManager().getLinkCount() <= 0) {
                    // A12未联合
                    code = R.string.x8_update_err_a12ununited;
                    firmwareImage.setImageResource(R.drawable.x8s_update_error_7);
                }
            } else {
                if (DroneHub.getInstance().getConnectState().isConnectDrone()) {
                    if (DroneHub.getInstance().getAircraft().isInSky()) {
                        // 在空中
                        code = R.string.x8_update_err_insky;
                        firmwareImage.setImageResource(R.drawable.x8s_update_error_6);
                    }
                }
            }
            // Any blocker disables start and shows its text; none enables start and shows the
            // ready state.
            if (code != 0) {
                reasonText.setText(code);
                startButton.setEnabled(false);
            } else {
                updateReady = true;
                reasonText.setText(R.string.x8_update_ready);
                startButton.setEnabled(true);
                firmwareImage.setImageResource(R.drawable.fimisdk_update_wait);
            }
        }
    }

    /**
     * Reset notifications cause no change on this screen.
     */
    @Override
    public void onStatusReset() {
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is stopped after the base class finishes its own teardown.
        presenter.stop();
    }

    @Override
    public void bindListeners() {
        returnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.x8d_activity_update_detail;
    }
}
