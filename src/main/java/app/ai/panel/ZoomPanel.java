package app.ai.panel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritor.app.x8d.R;

import ai.follow.SurroundPanel;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.ControlSender;
import app.format.UnitFormatter;
import app.ui.panel.LifecycleCallback;

/**
 * Parameter page of the surround flight, slid in by SurroundPanel once the centre is accepted. It
 * shows the radius, takes the speed and the direction and sends them as one signed speed (a
 * negative speed flies counter-clockwise). On success the listener's onStop marks the surround
 * as running; the back arrow returns to the centre step through onStart.
 */
public class ZoomPanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /** Speeds are in tenths of a metre per second, from 1 m/s up to the radius' limit. */
    private static final int MIN_SPEED = 10;
    private static final int MAX_SPEED = 100;

    private View rootView;
    private TextView radiusText;
    private TextView speedText;
    private SeekBar speedSeekBar;
    private RadioGroup directionGroup;
    private View okView;
    private View backView;
    private float radius;
    private int maxSpeed;
    private LifecycleCallback listener;
    private ControlSender sender;
    private SurroundPanel surroundPanel;

    public ZoomPanel(Activity activity, View parent, float radius) {
        this.radius = radius;
        rootView = activity.getLayoutInflater().inflate(R.layout.x8d_ai_surround_next_layout, (ViewGroup) parent, true);
        radiusText = rootView.findViewById(R.id.tv_ai_surround_radius_value);
        speedText = rootView.findViewById(R.id.tv_ai_surround_speed_value);
        speedSeekBar = rootView.findViewById(R.id.sb_ai_surround_speed);
        directionGroup = rootView.findViewById(R.id.rg_ai_surround_direction);
        okView = rootView.findViewById(R.id.btn_ai_ok);
        backView = rootView.findViewById(R.id.img_ai_next_return);
        okView.setOnClickListener(this);
        backView.setOnClickListener(this);
        maxSpeed = getMaxSpeed(radius);
        speedSeekBar.setMax(maxSpeed - MIN_SPEED);
        speedSeekBar.setProgress(maxSpeed - MIN_SPEED);
        speedSeekBar.setOnSeekBarChangeListener(this);
        radiusText.setText(UnitFormatter.formatHeight(Math.round(radius), 0, true));
        showSpeed(maxSpeed);
    }

    /**
     * The fastest safe orbit for a radius, capped at 10 m/s: radius 50 gives 86, radius 70 gives
     * 100.
     */
    public static int getMaxSpeed(float radius) {
        int speed = (int) (Math.sqrt(Math.round(radius) * 1.5) * 10);
        if (speed > MAX_SPEED) {
            speed = MAX_SPEED;
        }
        return Math.max(speed, MIN_SPEED);
    }

    public void updateTrack(LifecycleCallback listener, ControlSender sender, SurroundPanel surroundPanel) {
        this.listener = listener;
        this.sender = sender;
        this.surroundPanel = surroundPanel;
    }

    public int getSpeed() {
        return speedSeekBar.getProgress() + MIN_SPEED;
    }

    /**
     * Clockwise is the first direction button; counter-clockwise sends the speed negated.
     */
    public int getSignedSpeed() {
        int speed = getSpeed();
        return directionGroup.getCheckedRadioButtonId() == R.id.rb_ai_surround_anticlockwise ? -speed : speed;
    }

    private void showSpeed(int speed) {
        speedText.setText(UnitFormatter.formatSpeed(speed / 10.0f, 1, true));
    }

    private void sendParameters() {
        final int speed = getSignedSpeed();
        sender.setSurroundSpeed(speed, new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    surroundPanel.setSpeed(speed);
                    listener.onStop();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ai_ok) {
            sendParameters();
        } else if (id == R.id.img_ai_next_return) {
            listener.onStart();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        showSpeed(progress + MIN_SPEED);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
