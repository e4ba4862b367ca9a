/*
 * Displays live readings from two IMU sensor sets and lets the user start an IMU check. onDestroy
 * makes the panel visible and starts refreshHandler. From then on it polls every 500 ms: each tick
 * asks the CommandSender for sets 1 and 2, writes scaled axis values and vector magnitudes into
 * the text views, and enables the check button only when the drone is connected and the aircraft
 * reports ready. The check button builds an ImuCheckController whose callbacks show a loading
 * dialog and then a result dialog. onHide stops the polling and cancels that check. bindView must
 * run before initViews and before any tick, because both use the views it finds.
 */
package app.x8.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8p.R;

import app.ack.ImuInfoAck;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.callbacks.TripleCallback;
import app.callbacks.ViewGroupPanel;
import app.control2.CommandSender;
import app.core2.DroneHub;
import app.ui.ImuResultDialog;
import app.ui.LoadingDialog;

/**
 * IMU检测面板
 * 显示传感器数据并提供检测功能
 */
public class ImuCheckPanel extends ViewGroupPanel {
    
    /**
     * Receives onThirdAction when the close button is pressed, so it must be set before that
     * click.
     */
    private TripleCallback panelCallback;
    /**
     * Source of both the readings and the checks. While it is null, a connected tick writes
     * nothing and the check button ignores clicks.
     */
    private CommandSender dataSource;
    /**
     * Holds the latest check controller so that onHide() can cancel a check that is still
     * running.
     */
    private ImuCheckController calibrator;
    /**
     * Created again at each check start; showImuResult dismisses the latest one.
     */
    private LoadingDialog loadingDialog;
    /**
     * Holds only the most recent result dialog, which its confirm handlers dismiss.
     */
    private ImuResultDialog resultDialog;
    
    // 控件引用
    private ImageView closeButton;
    private TextView accelXText, accelYText, accelZText;
    private TextView accel2XText, accel2YText, accel2ZText;
    private TextView gyroXText, gyroYText, gyroZText;
    private TextView gyro2XText, gyro2YText, gyro2ZText;
    private TextView magXText, magYText, magZText;
    private TextView accelModeText, accel2ModeText;
    private TextView gyroModeText, gyro2ModeText;
    private TextView magModeText;
    private Button checkButton;
    
    /**
     * Recomputed on every refresh tick; only the check button's state is derived from them.
     */
    private boolean checkEnabled;
    private boolean droneConnected;

    public ImuCheckPanel(View view) {
        super(view);
    }

    @Override
    public void bindView(View view) {
        // Every later lookup searches inside panelView, not view, so these ids must lie within
        // that layout.
        panelView = view.findViewById(R.id.x8_rl_main_mdify_sensor_layout);
        closeButton = panelView.findViewById(R.id.btn_return);
        
        // 第一组传感器
        gyroXText = panelView.findViewById(R.id.gyro_x);
        gyroYText = panelView.findViewById(R.id.gyro_y);
        gyroZText = panelView.findViewById(R.id.gyro_z);
        accelXText = panelView.findViewById(R.id.accel_x);
        accelYText = panelView.findViewById(R.id.accel_y);
        accelZText = panelView.findViewById(R.id.accel_z);
        magXText = panelView.findViewById(R.id.magx_x);
        magYText = panelView.findViewById(R.id.magx_y);
        magZText = panelView.findViewById(R.id.magx_z);
        gyroModeText = panelView.findViewById(R.id.gyro_mode);
        accelModeText = panelView.findViewById(R.id.accel_mode);
        magModeText = panelView.findViewById(R.id.magx_mode);
        
        // 第二组传感器
        gyro2XText = panelView.findViewById(R.id.gyro2_x);
        gyro2YText = panelView.findViewById(R.id.gyro2_y);
        gyro2ZText = panelView.findViewById(R.id.gyro2_z);
        accel2XText = panelView.findViewById(R.id.accel2_x);
        accel2YText = panelView.findViewById(R.id.accel2_y);
        accel2ZText = panelView.findViewById(R.id.accel2_z);
        gyro2ModeText = panelView.findViewById(R.id.gyro2_mode);
        accel2ModeText = panelView.findViewById(R.id.accel2_mode);
        
        checkButton = panelView.findViewById(R.id.btn_imu_check);
    }

    @Override
    public void initViews() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the panel and notifies the owner, then calls onHide() to stop polling
                // and cancel any running check.
                panelView.setVisibility(View.GONE);
                panelCallback.onThirdAction();
                onHide();
            }
        });
        
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataSource == null) return;
                // Each click builds a fresh controller that replaces any earlier one, so onHide
                // cancels only the latest check.
                calibrator = new ImuCheckController(rootView.getContext(), dataSource, calibrationListener);
                calibrator.showCheckDialog();
            }
        });
    }

    @Override
    public void onHide() {
        super.onHide();
        // Each tick schedules the next one, so removing the pending what=0 message ends the 500 ms
        // loop.
        if (refreshHandler != null) {
            refreshHandler.removeMessages(0);
        }
        if (calibrator != null) {
            calibrator.cancelCheck();
        }
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // Only defers to the base class. The check button's state comes from the refresh loop
        // instead.
        super.onConnectionChanged(connected);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        panelView.setVisibility(View.VISIBLE);
        // Starts polling after 10 ms. Every what=0 message queued here begins its own
        // self-rescheduling chain, and onHide removes all of them.
        refreshHandler.sendEmptyMessageDelayed(0, 10);
    }

    // 校准回调
    ImuCheckController.ImuCheckCallback calibrationListener = new ImuCheckController.ImuCheckCallback() {
        @Override
        public void onCheckStarted() {
            // A new dialog for each check start; showImuResult later dismisses whichever dialog is
            // held here.
            loadingDialog = new LoadingDialog(panelView.getContext());
            loadingDialog.show();
        }

        @Override
        public void onCheckResult(int result, String message) {
            showImuResult(result, message);
        }

        @Override
        public void onRetry() {
        }
    };

    // 刷新处理器
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Readings are requested before the connection flags are refreshed; updateSensorValues
            // checks the link on its own.
            updateSensorValues();
            droneConnected = DroneHub.getInstance().getConnectState().isConnectDrone();
            // isReady() is queried only while connected, because the && short-circuits.
            checkEnabled = droneConnected && DroneHub.getInstance().getAircraft().isReady();
            checkButton.setEnabled(checkEnabled);
            // A disabled button is drawn at 40% opacity.
            checkButton.setAlpha(checkEnabled ? 1.0f : 0.4f);
            refreshHandler.sendEmptyMessageDelayed(0, 500);
        }
    };
    
    /**
     * 更新传感器数值显示
     */
    private void updateSensorValues() {
        // When disconnected, every field shows N/A and no request is sent.
        if (!DroneHub.getInstance().getConnectState().isConnectDrone()) {
            showNoData();
            return;
        }
        
        if (dataSource == null) return;
        
        // 处理第一组IMU数据
        dataSource.requestImuInfo(1, new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                // The payload is cast to ImuInfoAck and the result code is not examined. A null
                // payload leaves the previous readings on screen.
                ImuInfoAck imuInfo = (ImuInfoAck) data;
                if (imuInfo == null) return;
                
                // Raw values are in hundredths: a raw gyroX of 1234 is shown as 12.34.
                gyroXText.setText(String.valueOf(imuInfo.getGyroX() / 100.0f));
                gyroYText.setText(String.valueOf(imuInfo.getGyroY() / 100.0f));
                gyroZText.setText(String.valueOf(imuInfo.getGyroZ() / 100.0f));
                accelXText.setText(String.valueOf(imuInfo.getAccelX() / 100.0f));
                accelYText.setText(String.valueOf(imuInfo.getAccelY() / 100.0f));
                accelZText.setText(String.valueOf(imuInfo.getAccelZ() / 100.0f));
                magXText.setText(String.valueOf(imuInfo.getMagX() / 100.0f));
                magYText.setText(String.valueOf(imuInfo.getMagY() / 100.0f));
                magZText.setText(String.valueOf(imuInfo.getMagZ() / 100.0f));
                
                // Magnitude is the Euclidean norm of the raw axes, cut to an int before scaling.
                // Raw axes 300, 400, 0 give 500, shown as 5.0; raw axes 1, 1, 0 give 1.41, cut to
                // 1, shown as 0.01.
                int gyroMode = (int) Math.sqrt(
                    Math.pow(imuInfo.getGyroY(), 2) + 
                    Math.pow(imuInfo.getGyroX(), 2) + 
                    Math.pow(imuInfo.getGyroZ(), 2)
                );
                int accelMode = (int) Math.sqrt(
                    Math.pow(imuInfo.getAccelX(), 2) + 
                    Math.pow(imuInfo.getAccelY(), 2) + 
                    Math.pow(imuInfo.getAccelZ(), 2)
                );
                int magMode = (int) Math.sqrt(
                    Math.pow(imuInfo.getMagX(), 2) + 
                    Math.pow(imuInfo.getMagY(), 2) + 
                    Math.pow(imuInfo.getMagZ(), 2)
                );
                gyroModeText.setText(String.valueOf(gyroMode / 100.0f));
                accelModeText.setText(String.valueOf(accelMode / 100.0f));
                magModeText.setText(String.valueOf(magMode / 100.0f));
            }
        });
        
        // 处理第二组IMU数据
        dataSource.requestImuInfo(2, new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                ImuInfoAck imuInfo = (ImuInfoAck) data;
                // Same null rule as set 1.
                if (imuInfo == null) return;
                
                // Set 2 has no magnetometer fields, so only gyro and accel values and their two
                // magnitudes are written.
                gyro2XText.setText(String.valueOf(imuInfo.getGyroX() / 100.0f));
                gyro2YText.setText(String.valueOf(imuInfo.getGyroY() / 100.0f));
                gyro2ZText.setText(String.valueOf(imuInfo.getGyroZ() / 100.0f));
                accel2XText.setText(String.valueOf(imuInfo.getAccelX() / 100.0f));
                accel2YText.setText(String.valueOf(imuInfo.getAccelY() / 100.0f));
                accel2ZText.setText(String.valueOf(imuInfo.getAccelZ() / 100.0f));
                
                int gyroMode = (int) Math.sqrt(
                    Math.pow(imuInfo.getGyroY(), 2) + 
                    Math.pow(imuInfo.getGyroX(), 2) + 
                    Math.pow(imuInfo.getGyroZ(), 2)
                );
                int accelMode = (int) Math.sqrt(
                    Math.pow(imuInfo.getAccelX(), 2) + 
                    Math.pow(imuInfo.getAccelY(), 2) + 
                    Math.pow(imuInfo.getAccelZ(), 2)
                );
                gyro2ModeText.setText(String.valueOf(gyroMode / 100.0f));
                accel2ModeText.setText(String.valueOf(accelMode / 100.0f));
            }
        });
    }
    
    /**
     * 显示无数据状态
     */
    public void showNoData() {
        // Resets every axis and magnitude field of both sets, so no stale reading stays on screen
        // while disconnected.
        gyroXText.setText("N/A");
        gyroYText.setText("N/A");
        gyroZText.setText("N/A");
        accelXText.setText("N/A");
        accelYText.setText("N/A");
        accelZText.setText("N/A");
        magXText.setText("N/A");
        magYText.setText("N/A");
        magZText.setText("N/A");
        gyroModeText.setText("N/A");
        accelModeText.setText("N/A");
        magModeText.setText("N/A");
        
        gyro2XText.setText("N/A");
        gyro2YText.setText("N/A");
        gyro2ZText.setText("N/A");
        accel2XText.setText("N/A");
        accel2YText.setText("N/A");
        accel2ZText.setText("N/A");
        gyro2ModeText.setText("N/A");
        accel2ModeText.setText("N/A");
    }
    
    /**
     * May be null or replaced at any time; the next tick and the next check click use whatever is
     * set then.
     */
    public void setDataSource(CommandSender source) {
        this.dataSource = source;
    }
    
    /**
     * 显示IMU检测结果
     * @param result 检测结果 (0=错误, 1=正常, 2=异常)
     * @param message 描述信息
     */
    public void showImuResult(int result, String message) {
        // The loading dialog closes first for every result code, including codes that open no
        // dialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        
        // Only 0, 1 and 2 open a dialog. Any other code shows nothing. A new dialog replaces the
        // one held in resultDialog, and onConfirm dismisses whichever dialog that field holds at
        // that time.
        switch (result) {
            case 1:
                // Code 1 shows the normal text and passes null where code 2 passes the caller's
                // message.
                resultDialog = new ImuResultDialog(
                    panelView.getContext(),
                    getTextById(R.string.x8_fc_item_dialog_title),
                    getTextById(R.string.x8_fc_item_imu_normal),
                    null,
                    false,
                    new ImuResultDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            if (resultDialog != null && resultDialog.isShowing()) {
                                resultDialog.dismiss();
                            }
                        }
                    }
                );
                resultDialog.show();
                break;
                
            case 2:
                // Code 2 shows the abnormal text along with the message supplied by the
                // controller.
                resultDialog = new ImuResultDialog(
                    panelView.getContext(),
                    getTextById(R.string.x8_fc_item_dialog_title),
                    getTextById(R.string.x8_fc_item_imu_abnormal),
                    message,
                    false,
                    new ImuResultDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            if (resultDialog != null && resultDialog.isShowing()) {
                                resultDialog.dismiss();
                            }
                        }
                    }
                );
                resultDialog.show();
                break;
                
            case 0:
                // Code 0 uses a different title and no main text. The error text goes in the slot
                // where code 2 puts its message, and true is passed instead of false.
                resultDialog = new ImuResultDialog(
                    panelView.getContext(),
                    getTextById(R.string.x8_fc_item_dialog_title_two),
                    null,
                    getTextById(R.string.x8_fc_item_imu_err),
                    true,
                    new ImuResultDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            if (resultDialog != null && resultDialog.isShowing()) {
                                resultDialog.dismiss();
                            }
                        }
                    }
                );
                resultDialog.show();
                break;
        }
    }
    
    /**
     * Stored as-is; the close button handler calls onThirdAction on it.
     */
    public void setPanelCallback(TripleCallback callback) {
        this.panelCallback = callback;
    }
}
