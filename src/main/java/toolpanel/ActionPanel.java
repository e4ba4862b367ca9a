/*
 * Shows a slider overlay whose label names either contrast or saturation together with the
 * slider's value. show() starts the session handler when the label names contrast and stops it
 * otherwise, while hide() only disables it. Moving the slider rewrites the label with the same
 * type and the new value. Senders, controls and the handler are supplied through setters after
 * construction; the handler is the only one this code uses.
 */
package toolpanel;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.controls.camera.CameraControls;

import app.control2.CameraSender;
import app.control2.SessionHandler;
import app.core2.GimbalState;
import app.ui.panel.BasePanel;

/**
 * The overlay the remote controller's action key toggles: a slider for the camera's contrast or
 * saturation (the label says which). While it shows contrast, the camera parameter session runs.
 */
public class ActionPanel extends BasePanel implements SeekBar.OnSeekBarChangeListener {

    private SessionHandler sessionHandler;
    private CameraSender cameraSender;
    private CameraControls cameraControls;
    private TextView showTypeText;
    private SeekBar seekBar;
    /**
     * Follows show and hide; toggle decides by it.
     */
    private boolean showing;
    /**
     * Starts at 0, so a first change to 0 is skipped as a repeat.
     */
    private int lastProgress;
    /** The gimbal pitch in degrees (the state reports hundredths). */
    private double pitchDegrees;

    public ActionPanel(View rootView) {
        super(rootView);
    }

    @Override
    public void initViews() {
    }

    @Override
    public void bindView(View root) {
        // contentView comes from BasePanel.
        contentView = root.findViewById(R.id.main_all_setting_five_key);
        showTypeText = contentView.findViewById(R.id.tv_five_key_show_type);
        seekBar = contentView.findViewById(R.id.sbar_five_key);
        // The listener is attached after this, so the initial 90 never reaches onProgressChanged.
        seekBar.setProgress(90);
        seekBar.setOnSeekBarChangeListener(this);
    }

    public void setCameraSender(CameraSender cameraSender) {
        this.cameraSender = cameraSender;
    }

    public void setCameraControls(CameraControls cameraControls) {
        this.cameraControls = cameraControls;
    }

    public void setSessionHandler(SessionHandler sessionHandler) {
        this.sessionHandler = sessionHandler;
    }

    public void updateGimbal(GimbalState state) {
        // For example, a reported 4500 becomes 45.0.
        pitchDegrees = state.getPitchAngle() / 100.0;
    }

    public boolean isShowing() {
        return showing;
    }

    public void toggle() {
        if (showing) {
            hide();
        } else {
            show();
        }
    }

    @Override
    public void show() {
        super.show();
        showing = true;
        // Without a handler only the visibility changes.
        if (sessionHandler == null) {
            return;
        }
        // The label's current text decides the mode, so what it shows must be kept up to date by
        // onProgressChanged.
        if (showTypeText.getText().toString().contains(getText(R.string.x8_camera_contrast))) {
            sessionHandler.start();
        } else {
            sessionHandler.stop();
        }
    }

    @Override
    public void hide() {
        super.hide();
        showing = false;
        if (sessionHandler != null) {
            // Hiding disables the handler instead of stopping it.
            sessionHandler.setEnabled(false);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Repeated values are skipped; a value outside 0..256 is remembered but not shown.
        if (lastProgress == progress) return;
        lastProgress = progress;
        if (progress < 0 || progress > 256) return;
        // The label keeps its type: a label naming contrast is rewritten naming contrast, and any
        // other label is rewritten naming saturation. For example, progress 120 on a contrast
        // label fills the format with contrast and 120.
        String type = showTypeText.getText().toString().contains(getText(R.string.x8_camera_contrast))
                ? getText(R.string.x8_camera_contrast) : getText(R.string.x8_camera_saturation);
        showTypeText.setText(String.format(getText(R.string.x8_rc_setting_five_key_show_type), type, progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
