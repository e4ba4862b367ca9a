/*
 * Shows gimbal sensor readings in 24 text fields and refreshes them about twice a second while the
 * panel is shown. onDestroy makes the panel visible and queues the first poll on refreshHandler.
 * Each handled message polls once and queues the next, until onHide removes the queued message. A
 * poll shows N/A in every field when the aircraft is not connected or the command fails; otherwise
 * it fills the fields from the reply obtained through the CameraSender given to
 * setGimbalDataPresenter. bindView must run before initViews or any poll, as both use the views it
 * finds.
 */
package app.x8.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8p.R;

import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.callbacks.TripleCallback;
import app.callbacks.ViewGroupPanel;
import app.control2.CameraSender;
import app.control2.CommandSender;
import app.core2.DroneHub;
import app.ack.GimbalSensorInfoAck;

/**
 * 显示云台传感器数据，定时轮询刷新。
 */
public class GimbalSensorViewHolder extends ViewGroupPanel {

    /**
     * Return arrow; its click is wired in initViews.
     */
    private ImageView returnButton;
    /**
     * Told through onThirdAction when the user leaves with the return button.
     */
    private TripleCallback controlHandler;

    /** 状态/飞控命令发送器 */
    private CommandSender statePresenter;

    /** 云台命令发送器（用于获取云台传感器数据） */
    private CameraSender gimbalDataPresenter;

    /**
     * Each row of four fields holds X, Y, Z and a K value. Only the gyro K is computed here; every
     * other field is copied from the reply.
     */
    private TextView gyroX, gyroY, gyroZ, gyroK;
    private TextView accelerationX, accelerationY, accelerationZ, accelerationK;
    private TextView gyroVarianceX, gyroVarianceY, gyroVarianceZ, gyroVarianceK;
    private TextView electricMachinery1X, electricMachinery1Y, electricMachinery1Z, electricMachinery1K;
    private TextView electricMachinery2X, electricMachinery2Y, electricMachinery2Z, electricMachinery2K;
    private TextView electricMachinery3X, electricMachinery3Y, electricMachinery3Z, electricMachinery3K;

    /**
     * Only message what 0 is used. Each one polls once and queues the next in 500 ms, so while
     * shown the panel polls about twice a second until onHide removes the queued message. The
     * no-argument Handler binds to the looper of the thread that builds this object.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            pollGimbalData();
            refreshHandler.sendEmptyMessageDelayed(0, 500);
        }
    };

    public GimbalSensorViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * 检查连接状态后拉取云台传感器数据。
     */
    private void pollGimbalData() {
        // The link is checked before every request, so a dropped connection shows N/A instead of
        // the last readings.
        DroneHub droneHub = DroneHub.getInstance();
        if (!droneHub.getConnectState().isConnectDrone()) {
            showNoData();
            return;
        }
        // Without a CameraSender no request is sent, and the fields keep their current text.
        if (gimbalDataPresenter != null) {
            gimbalDataPresenter.getGimbalSensorInfo(new ResultCallback() { // 发送获取云台传感器数据命令。
                @Override
                public void onResult(CmdResult result, Object data) {
                    // A failed command blanks every field, while a successful reply with no data
                    // leaves the previous values on screen.
                    if (!result.success) {
                        showNoData();
                    } else if (data == null) {
                        return;
                    } else {
                        GimbalSensorInfoAck gsia = (GimbalSensorInfoAck) data;
                        gyroX.setText(String.valueOf(gsia.getGyroX()));
                        gyroY.setText(String.valueOf(gsia.getGyroY()));
                        gyroZ.setText(String.valueOf(gsia.getGyroZ()));
                        double sqrt = Math.sqrt(Math.pow(gsia.getGyroY(), 2) + Math.pow(gsia.getGyroX(), 2) + Math.pow(gsia.getGyroZ(), 2)); // 陀螺仪三轴合成值。
                        int gk = (int) sqrt; // 转化为整数。
                        // K is the length of the three-axis gyro vector, cut to an integer: X 3, Y
                        // 4 and Z 12 give sqrt(169) = 13.
                        gyroK.setText(String.valueOf(gk));
                        accelerationX.setText(String.valueOf(gsia.getAccelX()));
                        accelerationY.setText(String.valueOf(gsia.getAccelY()));
                        accelerationZ.setText(String.valueOf(gsia.getAccelZ()));
                        // The acceleration K is shown as the reply gives it, not computed like the
                        // gyro K.
                        accelerationK.setText(String.valueOf(gsia.getAccelK()));
                        gyroVarianceX.setText(String.valueOf(gsia.getGyroVarianceX())); // 陀螺仪方差 x。
                        gyroVarianceY.setText(String.valueOf(gsia.getGyroVarianceY())); // 陀螺仪方差 y。
                        gyroVarianceZ.setText(String.valueOf(gsia.getGyroVarianceZ())); // 陀螺仪方差 z。
                        gyroVarianceK.setText(String.valueOf(gsia.getGyroVarianceK())); // 陀螺仪方差 k。
                        electricMachinery1X.setText(String.valueOf(gsia.getMotor1X()));
                        electricMachinery1Y.setText(String.valueOf(gsia.getMotor1Y()));
                        electricMachinery1Z.setText(String.valueOf(gsia.getMotor1Z()));
                        electricMachinery1K.setText(String.valueOf(gsia.getMotor1K()));
                        electricMachinery2X.setText(String.valueOf(gsia.getMotor2X()));
                        electricMachinery2Y.setText(String.valueOf(gsia.getMotor2Y()));
                        electricMachinery2Z.setText(String.valueOf(gsia.getMotor2Z()));
                        electricMachinery2K.setText(String.valueOf(gsia.getMotor2K()));
                        electricMachinery3X.setText(String.valueOf(gsia.getMotor3X()));
                        electricMachinery3Y.setText(String.valueOf(gsia.getMotor3Y()));
                        electricMachinery3Z.setText(String.valueOf(gsia.getMotor3Z()));
                        electricMachinery3K.setText(String.valueOf(gsia.getMotor3K()));
                    }
                }
            });
        }
    }

    @Override
    public void initViews() {
        // Hides the view, notifies the controller, then stops polling through onHide.
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panelView.setVisibility(View.GONE);
                controlHandler.onThirdAction();
                onHide();
            }
        });
    }

    /**
     * Writes N/A into all 24 fields; pollGimbalData calls it on disconnect or on a failed command.
     */
    public void showNoData() {
        gyroX.setText("N/A");
        gyroY.setText("N/A");
        gyroZ.setText("N/A");
        gyroK.setText("N/A");
        accelerationX.setText("N/A");
        accelerationY.setText("N/A");
        accelerationZ.setText("N/A");
        accelerationK.setText("N/A");
        gyroVarianceX.setText("N/A");
        gyroVarianceY.setText("N/A");
        gyroVarianceZ.setText("N/A");
        gyroVarianceK.setText("N/A");
        electricMachinery1X.setText("N/A");
        electricMachinery1Y.setText("N/A");
        electricMachinery1Z.setText("N/A");
        electricMachinery1K.setText("N/A");
        electricMachinery2X.setText("N/A");
        electricMachinery2Y.setText("N/A");
        electricMachinery2Z.setText("N/A");
        electricMachinery2K.setText("N/A");
        electricMachinery3X.setText("N/A");
        electricMachinery3Y.setText("N/A");
        electricMachinery3Z.setText("N/A");
        electricMachinery3K.setText("N/A");
    }

    /** 设置状态/飞控命令发送器。 */
    public void setStatePresenter(CommandSender mmp) {
        this.statePresenter = mmp;
    }

    /**
     * 设置返回时的回调。
     */
    public void setControlHandler(TripleCallback handler) {
        // Must be set before the return button is tapped, because the click handler calls it
        // directly.
        this.controlHandler = handler;
    }

    /**
     * 设置云台数据命令发送器。
     * <p>
     * 通过 {@link CameraSender#getGimbalSensorInfo} 获取云台传感器数据。
     */
    public void setGimbalDataPresenter(CameraSender gimbalDataPresenter) {
        // Without it, every poll that passes the connection check does nothing.
        this.gimbalDataPresenter = gimbalDataPresenter;
    }

    @Override
    public void onHide() {
        // Only the queued poll is removed; a request already sent can still fill the fields when
        // its reply arrives.
        super.onHide();
        if (refreshHandler != null) {
            refreshHandler.removeMessages(0);
        }
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        super.onConnectionChanged(connected);
    }

    @Override
    public void onDestroy() {
        // Shows the panel and starts polling after 10 ms. Every call starts its own chain, so a
        // second call before onHide doubles the poll rate.
        super.onDestroy();
        panelView.setVisibility(View.VISIBLE);
        refreshHandler.sendEmptyMessageDelayed(0, 10);
    }

    @Override
    public void bindView(View view) {
        // Every other view is looked up inside this panel view, so this id must exist in the view
        // passed in.
        this.panelView = view.findViewById(R.id.x8_rl_main_mdify_gimbal_sensor_layout);
        returnButton = (ImageView) panelView.findViewById(R.id.btn_return);
        gyroX = (TextView) panelView.findViewById(R.id.gimbal_gyro_x);
        gyroY = (TextView) panelView.findViewById(R.id.gimbal_gyro_y);
        gyroZ = (TextView) panelView.findViewById(R.id.gimbal_gyro_z);
        gyroK = (TextView) panelView.findViewById(R.id.gimbal_gyro_k);
        accelerationX = (TextView) panelView.findViewById(R.id.gimbal_acceleration_x);
        accelerationY = (TextView) panelView.findViewById(R.id.gimbal_acceleration_y);
        accelerationZ = (TextView) panelView.findViewById(R.id.gimbal_acceleration_z);
        accelerationK = (TextView) panelView.findViewById(R.id.gimbal_acceleration_k);
        gyroVarianceX = (TextView) panelView.findViewById(R.id.gimbal_gyro_variance_x);
        gyroVarianceY = (TextView) panelView.findViewById(R.id.gimbal_gyro_variance_y);
        gyroVarianceZ = (TextView) panelView.findViewById(R.id.gimbal_gyro_variance_z);
        gyroVarianceK = (TextView) panelView.findViewById(R.id.gimbal_gyro_variance_k);
        electricMachinery1X = (TextView) panelView.findViewById(R.id.gimbal_electric_machinery1_x);
        electricMachinery1Y = (TextView) panelView.findViewById(R.id.gimbal_electric_machinery1_y);
        electricMachinery1Z = (TextView) panelView.findViewById(R.id.gimbal_electric_machinery1_z);
        electricMachinery1K = (TextView) panelView.findViewById(R.id.gimbal_electric_machinery1_k);
        electricMachinery2X = (TextView) panelView.findViewById(R.id.gimbal_electric_machinery2_x);
        electricMachinery2Y = (TextView) panelView.findViewById(R.id.gimbal_electric_machinery2_y);
        electricMachinery2Z = (TextView) panelView.findViewById(R.id.gimbal_electric_machinery2_z);
        electricMachinery2K = (TextView) panelView.findViewById(R.id.gimbal_electric_machinery2_k);
        electricMachinery3X = (TextView) panelView.findViewById(R.id.gimbal_electric_machinery3_x);
        electricMachinery3Y = (TextView) panelView.findViewById(R.id.gimbal_electric_machinery3_y);
        electricMachinery3Z = (TextView) panelView.findViewById(R.id.gimbal_electric_machinery3_z);
        electricMachinery3K = (TextView) panelView.findViewById(R.id.gimbal_electric_machinery3_k);
    }
}
