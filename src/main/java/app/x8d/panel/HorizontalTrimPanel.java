/*
 * Shows the horizontal trim view. open inflates and disables it, then reads the trim from the
 * aircraft through the activity's CameraSender, clamps it to -10..10 and passes it to the view
 * multiplied by 10. The view is enabled only when onRelayChanged reports true, and sendCurrentTrim
 * writes the view's current value back.
 */
package app.x8d.panel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.ui.activity.X8sMainActivity;
import com.briritor.app.x8d.widget.X8HorizontalTrimView;

import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.core2.DroneHub;
import app.ui.panel.BasePanel;
import app.ui.panel.ValueCallback2;
import app.util2.NumberParser;

/**
 * Horizontal trim adjustment panel; reads and writes the trim value through
 * the main activity's flight control.
 */
public class HorizontalTrimPanel extends BasePanel {
    /**
     * Clamping bounds for a trim read from the aircraft, fixed in the constructor.
     */
    private final float maxValue;
    private final float minValue;
    private final X8sMainActivity activity;
    private X8HorizontalTrimView trimView;
    private ValueCallback2 trimListener;

    public HorizontalTrimPanel(View rootView, X8sMainActivity activity) {
        super(rootView);
        maxValue = 10.0f;
        minValue = -10.0f;
        this.activity = activity;
    }

    /**
     * Nothing is requested without a CameraSender or a connection. Example: a reply of 12.3 is
     * clamped to 10 and shown as 100; -3.27 becomes -32.7, and the int cast gives -32.
     */
    private void syncTrimFromDrone() {
        if (activity.getCameraSender() != null && DroneHub.getInstance().getAircraft().isConnected())
            activity.getCameraSender().getHorizontalTrim(new ResultCallback<Float>() {
                @Override
                public void onResult(CmdResult status, Float trimOffset) {
                    if (status.isSuccess()) {
                        if (trimOffset > maxValue) {
                            trimOffset = maxValue;
                        } else if (trimOffset < minValue) {
                            trimOffset = minValue;
                        }
                        trimView.setCurrValue((int) (trimOffset * 10));
                    }
                }
            });
    }

    @Override
    public void initViews() {

    }

    @Override
    public void hide() {
        readyFlag = false;
        super.hide();
    }

    @Override
    public void onRelayChanged(boolean enabled) {
        super.onRelayChanged(enabled);
        if (enabled && trimView != null)
            trimView.setEnabled(enabled);
    }

    /**
     * readyFlag is set before inflating, and the inflated layout is attached to rootView on each
     * call. The view starts disabled until onRelayChanged(true). The listener is attached only if
     * setTrimListener ran before open.
     */
    @Override
    public void open() {
        readyFlag = true;
        contentView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8d_view_horizontal_trim_layout,
                (ViewGroup) rootView, true);
        trimView = (X8HorizontalTrimView) contentView.findViewById(R.id.x8_horizontal_trim_view);
        if (trimListener != null){
            trimView.setListener(trimListener);
        }
        trimView.setEnabled(false);
        syncTrimFromDrone();
        super.open();
    }

    public void sendCurrentTrim() {

        if (DroneHub.getInstance().getAircraft().isConnected() && activity.getCameraSender() != null) {
            // The view's current value goes through NumberParser.formatDecimal with 1 as its
            // second argument and is parsed back with Float.valueOf before sending. Nothing is
            // sent without a connection and a CameraSender.
            float trim = Float.valueOf(NumberParser.formatDecimal(trimView.getCurrValue(),1));
            activity.getCameraSender().setHorizontalTrim(trim, new ResultCallback() {
                @Override
                public void onResult(CmdResult result, Object ack) {
                    result.isSuccess();
                }
            });
        }
    }

    /**
     * Takes effect only if called before open, which hands it to the newly inflated view.
     */
    public void setTrimListener(ValueCallback2 listener) {
        this.trimListener = listener;
    }


    @Override
    public void bindView(View rootView) {

    }
}
