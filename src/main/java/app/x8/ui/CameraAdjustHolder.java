/*
 * Runs an overlay whose seek bar shows a contrast or saturation value in a label, and flips the
 * gimbal pitch between two angles. bindView must run before onShow or onHide, since both use the
 * views it looks up. The label text decides the mode: onShow starts or stops the session handler
 * from it, and each progress change rewrites it in the same mode. setPitch stores the angle that
 * rotateGimbal reads.
 */
package app.x8.ui;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.callbacks.ViewGroupPanel;
import app.control2.CameraSender;
import app.control2.SessionHandler;
import app.core2.GimbalState;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.controls.camera.CameraSettings2;

/**
 * Небольшой оверлей с ползунком контраста/насыщенности.
 */
public class CameraAdjustHolder
    extends ViewGroupPanel implements SeekBar.OnSeekBarChangeListener {

    /**
     * None of these three is set by the constructor; they arrive only through the setters below.
     */
    private SessionHandler switcher;
    private CameraSender gimbal;
    private CameraSettings2 settings;

    private SeekBar seekBar;
    private TextView showTypeText;

    private View container;

    public CameraAdjustHolder(View parent) {
        super(parent);
    }

    @Override public void initViews() { }

    @Override public void onHide() {
        super.onHide();
        visible = false;
        container.setVisibility(View.GONE);
        if (null != switcher) switcher.setEnabled(false);
    }

    @Override public void onShow() {
        super.onShow();
        visible = true;
        container.setVisibility(View.VISIBLE);

        String txt = showTypeText.getText().toString();
        if (txt.contains(getTextById(R.string.x8_camera_contrast)))
            switcher.start();
        else
            switcher.stop();
    }

    public void setGimbal(CameraSender gimbal)   { this.gimbal = gimbal; }
    public void setSwitcher(SessionHandler s)    { this.switcher = s; }
    public void setSettings(CameraSettings2 s)   { this.settings = s; }

    /** Запоминает угол наклона гимбала в градусах (значение приходит в сотых долях). */
    public void setPitch(GimbalState state) {
        // The state reports hundredths of a degree, so 4500 becomes 45.0 and -9000 becomes -90.0.
        pitchDegrees = state.getPitchAngle() / 100.0;
    }
    private double pitchDegrees;

    /** Поворачивает гимбал вниз на -90 градусов или обратно в 0, в зависимости от текущего угла. */
    public void rotateGimbal() {
        // With a pitch of -30 the gimbal goes to -90, and with -90 it goes back to 0; exactly -45
        // is not above the threshold, so it also goes to 0.
        if (pitchDegrees > -45) gimbal.setGimbalPitch(-90, null);
        else                    gimbal.setGimbalPitch(0, null);
    }

    /**
     * Starts at 0, so a first change to progress 0 is skipped; onStopTrackingTouch reads the last
     * accepted value from here.
     */
    private int lastProgress;

    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (lastProgress == progress) return;
        lastProgress = progress;
        // The value is stored before the range check, so a progress outside 0..256 still updates
        // lastProgress but leaves the label unchanged.
        if (progress < 0 || progress > 256) return;
        String txt = showTypeText.getText().toString();
        // The mode persists because the rewritten label again names contrast or saturation, the
        // same text this check searches for.
        if (txt.contains(getTextById(R.string.x8_camera_contrast)))
            showTypeText.setText(String.format(
                getTextById(R.string.x8_rc_setting_five_key_show_type),
                getTextById(R.string.x8_camera_contrast), progress));
        else
            showTypeText.setText(String.format(
                getTextById(R.string.x8_rc_setting_five_key_show_type),
                getTextById(R.string.x8_camera_saturation), progress));
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = lastProgress;
        if (progress < 0 || progress > 256) return;
        showTypeText.getText().toString()
            .contains(getTextById(R.string.x8_camera_contrast));
    }

    @Override public void bindView(View root) {
        container = root.findViewById(R.id.main_all_setting_five_key);
        showTypeText = container.findViewById(R.id.tv_five_key_show_type);
        seekBar = container.findViewById(R.id.sbar_five_key);
        // The listener is not yet attached, so this starting value of 90 does not reach
        // onProgressChanged, and lastProgress stays 0.
        seekBar.setProgress(90);
        seekBar.setOnSeekBarChangeListener(this);
    }

    /** The remote's key opens the overlay when it is hidden and closes it when it shows. */
    public void toggleAdjust() {
        // visible is set by onShow and cleared by onHide, so each key press switches to the other
        // state.
        if (visible) {
            onHide();
        } else {
            onShow();
        }
    }
}
