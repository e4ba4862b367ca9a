package overlay;

import android.app.Activity;
import android.view.View;

import app.callbacks.SensorCallback;
import app.control2.ControlSender;

/**
 * Overlay panel of the X8P flight screen, over the screen's root view. The screen hands it its
 * activity, the sensor handle and the control sender it sends through.
 */
public class OverlayPanel {
    private final View mRootView;
    private Activity mActivity;
    private SensorCallback mSensorListener;
    private ControlSender mControlSender;

    public OverlayPanel(View rootView) {
        mRootView = rootView;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setSensorListener(SensorCallback sensorListener, ControlSender controlSender) {
        mSensorListener = sensorListener;
        mControlSender = controlSender;
    }
}
