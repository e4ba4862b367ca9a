/*
 * The field state drives the panel: taps on the dot button move it from IDLE to SET_CENTER to
 * SET_PARAMETER, the parameter page's callbacks move it back to SET_CENTER or on to RUNNING, and
 * onFlightData routes data by it. The centre is stored as latitude and longitude read from
 * DroneHub's aircraft, and every distance is measured against it with Location.distanceBetween.
 * The inherited readyFlag, set in open and cleared in hide, makes flight data, background and
 * relay updates do nothing while the panel is closed. setSenders must run before the parameter
 * page opens or the exit dialog is confirmed, since controlSender goes to ScaleController and
 * commandSender sends the exit request.
 */
package ai.follow;

import android.app.Activity;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.DoubleButtonDialog;
import com.briritor.app.x8d.widget.X8AiTipWithCloseView;
import com.briritor.widget.X8ToastUtil;

import app.ack.FlightStatus;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.CommandSender;
import app.control2.ControlSender;
import app.controller.ScaleController;
import app.core2.DroneHub;
import app.format.UnitFormatter;
import app.ui.panel.LifecycleCallback;
import app.ui.panel.OverlayPanel;
import app.ui.panel.ScrewListener;

/**
 * Execute panel of the screw (spiral) flight. In IDLE the user marks the centre where the drone
 * is, flies out to the starting radius and opens the parameter page (ScrewNextPanel through
 * ScaleController), which sends the parameters and the start. While RUNNING it shows the distance
 * to the centre and exits on the back button; the flight controller ends it through exitMode.
 */
public class OrbitController extends OverlayPanel implements View.OnClickListener, DoubleButtonDialog.ButtonClickListener {

    /**
     * While SET_PARAMETER holds, the parameter page is open and gets the flight data instead of
     * the distance text.
     */
    public enum ScrewState {
        IDLE,
        SET_CENTER,
        SET_PARAMETER,
        RUNNING
    }

    /** The drone must be this far from the centre and this high before the parameter page opens. */
    private static final float MIN_DISTANCE = 5.0f;
    private static final float MIN_HEIGHT = 5.0f;

    private Activity activity;
    private ScrewState state;
    private ScrewListener listener;
    private CommandSender commandSender;
    private ControlSender controlSender;
    private ScaleController nextHelper;
    private DoubleButtonDialog exitDialog;

    private ImageView backButton;
    private ImageView bgImage;
    private TextView setDotView;
    private TextView distanceText;
    private TextView taskTipText;
    private View flagSmall;
    private X8AiTipWithCloseView tipView;
    private View nextContent;
    private View nextBlank;

    private double centerLat;
    private double centerLng;
    /**
     * Gates getCurrentDistance; hide clears it, so a reopened panel measures nothing until a new
     * centre is marked.
     */
    private boolean centerSet;
    /**
     * Spiral parameters kept by updateScrew; clockwise starts true, and baseDistance is also set
     * when the parameter page opens.
     */
    private boolean clockwise = true;
    private float baseDistance;
    private float maxDistance;
    private boolean autoReturn;

    public OrbitController(Activity activity, View rootView, ScrewState state) {
        super(rootView);
        this.activity = activity;
        this.state = state;
    }

    public void setScrewListener(ScrewListener listener) {
        this.listener = listener;
    }

    public void setSenders(CommandSender commandSender, ControlSender controlSender) {
        this.commandSender = commandSender;
        this.controlSender = controlSender;
    }

    @Override
    public void bindView(View root) {
    }

    @Override
    public void initViews() {
    }

    @Override
    public void open() {
        readyFlag = true;
        contentView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8d_ai_screw_layout, (ViewGroup) rootView, true);
        backButton = contentView.findViewById(R.id.img_ai_follow_back);
        bgImage = contentView.findViewById(R.id.img_ai_screw_bg);
        setDotView = contentView.findViewById(R.id.img_ai_set_dot);
        distanceText = contentView.findViewById(R.id.tv_ai_radius);
        taskTipText = contentView.findViewById(R.id.tv_task_tip);
        flagSmall = contentView.findViewById(R.id.rl_flag_small);
        tipView = contentView.findViewById(R.id.v_content_tip);
        // These two are found in rootView, not contentView: the parameter page's views sit outside
        // this panel's inflated layout.
        nextContent = rootView.findViewById(R.id.x8_main_ai_screw_next_content);
        nextBlank = rootView.findViewById(R.id.x8_main_ai_screw_next_blank);
        backButton.setOnClickListener(this);
        setDotView.setOnClickListener(this);
        flagSmall.setOnClickListener(this);
        nextBlank.setOnClickListener(this);
        nextHelper = new ScaleController();
        // A panel created with RUNNING goes straight to the running view; any other given state,
        // SET_CENTER or SET_PARAMETER included, restarts at IDLE because no centre has been marked
        // yet.
        if (state == ScrewState.RUNNING) {
            showRunning();
        } else {
            state = ScrewState.IDLE;
            setDotView.setText(R.string.x8_ai_fly_screw_set_center);
            distanceText.setVisibility(View.GONE);
            tipView.setTipText(rootView.getContext().getString(R.string.x8_ai_fly_screw_tip1));
            tipView.show();
        }
        super.show();
    }

    /**
     * Shared by open and the parameter page's onStop; only the distance stays visible, and
     * updateBackground keeps the background hidden while RUNNING.
     */
    private void showRunning() {
        state = ScrewState.RUNNING;
        setDotView.setVisibility(View.GONE);
        bgImage.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        distanceText.setVisibility(View.VISIBLE);
    }

    /**
     * The centre is where the drone is at the moment of the tap.
     */
    private void setCenter() {
        centerLat = DroneHub.getInstance().getAircraft().getLatitude();
        centerLng = DroneHub.getInstance().getAircraft().getLongitude();
        centerSet = true;
        // SET_CENTER makes the next tap on the same button open the parameter page and lets
        // onFlightData refresh the distance.
        state = ScrewState.SET_CENTER;
        setDotView.setText(R.string.x8_ai_fly_screw_next);
        tipView.setTipText(rootView.getContext().getString(R.string.x8_ai_fly_screw_tip2));
        distanceText.setVisibility(View.VISIBLE);
        updateDistanceText();
    }

    /**
     * Opens the parameter page once the drone is far and high enough from the centre.
     */
    private void openParameterPage() {
        float distance = getCurrentDistance();
        float height = DroneHub.getInstance().getAircraft().getHeight();
        // Both limits must hold: at 12 m from the centre but 3 m high the toast shows, the state
        // stays SET_CENTER and the user can tap again.
        if (height < MIN_HEIGHT || distance < MIN_DISTANCE) {
            // The format string receives the distance limit first, then the height limit, each
            // rendered with no decimals.
            String tip = String.format(rootView.getContext().getString(R.string.x8_ai_fly_screw_tip3),
                    UnitFormatter.formatHeight(MIN_DISTANCE, 0, true), UnitFormatter.formatHeight(MIN_HEIGHT, 0, true));
            X8ToastUtil.showToast(rootView.getContext(), tip, Toast.LENGTH_SHORT);
            return;
        }
        state = ScrewState.SET_PARAMETER;
        // The measured distance becomes the spiral's starting radius until updateScrew replaces
        // it.
        baseDistance = distance;
        nextContent.setVisibility(View.VISIBLE);
        nextBlank.setVisibility(View.VISIBLE);
        setDotView.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        // attach must come before updateTrack, which hands the page the callbacks, the control
        // sender, this panel, and the measured distance and height.
        nextHelper.attach(activity, nextContent);
        nextHelper.updateTrack(nextListener, controlSender, this, distance, height);
    }

    private void closeParameterPage() {
        nextBlank.setVisibility(View.GONE);
        nextContent.setVisibility(View.GONE);
        ((ViewGroup) nextContent).removeAllViews();
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * onStop comes from the parameter page once the drone accepted the start.
     */
    private final LifecycleCallback nextListener = new LifecycleCallback() {
        @Override
        public void onStart() {
            // onStart means the page was left without starting, and a tap on the blank area calls
            // it too: the state returns to SET_CENTER with the dot button back and the centre
            // kept.
            closeParameterPage();
            state = ScrewState.SET_CENTER;
            setDotView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStop() {
            closeParameterPage();
            showRunning();
            // The listener is optional; when set, its cancelTask runs only after the running view
            // is shown.
            if (listener != null) {
                listener.cancelTask();
            }
        }
    };

    /**
     * Distance from the marked centre to the drone, 0 before a centre is set.
     */
    public float getCurrentDistance() {
        if (!centerSet) {
            return 0;
        }
        // A one-element array asks Location.distanceBetween only for the distance in metres, not
        // the bearings it writes into longer arrays.
        float[] result = new float[1];
        Location.distanceBetween(centerLat, centerLng,
                DroneHub.getInstance().getAircraft().getLatitude(),
                DroneHub.getInstance().getAircraft().getLongitude(), result);
        return result[0];
    }

    /**
     * Keeps the spiral the parameter page shows: direction, start and end radius, return at the end.
     */
    public void updateScrew(boolean clockwise, float baseDistance, float maxDistance, boolean autoReturn) {
        this.clockwise = clockwise;
        this.baseDistance = baseDistance;
        this.maxDistance = maxDistance;
        this.autoReturn = autoReturn;
    }

    private void updateDistanceText() {
        distanceText.setText(String.format(rootView.getContext().getString(R.string.x8_ai_fly_screw_distance),
                UnitFormatter.formatHeight(getCurrentDistance(), 1, true)));
    }

    public void onFlightData(FlightStatus status) {
        if (!readyFlag) {
            return;
        }
        // IDLE falls through both branches and ignores the data, since no centre exists to measure
        // from.
        if (state == ScrewState.SET_PARAMETER) {
            nextHelper.onEvent(status);
        } else if (state == ScrewState.SET_CENTER || state == ScrewState.RUNNING) {
            updateDistanceText();
        }
    }

    public void updateBackground(boolean darkened) {
        if (!readyFlag) {
            return;
        }
        // The background hides when darkened is passed or while RUNNING, so an undarkening call
        // during a flight does not bring it back.
        bgImage.setVisibility(darkened || state == ScrewState.RUNNING ? View.GONE : View.VISIBLE);
    }

    /**
     * The relay dropped: a spiral not yet started is left, a running one ends as stopped.
     */
    @Override
    public void onRelayChanged(boolean connected) {
        // Only a lost link acts; a reconnection changes nothing.
        if (!readyFlag || connected) {
            return;
        }
        if (state == ScrewState.RUNNING) {
            // Mode 0 reaches the listener as completeTask(false).
            exitMode(0);
        } else {
            dismiss();
        }
    }

    /**
     * The drone left the screw mode; mode 1 is the normal end of the spiral.
     */
    public void exitMode(int mode) {
        hide();
        if (listener != null) {
            // completeTask gets true only for mode 1; every other value, including the 0 used for
            // relay loss and a confirmed exit, gives false.
            listener.completeTask(mode == 1);
        }
    }

    private void dismiss() {
        hide();
        if (listener != null) {
            listener.dismissDialog();
        }
    }

    @Override
    public void hide() {
        // Clearing readyFlag stops the update methods from touching views; clearing centerSet
        // makes getCurrentDistance return 0 until a new centre is set.
        readyFlag = false;
        centerSet = false;
        super.hide();
    }

    private void showExitDialog() {
        // Built on first use and reused afterwards; this panel receives its button clicks.
        if (exitDialog == null) {
            exitDialog = new DoubleButtonDialog(rootView.getContext(),
                    rootView.getContext().getString(R.string.x8_ai_fly_screw),
                    rootView.getContext().getString(R.string.x8_ai_fly_screw_exit_tip), this);
        }
        exitDialog.show();
    }

    /**
     * The running spiral stops only when the drone accepts the exit.
     */
    @Override
    public void onRightClick() {
        // There is no failure branch: a refused exit leaves the panel RUNNING, and the dialog can
        // be shown again from the back button.
        commandSender.requestTaskExit(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    exitMode(0);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_follow_back) {
            // During a flight back asks for confirmation; before it the panel closes at once
            // through dismiss.
            if (state == ScrewState.RUNNING) {
                showExitDialog();
            } else {
                dismiss();
            }
        } else if (id == R.id.img_ai_set_dot) {
            // One button does both steps: in IDLE it marks the centre, in SET_CENTER it tries to
            // open the parameter page, and in other states the tap does nothing.
            if (state == ScrewState.IDLE) {
                setCenter();
            } else if (state == ScrewState.SET_CENTER) {
                openParameterPage();
            }
        } else if (id == R.id.rl_flag_small) {
            taskTipText.setVisibility(taskTipText.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.x8_main_ai_screw_next_blank) {
            // A tap beside the parameter page leaves it just as the page's own onStart would.
            nextListener.onStart();
        }
    }
}
