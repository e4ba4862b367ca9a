package app.ai.panel2;

import android.app.Activity;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8d.widget.X8AiTipWithCloseView;
import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.CustomDoubleDialog;
import com.briritor.widget.X8ToastUtil;

import app.ack.FlightStatus;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.callbacks.StartStopCallback2;
import app.callbacks.TripleActionCallback;
import app.callbacks.VisibilityPanel;
import app.control2.ControlSender;
import app.core2.DroneHub;
import app.format.UnitFormatter;
import app.overlay.ScaleOverlay;

/**
 * Execute page of the x8p screw (spiral) flight, the twin of the x8d OrbitController. In IDLE the
 * user marks the centre where the drone is, flies out to the starting radius and opens the
 * parameter page (ScrewNextPanel through ScaleOverlay), which sends direction, parameters and the
 * start; its onSecond marks the spiral running. While running the page shows the distance to the
 * centre and leaves the mode on the back button once the drone accepts the exit.
 */
public class MissionParams extends VisibilityPanel implements View.OnClickListener, CustomDoubleDialog.ButtonClickListener {

    public enum ScrewState {
        IDLE,
        SET_CENTER,
        SET_PARAMETER,
        RUNNING
    }

    /** The drone must be this far from the centre and this high before the parameter page opens. */
    private static final float MIN_DISTANCE = 5.0f;
    private static final float MIN_HEIGHT = 5.0f;

    private final Activity activity;
    private ScrewState state = ScrewState.IDLE;
    private StartStopCallback2 listener;
    private ControlSender controlSender;
    private ScaleOverlay nextPage;
    private CustomDoubleDialog exitDialog;

    private TextView setDotView;
    private TextView distanceText;
    private TextView taskTipText;
    private ImageView bgImage;
    private ImageView backButton;
    private X8AiTipWithCloseView tipView;
    private View nextContent;
    private View nextBlank;

    private double centerLat;
    private double centerLng;
    private boolean centerSet;
    private boolean clockwise = true;
    private float baseDistance;
    private float maxDistance;
    private boolean autoReturn;

    public MissionParams(Activity activity, View rootView) {
        super(rootView);
        this.activity = activity;
    }

    public void setListener(StartStopCallback2 listener) {
        this.listener = listener;
    }

    public void setControlSender(ControlSender controlSender) {
        this.controlSender = controlSender;
    }

    @Override
    public void bindView(View view) {
    }

    @Override
    public void initViews() {
    }

    @Override
    public void onShow() {
        panelView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8d_ai_screw_layout, (ViewGroup) rootView, true);
        backButton = panelView.findViewById(R.id.img_ai_follow_back);
        bgImage = panelView.findViewById(R.id.img_ai_screw_bg);
        setDotView = panelView.findViewById(R.id.img_ai_set_dot);
        distanceText = panelView.findViewById(R.id.tv_ai_radius);
        taskTipText = panelView.findViewById(R.id.tv_task_tip);
        tipView = panelView.findViewById(R.id.v_content_tip);
        nextContent = panelView.findViewById(R.id.x8_main_ai_screw_next_content);
        nextBlank = panelView.findViewById(R.id.x8_main_ai_screw_next_blank);
        backButton.setOnClickListener(this);
        setDotView.setOnClickListener(this);
        nextBlank.setOnClickListener(this);
        panelView.findViewById(R.id.rl_flag_small).setOnClickListener(this);
        nextPage = new ScaleOverlay();
        state = ScrewState.IDLE;
        setDotView.setText(R.string.x8_ai_fly_screw_set_center);
        distanceText.setVisibility(View.GONE);
        tipView.setTipText(rootView.getContext().getString(R.string.x8_ai_fly_screw_tip1));
        tipView.show();
        super.onShow();
    }

    @Override
    public void reset() {
        centerSet = false;
        state = ScrewState.IDLE;
        super.reset();
    }

    /** The centre is where the drone is at the moment of the tap. */
    private void setCenter() {
        centerLat = DroneHub.getInstance().getAircraft().getLatitude();
        centerLng = DroneHub.getInstance().getAircraft().getLongitude();
        centerSet = true;
        state = ScrewState.SET_CENTER;
        setDotView.setText(R.string.x8_ai_fly_screw_next);
        tipView.setTipText(rootView.getContext().getString(R.string.x8_ai_fly_screw_tip2));
        distanceText.setVisibility(View.VISIBLE);
        updateDistanceText();
    }

    /** Opens the parameter page once the drone is far and high enough from the centre. */
    private void openParameterPage() {
        float distance = getSavedDistance();
        float height = DroneHub.getInstance().getAircraft().getHeight();
        if (height < MIN_HEIGHT || distance < MIN_DISTANCE) {
            String tip = String.format(rootView.getContext().getString(R.string.x8_ai_fly_screw_tip3),
                    UnitFormatter.formatHeight(MIN_DISTANCE, 0, true), UnitFormatter.formatHeight(MIN_HEIGHT, 0, true));
            X8ToastUtil.showToast(rootView.getContext(), tip, Toast.LENGTH_SHORT);
            return;
        }
        state = ScrewState.SET_PARAMETER;
        baseDistance = distance;
        nextContent.setVisibility(View.VISIBLE);
        nextBlank.setVisibility(View.VISIBLE);
        setDotView.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        nextPage.attach(activity, nextContent);
        nextPage.bindData(nextListener, controlSender, this, distance, height);
    }

    private void closeParameterPage() {
        nextBlank.setVisibility(View.GONE);
        nextContent.setVisibility(View.GONE);
        ((ViewGroup) nextContent).removeAllViews();
        backButton.setVisibility(View.VISIBLE);
    }

    /** The parameter page's steps: back to the centre step, or the spiral started. */
    private final TripleActionCallback nextListener = new TripleActionCallback() {
        @Override
        public void onFirst() {
            closeParameterPage();
            state = ScrewState.SET_CENTER;
            setDotView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSecond() {
            closeParameterPage();
            state = ScrewState.RUNNING;
            setDotView.setVisibility(View.GONE);
            bgImage.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            distanceText.setVisibility(View.VISIBLE);
            if (listener != null) {
                listener.onStart();
            }
        }

        @Override
        public void onThird() {
        }
    };

    /** Distance from the marked centre to the drone, 0 before a centre is set. */
    public float getSavedDistance() {
        if (!centerSet) {
            return 0;
        }
        float[] result = new float[1];
        Location.distanceBetween(centerLat, centerLng,
                DroneHub.getInstance().getAircraft().getLatitude(),
                DroneHub.getInstance().getAircraft().getLongitude(), result);
        return result[0];
    }

    /** Keeps the spiral the parameter page shows: direction, start and end radius, return at the end. */
    public void updateParams(boolean clockwise, float baseDistance, float maxDistance, boolean autoReturn) {
        this.clockwise = clockwise;
        this.baseDistance = baseDistance;
        this.maxDistance = maxDistance;
        this.autoReturn = autoReturn;
    }

    public ScrewState getState() {
        return state;
    }

    private void updateDistanceText() {
        distanceText.setText(String.format(rootView.getContext().getString(R.string.x8_ai_fly_screw_distance),
                UnitFormatter.formatHeight(getSavedDistance(), 1, true)));
    }

    public void onFlightData(FlightStatus status) {
        if (state == ScrewState.SET_PARAMETER) {
            nextPage.onEvent(status);
        } else if (state == ScrewState.SET_CENTER || state == ScrewState.RUNNING) {
            updateDistanceText();
        }
    }

    /** The link dropped: a spiral not yet started is left, a running one ends as stopped. */
    @Override
    public void onConnectionChanged(boolean connected) {
        if (connected || panelView == null) {
            return;
        }
        if (state == ScrewState.RUNNING) {
            exitMode(0);
        } else {
            reset();
            if (listener != null) {
                listener.onStop();
            }
        }
    }

    /** The drone left the screw mode; mode 1 is the normal end of the spiral. */
    public void exitMode(int mode) {
        reset();
        if (listener != null) {
            listener.onEnable(mode == 1);
            listener.onStop();
        }
    }

    @Override
    public void onLeftClick() {
    }

    /** The running spiral stops only when the drone accepts the exit. */
    @Override
    public void onRightClick() {
        controlSender.exitTask(new ResultCallback() {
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
            if (state == ScrewState.RUNNING) {
                if (exitDialog == null) {
                    exitDialog = new CustomDoubleDialog(rootView.getContext(),
                            rootView.getContext().getString(R.string.x8_ai_fly_screw),
                            rootView.getContext().getString(R.string.x8_ai_fly_screw_exit_tip), this);
                }
                exitDialog.show();
            } else {
                reset();
                if (listener != null) {
                    listener.onStop();
                }
            }
        } else if (id == R.id.img_ai_set_dot) {
            if (state == ScrewState.IDLE) {
                setCenter();
            } else if (state == ScrewState.SET_CENTER) {
                openParameterPage();
            }
        } else if (id == R.id.rl_flag_small) {
            taskTipText.setVisibility(taskTipText.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.x8_main_ai_screw_next_blank) {
            nextListener.onFirst();
        }
    }
}
