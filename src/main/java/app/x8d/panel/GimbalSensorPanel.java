/*
 * Displays live gimbal sensor readings by polling while the panel is shown: gyroscope,
 * acceleration, gyroscope variance and three motors, each with X, Y, Z and K values. bindView
 * narrows contentView to the sensor layout and looks up every text view inside it, so it must run
 * before initViews, showNoData or any refresh. onResume starts a Handler loop that requests sensor
 * info every 500 ms through the CameraSender set by setGimbalDataSource. The loop writes each
 * reply into the text views, or shows N/A when the drone is disconnected or the request fails.
 * onStop is also reached from the close button, and it removes pending refresh messages, which
 * ends the loop.
 */
package app.x8d.panel;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8d.R;

import app.ack.GimbalSensorInfoAck;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.CameraSender;
import app.control2.CommandSender;
import app.core2.DroneHub;
import app.ui.panel.TripleCallback;
import app.ui.panel.ToggleablePanel;

/**
 * 云台传感器详情面板
 */
public class GimbalSensorPanel extends ToggleablePanel {


    private CommandSender droneState;
    /**
     * Called through onStop when the close button hides the panel; it must be set before that
     * button is clicked, because it is called without a null check.
     */
    private TripleCallback panelListener;

    public GimbalSensorPanel(View view) {
        super(view);
    }

    /**
     * Only wires the close button; closeButton comes from bindView, so this must run after it.
     */
    @Override
    public void initViews() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the panel first, then tells the listener, then stops polling through this
                // panel's own onStop.
                contentView.setVisibility(View.GONE);
                panelListener.onStop();
                onStop();
            }
        });

    }


    private ImageView closeButton;
    /**
     * Source of sensor requests; while it is null, refreshes send nothing and the text views keep
     * their last values.
     */
    private CameraSender gimbalDataSource;

    //陀螺仪
    private TextView gyroXText;
    private TextView gyroYText;
    private TextView gyroZText;
    private TextView gyroKText;

    //加速度
    private TextView accelXText;
    private TextView accelYText;
    private TextView accelZText;
    private TextView accelKText;

    //陀螺仪有效性
    private TextView gyroVarianceXText;
    private TextView gyroVarianceYText;
    private TextView gyroVarianceZText;
    private TextView gyroVarianceKText;

    //电机1参数
    private TextView motor1XText;
    private TextView motor1YText;
    private TextView motor1ZText;
    private TextView motor1KText;

    //电机2参数
    private TextView motor2XText;
    private TextView motor2YText;
    private TextView motor2ZText;
    private TextView motor2KText;

    //电机3参数
    private TextView motor3XText;
    private TextView motor3YText;
    private TextView motor3ZText;
    private TextView motor3KText;


    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that builds
     * the panel. Each message with what 0 refreshes once and schedules the next one 500 ms later,
     * so polling repeats until onStop removes the pending message.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshGimbalData();
            // Rescheduling after the refresh keeps polling going even when a refresh shows N/A.
            refreshHandler.sendEmptyMessageDelayed(0, 500);
        }
    };

    /**
     * 刷新云台的传感器数据等
     */
    private void refreshGimbalData() {
        // Without a drone connection no request is sent and every field shows N/A.
        if (!DroneHub.getInstance().getConnectState().isConnectDrone()) {
            showNoData();
            return;
        }
        if (gimbalDataSource != null) {
            gimbalDataSource.requestGimbalSensorInfo(new ResultCallback() {
                @Override
                public void onResult(CmdResult cmdResult, Object data) {
                    // A failed request sets all fields to N/A; a successful reply with null data
                    // keeps the previous values.
                    if (!cmdResult.success) {
                        showNoData();
                        return;
                    }
                    if (data == null) {
                        return;
                    }
                    GimbalSensorInfoAck gimbalSensorInfoAck = (GimbalSensorInfoAck) data;

                    //陀螺仪
                    gyroXText.setText(String.valueOf(gimbalSensorInfoAck.getGyroX()));
                    gyroYText.setText(String.valueOf(gimbalSensorInfoAck.getGyroY()));
                    gyroZText.setText(String.valueOf(gimbalSensorInfoAck.getGyroZ()));
                    // The gyroscope K is computed here as the magnitude of the three axes,
                    // truncated to int: X 3, Y 4, Z 0 gives sqrt(25) = 5, and 1, 1, 1 gives 1.732,
                    // shown as 1.
                    double sqrt = Math.sqrt(Math.pow(gimbalSensorInfoAck.getGyroY(), 2.0d) +
                            Math.pow(gimbalSensorInfoAck.getGyroX(), 2.0d) +
                            Math.pow(gimbalSensorInfoAck.getGyroZ(), 2.0d));
                    gyroKText.setText(String.valueOf((int) sqrt));

                    //加速度
                    accelXText.setText(String.valueOf(gimbalSensorInfoAck.getAccelX()));
                    accelYText.setText(String.valueOf(gimbalSensorInfoAck.getAccelY()));
                    accelZText.setText(String.valueOf(gimbalSensorInfoAck.getAccelZ()));
                    // Unlike the gyroscope K, the acceleration K is taken straight from the reply
                    // and not computed.
                    accelKText.setText(String.valueOf(gimbalSensorInfoAck.getAccelK()));

                    //陀螺仪有效性
                    gyroVarianceXText.setText(String.valueOf(gimbalSensorInfoAck.getGyroVarianceX()));
                    gyroVarianceYText.setText(String.valueOf(gimbalSensorInfoAck.getGyroVarianceY()));
                    gyroVarianceZText.setText(String.valueOf(gimbalSensorInfoAck.getGyroVarianceZ()));
                    gyroVarianceKText.setText(String.valueOf(gimbalSensorInfoAck.getGyroVarianceK()));

                    //电机1参数
                    motor1XText.setText(String.valueOf(gimbalSensorInfoAck.getMotor1X()));
                    motor1YText.setText(String.valueOf(gimbalSensorInfoAck.getMotor1Y()));
                    motor1ZText.setText(String.valueOf(gimbalSensorInfoAck.getMotor1Z()));
                    motor1KText.setText(String.valueOf(gimbalSensorInfoAck.getMotor1K()));

                    //电机2参数
                    motor2XText.setText(String.valueOf(gimbalSensorInfoAck.getMotor2X()));
                    motor2YText.setText(String.valueOf(gimbalSensorInfoAck.getMotor2Y()));
                    motor2ZText.setText(String.valueOf(gimbalSensorInfoAck.getMotor2Z()));
                    motor2KText.setText(String.valueOf(gimbalSensorInfoAck.getMotor2K()));

                    //电机3参数
                    motor3XText.setText(String.valueOf(gimbalSensorInfoAck.getMotor3X()));
                    motor3YText.setText(String.valueOf(gimbalSensorInfoAck.getMotor3Y()));
                    motor3ZText.setText(String.valueOf(gimbalSensorInfoAck.getMotor3Z()));
                    motor3KText.setText(String.valueOf(gimbalSensorInfoAck.getMotor3K()));
                }
            });
        }
    }

    /**
     * Sets all 24 sensor fields to N/A; it is used when the drone is disconnected or a request
     * fails.
     */
    public void showNoData() {

        gyroXText.setText("N/A");
        gyroYText.setText("N/A");
        gyroZText.setText("N/A");
        gyroKText.setText("N/A");

        accelXText.setText("N/A");
        accelYText.setText("N/A");
        accelZText.setText("N/A");
        accelKText.setText("N/A");

        gyroVarianceXText.setText("N/A");
        gyroVarianceYText.setText("N/A");
        gyroVarianceZText.setText("N/A");
        gyroVarianceKText.setText("N/A");

        motor1XText.setText("N/A");
        motor1YText.setText("N/A");
        motor1ZText.setText("N/A");
        motor1KText.setText("N/A");

        motor2XText.setText("N/A");
        motor2YText.setText("N/A");
        motor2ZText.setText("N/A");
        motor2KText.setText("N/A");

        motor3XText.setText("N/A");
        motor3YText.setText("N/A");
        motor3ZText.setText("N/A");
        motor3KText.setText("N/A");

    }

    public void setDroneState(CommandSender droneState) {
        this.droneState = droneState;
    }

    public void setPanelListener(TripleCallback panelListener) {
        this.panelListener = panelListener;
    }

    public void setGimbalDataSource(CameraSender gimbalDataSource) {
        this.gimbalDataSource = gimbalDataSource;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing messages with what 0 drops the next scheduled refresh, which stops the 500 ms
        // loop.
        if (refreshHandler != null) {
            refreshHandler.removeMessages(0);
        }
    }

    @Override
    public void onRelayChanged(boolean connected) {
        super.onRelayChanged(connected);
    }

    @Override
    public void onResume() {
        super.onResume();
        contentView.setVisibility(View.VISIBLE);
        // The first refresh runs 10 ms after the panel is shown, and the handler then repeats
        // every 500 ms.
        refreshHandler.sendEmptyMessageDelayed(0, 10);
    }

    @Override
    public void bindView(View contentView) {
        // Replaces the inherited contentView with the sensor layout inside the given root; every
        // lookup below and every later visibility change uses this narrowed view.
        this.contentView = (View) contentView.findViewById(R.id.x8_rl_main_mdify_gimbal_sensor_layout);
        closeButton = (ImageView) this.contentView.findViewById(R.id.btn_return);
        //陀螺仪
        gyroXText = (TextView) this.contentView.findViewById(R.id.gimbal_gyro_x);
        gyroYText = (TextView) this.contentView.findViewById(R.id.gimbal_gyro_y);
        gyroZText = (TextView) this.contentView.findViewById(R.id.gimbal_gyro_z);
        gyroKText = (TextView) this.contentView.findViewById(R.id.gimbal_gyro_k);

        //加速度
        accelXText = (TextView) this.contentView.findViewById(R.id.gimbal_acceleration_x);
        accelYText = (TextView) this.contentView.findViewById(R.id.gimbal_acceleration_y);
        accelZText = (TextView) this.contentView.findViewById(R.id.gimbal_acceleration_z);
        accelKText = (TextView) this.contentView.findViewById(R.id.gimbal_acceleration_k);

        //陀螺仪有效性
        gyroVarianceXText = (TextView) this.contentView.findViewById(R.id.gimbal_gyro_variance_x);
        gyroVarianceYText = (TextView) this.contentView.findViewById(R.id.gimbal_gyro_variance_y);
        gyroVarianceZText = (TextView) this.contentView.findViewById(R.id.gimbal_gyro_variance_z);
        gyroVarianceKText = (TextView) this.contentView.findViewById(R.id.gimbal_gyro_variance_k);
        //电机1参数
        motor1XText = (TextView) this.contentView.findViewById(R.id.gimbal_electric_machinery1_x);
        motor1YText = (TextView) this.contentView.findViewById(R.id.gimbal_electric_machinery1_y);
        motor1ZText = (TextView) this.contentView.findViewById(R.id.gimbal_electric_machinery1_z);
        motor1KText = (TextView) this.contentView.findViewById(R.id.gimbal_electric_machinery1_k);
        //电机2参数
        motor2XText = (TextView) this.contentView.findViewById(R.id.gimbal_electric_machinery2_x);
        motor2YText = (TextView) this.contentView.findViewById(R.id.gimbal_electric_machinery2_y);
        motor2ZText = (TextView) this.contentView.findViewById(R.id.gimbal_electric_machinery2_z);
        motor2KText = (TextView) this.contentView.findViewById(R.id.gimbal_electric_machinery2_k);

        //电机3参数
        motor3XText = (TextView) this.contentView.findViewById(R.id.gimbal_electric_machinery3_x);
        motor3YText = (TextView) this.contentView.findViewById(R.id.gimbal_electric_machinery3_y);
        motor3ZText = (TextView) this.contentView.findViewById(R.id.gimbal_electric_machinery3_z);
        motor3KText = (TextView) this.contentView.findViewById(R.id.gimbal_electric_machinery3_k);
    }
}
