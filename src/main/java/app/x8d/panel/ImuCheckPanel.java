/*
 * Shows live readings from two IMU sensor sets and runs an on-demand IMU check. bindView looks up
 * the views and initViews wires the return and check buttons. onResume shows the panel and starts
 * a Handler loop that polls both sensor sets through the CommandSender and updates the check
 * button; onStop ends the loop by removing the pending message. A check-button click builds an
 * ImuCheckHelper with checkListener, whose onStart shows a waiting dialog and whose onResult leads
 * to a result dialog chosen by the status code. Readings and checks both return early until
 * setDataSource supplies a sender.
 */
package app.x8d.panel;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8d.R;

import app.ack.ImuInfoAck;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.CommandSender;
import app.core2.DroneHub;
import app.ui.ImuCheckingDialog;
import app.ui.ImuResultDialog;
import app.ui.panel.ToggleablePanel;
import app.ui.panel.TripleCallback;

public class ImuCheckPanel extends ToggleablePanel {

    /**
     * Axis readings of the first sensor set, filled by the requestImuInfo(1, ...) callback.
     */
    private TextView  gyroX;
    private TextView  gyroY;
    private TextView  gyroZ;
    private TextView  accelX;
    private TextView  accelY;
    private TextView  accelZ;
    private TextView  magX;
    private TextView  magY;
    private TextView  magZ;

    /**
     * Second sensor set, filled by requestImuInfo(2, ...); it has no magnetometer fields.
     */
    private TextView  gyro2X;
    private TextView  gyro2Y;
    private TextView  gyro2Z;
    private TextView  accel2X;
    private TextView  accel2Y;
    private TextView  accel2Z;

    /**
     * Vector magnitude of each sensor's three raw axes, shown with the same 1/100 scaling as the
     * axis values.
     */
    private TextView      gyroMode;
    private TextView      accelMode;
    private TextView      magMode;
    private TextView      gyro2Mode;
    private TextView      accel2Mode;

    private Button imuCheckButton;
    private ImageView     returnButton;
    private CommandSender dataSource;
    /**
     * Created in checkListener.onStart and dismissed by showImuResult when a result arrives.
     */
    private ImuCheckingDialog waitingDialog;
    private ImuCheckHelper imuChecker;
    /**
     * Replaced on every result; each confirm listener dismisses whatever dialog this field holds
     * when it fires.
     */
    private ImuResultDialog resultDialog;
    private TripleCallback navigator;

    /**
     * Recomputed on every refresh tick from DroneHub.
     */
    private boolean droneConnected;
    private boolean imuCheckEnabled;

    public ImuCheckPanel(View view) {
        super(view);
    }

    @Override
    public void bindView(View view) {
        // All later lookups are scoped to this sub-layout, so every id below must exist inside it.
        contentView =  view.findViewById(R.id.x8_rl_main_mdify_sensor_layout);
        returnButton= contentView.findViewById(R.id.btn_return);
        gyroX = contentView.findViewById(R.id.gyro_x);
        gyroY = contentView.findViewById(R.id.gyro_y);
        gyroZ = contentView.findViewById(R.id.gyro_z);
        accelX = contentView.findViewById(R.id.accel_x);
        accelY = contentView.findViewById(R.id.accel_y);
        accelZ = contentView.findViewById(R.id.accel_z);
        magX = contentView.findViewById(R.id.magx_x);
        magY = contentView.findViewById(R.id.magx_y);
        magZ = contentView.findViewById(R.id.magx_z);
        gyroMode = contentView.findViewById(R.id.gyro_mode);
        accelMode = contentView.findViewById(R.id.accel_mode);
        magMode = contentView.findViewById(R.id.magx_mode);

        gyro2X = contentView.findViewById(R.id.gyro2_x);
        gyro2Y = contentView.findViewById(R.id.gyro2_y);
        gyro2Z = contentView.findViewById(R.id.gyro2_z);
        accel2X = contentView.findViewById(R.id.accel2_x);
        accel2Y = contentView.findViewById(R.id.accel2_y);
        accel2Z = contentView.findViewById(R.id.accel2_z);
        gyro2Mode = contentView.findViewById(R.id.gyro2_mode);
        accel2Mode = contentView.findViewById(R.id.accel2_mode);
        imuCheckButton = contentView.findViewById(R.id.btn_imu_check);
    }

    @Override
    public void initViews() {
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the panel, lets the navigator react, then runs this panel's own onStop so
                // the refresh loop stops and the checker is released.
                contentView.setVisibility(View.GONE);
                navigator.onStop();
                ImuCheckPanel.this.onStop();
            }
        });
        imuCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dataSource == null) {
                    return;
                }
                // A new helper is built on every click and replaces the reference that onStop
                // later releases.
                imuChecker = new ImuCheckHelper(rootView.getContext(), dataSource, checkListener);
                imuChecker.show();
            }
        });
    }

    public void setDataSource(CommandSender dataSource) {
        this.dataSource = dataSource;
    }


    public void setNavigator(TripleCallback navigator) {
        this.navigator = navigator;
    }

    @Override
    public void onRelayChanged(boolean connected) {
        super.onRelayChanged(connected);
    }

    @Override
    public void onResume() {
        super.onResume();
        contentView.setVisibility(View.VISIBLE);
        // The first tick fires after 10 ms; handleMessage then reschedules itself every 500 ms.
        refreshHandler.sendEmptyMessageDelayed(0, 10);
    }

    @Override
    public void onStop() {
        super.onStop();
        if(refreshHandler != null) {
            // Removing the pending what=0 message is the only thing that ends the
            // self-rescheduling loop.
            refreshHandler.removeMessages(0);
        }
        if(imuChecker != null) {
            imuChecker.release();
        }
    }

    // Refreshes the IMU values and the check button state every 500 ms while the panel is shown
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshData();

            droneConnected = DroneHub.getInstance().getConnectState().isConnectDrone();
            // The button is enabled only when the drone is connected and the aircraft reports the
            // check as available; otherwise 0.4 alpha greys it out.
            imuCheckEnabled = droneConnected && DroneHub.getInstance().getAircraft().isImuCheckAvailable();
            imuCheckButton.setEnabled(imuCheckEnabled);
            imuCheckButton.setAlpha(imuCheckEnabled? 1.0f : 0.4f);
            refreshHandler.sendEmptyMessageDelayed(0, 500);
        }
    };

    private void refreshData() {
        // While the drone is disconnected every field shows N/A and no request is sent.
        if (!DroneHub.getInstance().getConnectState().isConnectDrone()) {
            showNoData();
            return;
        }
        if(dataSource == null) {
            return;
        }
        // The first argument selects the sensor set: 1 fills the primary fields, 2 the second-set
        // fields. The CmdResult is not examined; only a null value skips the update.
        dataSource.requestImuInfo(1, new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object value) {
                ImuInfoAck data = (ImuInfoAck)value;
                if(data == null) {return;}
                // Raw integers are shown divided by 100, so a raw 1234 appears as 12.34.
                gyroX.setText(String.valueOf(data.getGyroX() / 100f));
                gyroY.setText(String.valueOf(data.getGyroY() / 100f));
                gyroZ.setText(String.valueOf(data.getGyroZ() / 100f));

                accelX.setText(String.valueOf(data.getAccelX() / 100f));
                accelY.setText(String.valueOf(data.getAccelY() / 100f));
                accelZ.setText(String.valueOf(data.getAccelZ() / 100f));

                magX.setText(String.valueOf(data.getMagX() / 100f));
                magY.setText(String.valueOf(data.getMagY() / 100f));
                magZ.setText(String.valueOf(data.getMagZ() / 100f));

                // Vector magnitude of the three axes
                int gyroModeVal = (int)Math.sqrt(Math.pow(data.getGyroY(), 2) + Math.pow(data.getGyroX(), 2) + Math.pow(data.getGyroZ(), 2));
                int accelModeVal = (int)Math.sqrt(Math.pow(data.getAccelX(), 2) + Math.pow(data.getAccelY(), 2) + Math.pow(data.getAccelZ(), 2));
                int magModeVal = (int)Math.sqrt(Math.pow(data.getMagX(), 2) + Math.pow(data.getMagY(), 2) + Math.pow(data.getMagZ(), 2));
                // The magnitude is truncated to an int in raw units before scaling: raw (300, 400,
                // 0) gives 500 and shows 5.0, while (1, 1, 1) gives 1.73, truncated to 1, and
                // shows 0.01.
                gyroMode.setText(String.valueOf(gyroModeVal / 100f));
                accelMode.setText(String.valueOf(accelModeVal / 100f));
                magMode.setText(String.valueOf(magModeVal / 100f));

            }
        });

        dataSource.requestImuInfo(2, new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object value) {
                ImuInfoAck data = (ImuInfoAck)value;
                if(data == null) {return;}
                gyro2X.setText(String.valueOf(data.getGyroX() / 100f));
                gyro2Y.setText(String.valueOf(data.getGyroY() / 100f));
                gyro2Z.setText(String.valueOf(data.getGyroZ() / 100f));

                accel2X.setText(String.valueOf(data.getAccelX() / 100f));
                accel2Y.setText(String.valueOf(data.getAccelY() / 100f));
                accel2Z.setText(String.valueOf(data.getAccelZ() / 100f));

                // Same computation as for the first set, without the magnetometer.
                int gyroModeVal = (int)Math.sqrt(Math.pow(data.getGyroY(), 2) + Math.pow(data.getGyroX(), 2) + Math.pow(data.getGyroZ(), 2));
                int accelModeVal = (int)Math.sqrt(Math.pow(data.getAccelX(), 2) + Math.pow(data.getAccelY(), 2) + Math.pow(data.getAccelZ(), 2));
                gyro2Mode.setText(String.valueOf(gyroModeVal / 100f));
                accel2Mode.setText(String.valueOf(accelModeVal / 100f));

            }
        });
    }

    /**
     * Called by refreshData on every tick while the drone is disconnected.
     */
    public void showNoData() {
        gyroX.setText("N/A");
        gyroY.setText("N/A");
        gyroZ.setText("N/A");
        accelX.setText("N/A");
        accelY.setText("N/A");
        accelZ.setText("N/A");
        magX.setText("N/A");
        magY.setText("N/A");
        magZ.setText("N/A");

        gyroMode.setText("N/A");
        accelMode.setText("N/A");
        magMode.setText("N/A");

        gyro2X.setText("N/A");
        gyro2Y.setText("N/A");
        gyro2Z.setText("N/A");
        accel2X.setText("N/A");
        accel2Y.setText("N/A");
        accel2Z.setText("N/A");
        gyro2Mode.setText("N/A");
        accel2Mode.setText("N/A");
    }

    public void showImuResult(int resultCode, String detail){
        // The waiting dialog is closed for every code, including codes outside 0 to 2, which then
        // show no result dialog.
        if(waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        switch (resultCode) {
            // Code 0 uses the second title and passes the error text in the detail position with
            // the flag true. Codes 1 and 2 use the first title with the normal or abnormal
            // message, and only code 2 passes the caller's detail.
            case 0:
                resultDialog = new ImuResultDialog(contentView.getContext(),
                        getText(R.string.x8_fc_item_dialog_title_two),
                        null,
                        getText(R.string.x8_fc_item_imu_err),
                        true,
                        new ImuResultDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                if(resultDialog != null && resultDialog.isShowing()) {
                                    resultDialog.dismiss();
                                }
                            }
                        });
                resultDialog.show();
                break;
            case 1:
                resultDialog = new ImuResultDialog(contentView.getContext(),
                        getText(R.string.x8_fc_item_dialog_title),
                        getText(R.string.x8_fc_item_imu_normal),
                        null,
                        false,
                        new ImuResultDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                if(resultDialog != null && resultDialog.isShowing()) {
                                    resultDialog.dismiss();
                                }
                            }
                        });
                resultDialog.show();
                break;
            case 2:

                resultDialog = new ImuResultDialog(contentView.getContext(),
                        getText(R.string.x8_fc_item_dialog_title),
                        getText(R.string.x8_fc_item_imu_abnormal),
                        detail,
                        false,
                        new ImuResultDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                if(resultDialog != null && resultDialog.isShowing()) {
                                    resultDialog.dismiss();
                                }
                            }
                        });
                resultDialog.show();
                break;
            default:break;
        }

    }

    ImuCheckHelper.ImuCheckListener checkListener = new ImuCheckHelper.ImuCheckListener() {
        @Override
        public void onRetry() {

        }

        @Override
        public void onStart() {
            // Shown until showImuResult dismisses it when the helper reports its result.
            waitingDialog = new ImuCheckingDialog(contentView.getContext());
            waitingDialog.show();
        }

        @Override
        public void onResult(int resultStatus, String resultDetail) {
            // Forwards the helper's status and detail unchanged, so its codes must match the 0, 1
            // and 2 cases above.
            showImuResult(resultStatus, resultDetail);
        }
    };
}
