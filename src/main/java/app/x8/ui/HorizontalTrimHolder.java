/*
 * Shows the horizontal trim view. It loads the current trim through the activity's RC state
 * listener and sends the view's value back when sendTrimValue is called. The loaded value is
 * clamped to the -10 to 10 range and multiplied by 10 for the view. The view starts disabled and
 * is enabled only by a later connected callback.
 */
package app.x8.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.ui.activity.X8sMainActivity;
import com.briritor.app.x8p.widget.X8HorizontalTrimView;

import app.callbacks.BaseViewController;
import app.callbacks.FloatValueCallback;
import app.core2.DroneHub;
import app.util2.NumberParser;

/**
 * desc:水平微调
 */
public class HorizontalTrimHolder extends BaseViewController {

    private final X8sMainActivity activity;
    private X8HorizontalTrimView trimView;
    private FloatValueCallback trimListener;
    /**
     * Bounds applied to the trim read from the device before it is scaled for the view.
     */
    private final float minTrim = -10F;
    private final float maxTrim = 10F;

    public HorizontalTrimHolder(View rootView, X8sMainActivity activity) {
        super(rootView);
        this.activity = activity;
    }

    /**
     * Example: a reading of 12.3 clamps to 10 and shows as 100, and 2.47 shows as 24 after the int
     * cast. Nothing is loaded when disconnected or when the activity has no RC listener.
     */
    private void loadCurrentTrim() {
        if (activity.getRcStateListener() != null && DroneHub.getInstance().getDeviceState().isConnected()) {
            activity.getRcStateListener().getHorizontalTrim((result, percent) -> {
                if (result.isSuccess()) {
                    if (percent > maxTrim) {
                        percent = maxTrim;
                    } else if (percent < minTrim) {
                        percent = minTrim;
                    }
                    trimView.setCurrValue((int) (percent * 10));
                }
            });
        }
    }

    @Override
    public void initViews() {
    }

    @Override
    public void onHide() {
        visible = false;
        super.onHide();
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        super.onConnectionChanged(connected);
        // Only a connected callback changes the view here, by enabling it; a disconnect leaves it
        // as it is.
        if (connected) {
            if (trimView != null) {
                trimView.setEnabled(connected);
            }
        }
    }

    @Override
    public void onShow() {
        // The layout is inflated into rootView on each call. The trim listener is attached only if
        // setTrimListener ran before this.
        visible = true;
        LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
        panelView = inflater.inflate(R.layout.x8s21_view_horizontal_trim_layout, (ViewGroup) rootView, true);
        trimView = panelView.findViewById(R.id.x8_horizontal_trim_view);
        if (trimListener != null) {
            trimView.setListener(trimListener);
        }
        trimView.setEnabled(false);
        loadCurrentTrim();
        super.onShow();
    }

    /**
     * The view value is formatted to one decimal by NumberParser and parsed back to a float before
     * sending. The reply is not acted on.
     */
    public void sendTrimValue() {
        if (!DroneHub.getInstance().getDeviceState().isConnected() || activity.getRcStateListener() == null) {
            return;
        }
        float parsedValue = Float.valueOf(NumberParser.formatDecimal(trimView.getCurrValue(), 1));
        activity.getRcStateListener().setHorizontalTrim(parsedValue, (result, data) -> {
            result.isSuccess();
        });
    }

    public void setTrimListener(FloatValueCallback trimListener) {
        this.trimListener = trimListener;
    }
    @Override
    public void bindView(View view) {

    }
}
