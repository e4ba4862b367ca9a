package location;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

import app.ack.AutoFcHeart;
import app.ack.AutoFcSignalState;
import app.ui.panel.MainTopBarListener;

/**
 * The debug overlay of the x8d flight screen's video: the drone's satellite count, radio signal
 * and magnetic deviation from the signal reports, and its flight phase, control mode and home
 * state from the heartbeat. The flight screen feeds it only in debug mode. A tap opens the drone
 * state page through the screen's settings callbacks.
 */
public class DroneLocationProvider {

    private final ViewGroup container;
    private TextView overlayView;
    private MainTopBarListener drawingInfo;
    private String signalText = "";
    private String heartText = "";

    public DroneLocationProvider(View rootView) {
        container = rootView instanceof ViewGroup ? (ViewGroup) rootView : null;
    }

    /** Puts the overlay text on the screen, top left, above the video. */
    public void attach(Activity activity) {
        if (container == null || overlayView != null) {
            return;
        }
        overlayView = new TextView(activity);
        overlayView.setTextColor(Color.YELLOW);
        overlayView.setTextSize(10);
        overlayView.setVisibility(View.GONE);
        overlayView.setOnClickListener(v -> {
            if (drawingInfo != null) {
                drawingInfo.onStateClick();
            }
        });
        container.addView(overlayView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    public void updateDrawingInfo(MainTopBarListener info) {
        drawingInfo = info;
    }

    public void onSignalState(AutoFcSignalState state) {
        signalText = String.format(Locale.US, "GPS %d  RF %d  MAG %d%%", state.getSatelliteNumber(),
                state.getRssi(), state.getMagneticDeviation());
        refresh();
    }

    public void onHeart(AutoFcHeart heart) {
        heartText = String.format(Locale.US, "phase %d  ctrl %d/%d  home %d", heart.getFlightPhase(),
                heart.getCtrlModel(), heart.getCtrlType(), heart.getHomeState() & 0x3);
        refresh();
    }

    public String getText() {
        return overlayView == null ? "" : overlayView.getText().toString();
    }

    private void refresh() {
        if (overlayView == null) {
            return;
        }
        overlayView.setText(signalText.isEmpty() ? heartText : heartText.isEmpty() ? signalText : signalText + "\n" + heartText);
        overlayView.setVisibility(View.VISIBLE);
    }

    /** Takes the overlay off the screen. */
    public void release() {
        if (overlayView != null && container != null) {
            container.removeView(overlayView);
        }
        overlayView = null;
    }
}
