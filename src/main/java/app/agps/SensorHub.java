/*
 * Listens to the phone's orientation, magnetometer, accelerometer and pressure sensors, turning
 * them into a compass heading in degrees for the FloatCallback and storing pressure in the shared
 * PressureGpsInfo singleton. Magnetometer and accelerometer samples are kept in arrays and
 * combined into a rotation matrix whenever either changes; once a TYPE_ORIENTATION event has
 * arrived, its stored azimuth is reported instead. startListening registers for whichever sensors
 * the device has, and stopListening unregisters them and clears the pressure flag.
 */
package app.agps;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import app.callbacks.FloatCallback;

import app.util2.AppLog;

import x8.display.PressureGpsInfo;

public class SensorHub implements SensorEventListener {

    private final FloatCallback callback;

    /**
     * Float.MAX_VALUE marks that no orientation-sensor reading has arrived; nothing resets it, so
     * once set the computed heading is never reported again.
     */
    private float heading = Float.MAX_VALUE;

    private final float[] orientationAngles;
    private final float[] rotationMatrix;
    private final float[] magneticValues;
    private final float[] accelValues;

    private final SensorManager sensorManager;
    private final Sensor magneticSensor;
    private final Sensor orientationSensor;
    private final Sensor accelSensor;
    private final Sensor pressureSensor;

    /**
     * Reports the stored orientation-sensor heading whenever one exists and otherwise the supplied
     * computed value.
     */
    private void dispatchHeading(float _heading){
        if(heading != Float.MAX_VALUE){
            callback.onFloatValue(heading);
        }else {
            callback.onFloatValue(_heading);
        }
    }

    private void updateOrientation(){

        // getRotationMatrix returns false when the gravity reading is too weak, as in free fall or
        // before any accelerometer event has filled the array; no heading is emitted then.
        if (!SensorManager.getRotationMatrix(rotationMatrix, null, accelValues, magneticValues)) {
            return;
        }
        SensorManager.getOrientation(rotationMatrix, orientationAngles);

        // Azimuth comes in radians within -π..π, giving -180..180 degrees; negatives are shifted
        // into 0..360, e.g. -90 becomes 270.
        float degree = (float) Math.toDegrees(orientationAngles[0]);

        float deg = degree;

        if (deg < 0) {
            deg = deg + 360;
        }

        dispatchHeading(deg);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {

            case Sensor.TYPE_ORIENTATION:
                // Stored before dispatch so this value takes precedence over every later computed
                // heading.
                heading = event.values[0];
                dispatchHeading(heading);
                return;

            case Sensor.TYPE_MAGNETIC_FIELD:
                // Each magnetometer or accelerometer event copies its x, y, z into its array and
                // recomputes using the latest sample of the other sensor.
                magneticValues[0] = event.values[0];
                magneticValues[1] = event.values[1];
                magneticValues[2] = event.values[2];

                updateOrientation();
                return;

            case Sensor.TYPE_ACCELEROMETER:
                accelValues[0] = event.values[0];
                accelValues[1] = event.values[1];
                accelValues[2] = event.values[2];

                updateOrientation();
                return;

            case Sensor.TYPE_PRESSURE:

                float hPa = event.values[0];

                // Pressure in hPa goes only to the shared singleton, not to the callback;
                // GpsReporter reads it from there.
                PressureGpsInfo.getInstance().setHPa(hPa);
                PressureGpsInfo.getInstance().setHasPressure(true);
                return;

            case Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED:
                //未校准地磁
                AppLog.info("istep", "未校准地磁：x=" + event.values[0] + ",y=" + event.values[1] + ",z=" + event.values[2]);
                return;

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        AppLog.info("istep", "精准度发送变化：" + i);
    }

    /**
     * 开启监听
     */
    public void startListening() {

        // Sensors missing on the device are null and simply skipped, so a phone without a
        // barometer still gets a heading.
        if (orientationSensor != null) {
            sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        if (magneticSensor != null) {
            sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        if (accelSensor != null) {
            sensorManager.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        if (pressureSensor != null) {
            sensorManager.registerListener(this, pressureSensor, SensorManager.SENSOR_DELAY_NORMAL);

        }

    }

    /**
     * 关闭监听
     */
    public void stopListening() {
        if (orientationSensor != null) {
            sensorManager.unregisterListener(this, orientationSensor);
        }

        if (magneticSensor != null) {
            sensorManager.unregisterListener(this, magneticSensor);
        }

        if (accelSensor != null) {
            sensorManager.unregisterListener(this, accelSensor);
        }

        if (pressureSensor != null) {
            sensorManager.unregisterListener(this, pressureSensor);

            // Cleared only when a pressure sensor exists, so GpsReporter's barometer report stops
            // sending the last stored value.
            PressureGpsInfo.getInstance().setHasPressure(false);
        }
    }

    public SensorHub(Activity context, FloatCallback callback) {

        this.callback = callback;

        //获取传感器管理
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        //获取各种传感器
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);

        orientationAngles = new float[3];
        accelValues = new float[3];
        rotationMatrix = new float[9];
        magneticValues = new float[3];

        // 没有气压传感器时记录错误日志
        if (pressureSensor == null) {
            Log.e("istep", "您的手机不支持气压传感器，无法使用本软件功能");
        }
    }

}
