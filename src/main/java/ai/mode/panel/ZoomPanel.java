package ai.mode.panel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritor.app.x8p.R;

import app.ai.panel2.AiSurroundPanel;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.callbacks.TripleActionCallback;
import app.control2.ControlSender;
import app.format.UnitFormatter;

/**
 * Parameter page of the x8p surround flight, slid in by AiSurroundPanel once the centre is
 * accepted. It shows the radius, takes the speed and the direction and sends them as one signed
 * speed (negative flies counter-clockwise). On success the surround page gets the speed and the
 * listener's onSecond marks it running; the back arrow returns to the centre step (onFirst).
 */
public class ZoomPanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /** Speeds are in tenths of a metre per second, from 1 m/s up to the radius' limit. */
    private static final int MIN_SPEED = 10;
    private static final int MAX_SPEED = 100;

    private final TextView speedText;
    private final SeekBar speedSeekBar;
    private final RadioGroup directionGroup;
    private TripleActionCallback listener;
    private ControlSender sender;
    private AiSurroundPanel surroundPanel;

    public ZoomPanel(Activity activity, View parent, float radius) {
        View rootView = activity.getLayoutInflater().inflate(R.layout.x8d_ai_surround_next_layout, (ViewGroup) parent, true);
        TextView radiusText = rootView.findViewById(R.id.tv_ai_surround_radius_value);
        speedText = rootView.findViewById(R.id.tv_ai_surround_speed_value);
        speedSeekBar = rootView.findViewById(R.id.sb_ai_surround_speed);
        directionGroup = rootView.findViewById(R.id.rg_ai_surround_direction);
        rootView.findViewById(R.id.btn_ai_ok).setOnClickListener(this);
        rootView.findViewById(R.id.img_ai_next_return).setOnClickListener(this);
        int maxSpeed = getMaxSpeed(radius);
        speedSeekBar.setMax(maxSpeed - MIN_SPEED);
        speedSeekBar.setProgress(maxSpeed - MIN_SPEED);
        speedSeekBar.setOnSeekBarChangeListener(this);
        radiusText.setText(UnitFormatter.formatHeight(Math.round(radius), 0, true));
        showSpeed(maxSpeed);
    }

    /** The fastest safe orbit for a radius, capped at 10 m/s: radius 50 gives 86. */
    public static int getMaxSpeed(float radius) {
        int speed = (int) (Math.sqrt(Math.round(radius) * 1.5) * 10);
        return Math.max(Math.min(speed, MAX_SPEED), MIN_SPEED);
    }

    public void bindData(TripleActionCallback listener, ControlSender sender, AiSurroundPanel surroundPanel) {
        this.listener = listener;
        this.sender = sender;
        this.surroundPanel = surroundPanel;
    }

    /** Clockwise is the first direction button; counter-clockwise sends the speed negated. */
    public int getSignedSpeed() {
        int speed = speedSeekBar.getProgress() + MIN_SPEED;
        return directionGroup.getCheckedRadioButtonId() == R.id.rb_ai_surround_anticlockwise ? -speed : speed;
    }

    private void showSpeed(int speed) {
        speedText.setText(UnitFormatter.formatSpeed(speed / 10.0f, 1, true));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ai_ok) {
            final int speed = getSignedSpeed();
            sender.setSurroundSpeed(speed, new ResultCallback() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    if (result.isSuccess()) {
                        surroundPanel.setSpeed(speed);
                        listener.onSecond();
                    }
                }
            });
        } else if (id == R.id.img_ai_next_return) {
            listener.onFirst();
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
