/*
 * Wraps two plus-minus seek bars already present in the container, one for braking and one for
 * yaw, without inflating a layout. Each bar reports changes back to this panel, which writes the
 * new progress into that bar's value text. syncFromSettings loads both bars from the aircraft held
 * by DroneHub, and the getters let callers read the current progress. mode is only stored and
 * tested against 1.
 */
package app.ai.panel;

import android.view.View;
import android.widget.TextView;

import com.briritor.app.x8d.R;
import com.briritor.app.x8s21.widget.X8CustomSeekBar;
import com.briritor.app.x8d.widget.X8PlusMinusSeekBar;

import app.core2.DroneHub;

public class AiSeekBarPanel implements X8CustomSeekBar.OnSeekValueChangedListener {
    private View rootView;

    private TextView titleText;

    private TextView brakingValueText;
    private TextView yawValueText;

    private int mode;

    private X8PlusMinusSeekBar brakingSeekBar;
    private X8PlusMinusSeekBar yawSeekBar;

    public AiSeekBarPanel(View container) {
        rootView = container;

        titleText = container.findViewById(R.id.tv_ai_aerail_graph_title);

        brakingValueText = container.findViewById(R.id.tv_braking_sensity_value);
        yawValueText = container.findViewById(R.id.tv_yaw_sensity_value);

        brakingSeekBar = container.findViewById(R.id.sb_braking);
        yawSeekBar = container.findViewById(R.id.sb_yaw);

        brakingSeekBar.setListener(this);
        yawSeekBar.setListener(this);
    }

    public int getBrakingProgress() {
        return brakingSeekBar.getProgress();
    }

    public int getYawProgress() {
        return yawSeekBar.getProgress();
    }

    @Override
    public void onSeekChanged(int id, int progress) {
        // Both bars share this listener, so the reporting bar's id decides which value text is
        // updated; a change from any other id is ignored.
        if (id == R.id.sb_braking) {
            brakingValueText.setText(progress + "");
        } else if (id == R.id.sb_yaw) {
            yawValueText.setText(progress + "");
        }
    }

    public boolean isModeOne() {
        return mode == 1;
    }

    public void syncFromSettings() {
        brakingSeekBar.setProgress(DroneHub.getInstance().getAircraft().getBrakingSensitivity());
        yawSeekBar.setProgress(DroneHub.getInstance().getAircraft().getYawSensitivity());
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
