/*
 * Binds two plus/minus seek bars under a given root, one for braking sensitivity and one for yaw
 * sensitivity. The panel listens to both bars and writes each new progress into the matching
 * label, choosing the label by the id of the view that reports the change. loadSettings copies the
 * aircraft's current values from DroneHub into the bars, and the getters read them back for the
 * caller. The mode is only stored and tested.
 */
package ai.mode.panel;

import android.view.View;
import android.widget.TextView;

import com.briritor.app.x8p.R;
import com.briritor.app.x8s21.widget.X8CustomSeekBar;
import com.briritor.app.x8d.widget.X8PlusMinusSeekBar;

import app.core2.DroneHub;

public class AiSensitivityPanel implements X8CustomSeekBar.OnSeekValueChangedListener {
    private X8PlusMinusSeekBar brakingSeekBar;

    private X8PlusMinusSeekBar yawSeekBar;

    private TextView brakingValueView;

    private TextView yawValueView;

    private View rootView;

    private int mode;

    private TextView titleView;

    public AiSensitivityPanel(View root) {
        rootView = root;
        titleView = (TextView) root.findViewById(R.id.tv_ai_aerail_graph_title);
        brakingValueView = (TextView) root.findViewById(R.id.tv_braking_sensity_value);
        yawValueView = (TextView) root.findViewById(R.id.tv_yaw_sensity_value);
        brakingSeekBar = (X8PlusMinusSeekBar) root.findViewById(R.id.sb_braking);
        yawSeekBar = (X8PlusMinusSeekBar) root.findViewById(R.id.sb_yaw);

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
    public void onSeekChanged(int viewId, int progress) {
        if (viewId == R.id.sb_braking) {
            brakingValueView.setText(progress + "");
        } else if (viewId == R.id.sb_yaw) {
            yawValueView.setText(progress + "");
        }
    }

    public boolean isModeOne() {
        return mode == 1;
    }

    /**
     * Reads the aircraft from DroneHub at call time, so the bars show whatever values the aircraft
     * holds at that moment.
     */
    public void loadSettings() {
        brakingSeekBar.setProgress(DroneHub.getInstance().getAircraft().getBrakingSensitivity());
        yawSeekBar.setProgress(DroneHub.getInstance().getAircraft().getYawSensitivity());
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
