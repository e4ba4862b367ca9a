/*
 * Runs the setup and flight screens for orbiting the aircraft around a point. The user fixes the
 * centre at the aircraft's current position, flies out to a radius of 5 to 500 metres, and sends
 * the centre and the current position to the aircraft. A parameter page then moves the panel into
 * the running state. onShow inflates the views and installs a map provider, and reset removes it.
 * Telemetry reaches onDroneDataChanged through refreshState. Commands go through the ControlSender
 * from setDataRequester, and their callbacks update the shared flag fields. setDataRequester and
 * setSurroundCallback must be called before onShow or any tap, because several paths use both
 * fields without a null check.
 */
package app.ai.panel2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.ui.activity.X8sMainActivity;
import com.briritor.app.x8p.widget.CustomDoubleDialog;
import com.briritor.app.x8d.widget.X8AiTipWithCloseView;
import com.briritor.app.x8s21.widget.X8FollowSpeedContainerView;
import com.briritor.widget.X8ToastUtil;

import ai.mode.listener.AiTrackController;

import app.ack.AckEmpty;
import app.ack.AckFcDualStatus;
import app.ack.FlightStatus;
import app.ack.HomeInfo;
import app.ack.OrbitParamsAck;

import app.callback.CmdResult;
import app.callback.ResultCallback;

import app.callbacks.FirmwareProvider;
import app.callbacks.StartStopCallback;
import app.callbacks.TripleActionCallback;
import app.callbacks.VisibilityPanel;

import app.control2.ControlSender;

import app.core2.DroneHub;

import app.format.UnitFormatter;

import app.map.overlay.AbstractMapCamera;

import app.mapconfig.MapConfigurator;

import app.overlay.ZoomOverlay;

import app.state.AiRouteType;
import app.state.PointMissionState;

import app.flightmode.AircraftMode;

/**
 * Drives the orbit flow through PointMissionState: IDLE, then SET_CIRCLE_POINT, SET_TAKE_OFF_POINT or
 * SET_PARAMETER, then RUNNING. The state decides what every tap and telemetry update does.
 */
public class AiSurroundPanel extends VisibilityPanel implements View.OnClickListener, CustomDoubleDialog.ButtonClickListener,
        AiTrackController.AiTrackListener, X8FollowSpeedContainerView.OnSendSpeedListener {

    private X8sMainActivity activity;

    /**
     * Current step of the flow. The constructor replaces this default with its defaultState
     * argument, and almost every handler branches on it.
     */
    private PointMissionState state = PointMissionState.IDLE;
    /**
     * routeLoaded and speedLoaded record whether the orbit-target and speed fetches succeeded.
     * While either is false in RUNNING, each telemetry update retries it. speedChanged records
     * that the orbit parameters reported a non-zero states value, so the next zero triggers one
     * refresh. takeOffDone is set once the aircraft accepts the centre point, so a later confirm
     * skips resending it.
     */
    private boolean routeLoaded;
    private boolean speedChanged;
    private boolean takeOffDone;
    private boolean speedLoaded;

    /**
     * In RUNNING, false means the one-time target and speed load has not yet completed.
     * onDroneDataChanged sets it to true once both are loaded.
     */
    private boolean tipShown;
    /**
     * Alternates between 0 and 1 on each toggleInterestPoint call made in a setup state. The mode
     * command is sent only on the 0 to 1 step.
     */
    private int switchPending = 0;
    private int speed;
    /**
     * Static, so all panels share one value. It is passed as the second argument of every
     * setSpeedRange call.
     */
    private static int speedGear;

    /**
     * Starts at 50 until the first updateRadiusText, after which it holds the unrounded distance
     * in metres from the centre to the aircraft. The 5 and 500 limits are checked against it, and
     * pageSwitcher.init receives it.
     */
    private float radiusMeters = 50f;
    /**
     * Orbit speed from OrbitParamsAck divided by 10. For example, a reported speed of 35 gives
     * 3.5. It drives map rotation and panning and the speed-range cap.
     */
    private float speedFactor;

    private ImageView backgroundImage;
    private ImageView videoToggle;
    private ImageView followBackView;
    private TextView radiusText;
    private TextView p2pTipView;
    private TextView setDotText;

    /**
     * Aircraft position, refreshed by each computeRadius call.
     */
    private double homeLat;
    private double homeLng;
    /**
     * Orbit centre as reported by the aircraft, or copied from the chosen centre when the
     * parameter page starts the orbit.
     */
    private double targetLat;
    private double targetLng;
    private double targetAlt;
    private double targetDist;
    /**
     * The point being orbited, captured from the aircraft position when setup begins.
     */
    private double centerLat;
    private double centerLng;
    /**
     * Aircraft position at the last setup-time map pan. Used to pan only after the aircraft has
     * moved.
     */
    private double lastLat;
    private double lastLng;

    /**
     * Whether nextContentView is slid in. Both slide animations check and flip it, so each one
     * runs only once per transition.
     */
    protected boolean panelShown;
    protected int slideWidth = MapConfigurator.panelSlideDistance;

    private View nextBlankView;
    private View nextContentView;
    private View radiusRow;
    private View flagSmallView;

    private X8AiTipWithCloseView tipView;
    private X8FollowSpeedContainerView speedContainer;
    private StartStopCallback surroundCallback;
    private ControlSender dataRequester;
    private ZoomOverlay pageSwitcher;
    private CustomDoubleDialog tipDialog;

    /**
     * Handed to the page switcher. onFirst returns to the parameter step with the page slid out.
     * onSecond starts the orbit: it copies the centre into the target and marks tip, route and
     * speed as loaded, so onDroneDataChanged skips the initial fetch and goes straight to
     * following the orbit parameters.
     */
    private TripleActionCallback parameterCallback = new TripleActionCallback() {
        @Override
        public void onFirst() {
            showParameterStep(true);
        }

        @Override
        public void onSecond() {
            // false keeps setDotText hidden after the page slides away, because the running screen
            // has no set-point button.
            animateHidePanel(false);
            targetLat = centerLat;
            targetLng = centerLng;
            tipShown = true;
            routeLoaded = true;
            speedLoaded = true;
            backgroundImage.setVisibility(View.GONE);
            state = PointMissionState.RUNNING;
            tipView.setVisibility(View.GONE);
            speedContainer.setVisibility(View.VISIBLE);
            selectVideoToggle();
            updateVideoToggle();
            surroundCallback.onStop();
        }

        @Override
        public void onThird() {
        }
    };

    /**
     * A non-IDLE defaultState makes onShow restore an in-progress flow instead of the first
     * setup screen.
     */
    public AiSurroundPanel(X8sMainActivity activity, View hostView, PointMissionState defaultState) {
        super(hostView);
        this.activity = activity;
        this.state = defaultState;
    }

    /**
     * Slides the page out, shows the radius row, relabels the set-point button and enters
     * SET_PARAMETER. A later set-point tap in this state reopens the page.
     */
    private void showParameterStep(boolean animate) {
        animateHidePanel(animate);
        radiusRow.setVisibility(View.VISIBLE);
        setDotText.setText(activity.getString(R.string.x8_ai_fly_follow_surround_mext));
        state = PointMissionState.SET_PARAMETER;
    }

    /**
     * Returns the panel to IDLE through reset, then tells the host through onStart.
     */
    private void cancelSurround() {
        reset();
        if (surroundCallback != null) {
            surroundCallback.onStart();
        }
    }

    /**
     * The first confirm requires the aircraft to be at least 5 m up. It then sends the centre and
     * the aircraft's position, using the aircraft altitude for both, and stays in
     * SET_TAKE_OFF_POINT while the command is pending. Success opens the parameter page and sets
     * takeOffDone. Failure returns to SET_CIRCLE_POINT so the user can tap again. For example, at
     * 3.2 m only the height toast appears and the state stays unchanged.
     */
    private void confirmTakeOffPoint() {
        if (takeOffDone) {
            radiusRow.setVisibility(View.GONE);
            setDotText.setVisibility(View.GONE);
            followBackView.setVisibility(View.GONE);
            showSurroundPanel();
        } else {
            double homeLng = DroneHub.getInstance().getAircraft().getLongitude();
            double homeLat = DroneHub.getInstance().getAircraft().getLatitude();
            float homeAlt = DroneHub.getInstance().getAircraft().getAltitude();
            if (homeAlt >= 5) {
                state = PointMissionState.SET_TAKE_OFF_POINT;
                // Arguments go longitude before latitude: the centre first, then the aircraft's
                // position.
                dataRequester.sendCenterPoint(centerLng, centerLat, homeAlt,
                        homeLng, homeLat, homeAlt, 1, new ResultCallback<AckEmpty>() {
                            @Override
                            public void onResult(CmdResult result, AckEmpty data) {
                                if (result.isSuccess()) {
                                    showSurroundPanel();
                                    radiusRow.setVisibility(View.GONE);
                                    setDotText.setVisibility(View.GONE);
                                    followBackView.setVisibility(View.GONE);
                                    takeOffDone = true;
                                } else {
                                    state = PointMissionState.SET_CIRCLE_POINT;
                                }
                            }
                        });
            } else {
                String text = String.format(activity.getString(R.string.height_tip), UnitFormatter.formatHeight(5.0F, 0, true));
                X8ToastUtil.showToast(activity, text, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void initViews() {
        // Returns early if nothing has been inflated yet. onShow calls this only after every
        // view is looked up.
        if (panelView == null) return;
        setDotText.setOnClickListener(this);
        followBackView.setOnClickListener(this);
        nextBlankView.setOnClickListener(this);
        videoToggle.setOnClickListener(this);
    }

    /**
     * Only 1 maps to true. Any other value passes false to startSurround.
     */
    public void setDirection(int direction) {
        startSurround(direction == 1);
    }

    public void hideSurroundControls() {
        setDotText.setVisibility(View.GONE);
        followBackView.setVisibility(View.GONE);
        flagSmallView.setVisibility(View.GONE);
    }

    /**
     * Slides the page right by slideWidth over 300 ms, then hides it, removes its children and
     * shows the back and flag buttons. setDotText returns only when keepRadius is true. If the
     * page is not shown, only the blank view is hidden.
     */
    public void animateHidePanel(final boolean keepRadius) {
        nextBlankView.setVisibility(View.GONE);
        if (panelShown) {
            panelShown = false;
            ObjectAnimator anim = ObjectAnimator.ofFloat(nextContentView, "translationX", 0f, slideWidth);
            anim.setDuration(300);
            anim.start();
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    nextContentView.setVisibility(View.GONE);
                    ((ViewGroup) nextContentView).removeAllViews();
                    followBackView.setVisibility(View.VISIBLE);
                    flagSmallView.setVisibility(View.VISIBLE);
                    if (keepRadius) {
                        setDotText.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void setAimLocked(boolean locked) {

    }

    /**
     * Refreshes the home fields from the aircraft, then measures from the centre to the aircraft
     * on the map. Returns 0 when the map has no point view.
     */
    public float computeRadius() {
        homeLng = DroneHub.getInstance().getAircraft().getLongitude();
        homeLat = DroneHub.getInstance().getAircraft().getLatitude();
        float dist = 0;
        AbstractMapCamera map = activity.getMainPanelController().getMapView().getPointView();
        if (map != null) {
            dist = map.measureDistance(centerLng, centerLat, homeLng, homeLat);
        }
        return dist;
    }

    /**
     * On success, stores the aircraft's orbit target. If orbit parameters are not yet available,
     * routeLoaded stays false so the next update retries. The speed-range cap is
     * sqrt(round(factor) * 1.5) * 10, limited to 100. For example, a speed of 35 gives factor 3.5,
     * which rounds to 4; 4 * 1.5 = 6, and sqrt(6) * 10 truncates to 24.
     */
    public void loadSurroundTarget() {
        dataRequester.getSurroundPoint(new ResultCallback<HomeInfo>() {
            @Override
            public void onResult(CmdResult result, HomeInfo info) {
                if (result.isSuccess()) {
                    targetLat = info.getLat();
                    targetLng = info.getLng();
                    targetAlt = info.getAlt();
                    targetDist = info.getDist();
                    OrbitParamsAck params = DroneHub.getInstance().getAircraft().getOrbitParams();
                    if (params == null) {
                        routeLoaded = false;
                        return;
                    }
                    speedFactor = params.getSpeed() / 10f;
                    float factor = speedFactor;
                    int radius = (int) (Math.sqrt(Math.round(factor) * 1.5) * 10);
                    if (radius > 100) radius = 100;
                    speedContainer.setSpeedRange(radius, speedGear, 1);
                    routeLoaded = true;
                } else {
                    routeLoaded = false;
                }
            }
        });
    }

    /**
     * On success, stores the aircraft's orbit speed and shows it on the slider. On failure,
     * speedLoaded stays false so onDroneDataChanged retries.
     */
    public void loadSpeed() {
        dataRequester.getSurroundSpeed(new ResultCallback<AckFcDualStatus>() {
            @Override
            public void onResult(CmdResult result, AckFcDualStatus status) {
                if (result.isSuccess()) {
                    speed = status.getCmd71Value();
                    speedContainer.setSpeed2(speed);
                    speedLoaded = true;
                } else {
                    speedLoaded = false;
                }
            }
        });
    }

    /**
     * Resets to IDLE and calls onStart first, then passes the mode flag to the host through
     * onEnable.
     */
    public void startSurround(boolean isAi) {
        cancelSurround();
        if (surroundCallback != null) {
            surroundCallback.onEnable(isAi);
        }
    }

    /**
     * Same reset as startSurround, but always reports false to onEnable.
     */
    public void stopSurround() {
        cancelSurround();
        if (surroundCallback != null) {
            surroundCallback.onEnable(false);
        }
    }

    /**
     * Shows the page and its blank overlay, hides the setup buttons, and rebuilds the page
     * switcher with the current radius and this panel's callbacks. It slides in from slideWidth to
     * 0 only if not already shown, rereading the slide distance from MapConfigurator each time.
     */
    public void showSurroundPanel() {
        nextContentView.setVisibility(View.VISIBLE);
        nextBlankView.setVisibility(View.VISIBLE);
        hideSurroundControls();
        pageSwitcher.init(activity, nextContentView, radiusMeters);
        if (pageSwitcher != null) {
            pageSwitcher.bindData(parameterCallback, dataRequester, this);
        }
        if (!panelShown) {
            panelShown = true;
            slideWidth = MapConfigurator.panelSlideDistance;
            ObjectAnimator anim = ObjectAnimator.ofFloat(nextContentView, "translationX", slideWidth, 0);
            anim.setDuration(300);
            anim.start();
        }
    }

    /**
     * The video toggle is shown only outside fullscreen.
     */
    public void updateVideoToggle() {
        if (!activity.getMainPanelController().isFullscreen()) {
            videoToggle.setVisibility(View.VISIBLE);
        } else {
            videoToggle.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the exit command. Only on success does the panel reset and notify the host, so a
     * failed exit leaves it in RUNNING.
     */
    public void restartSurround() {
        dataRequester.exitSurround(new ResultCallback<AckEmpty>() {
            @Override
            public void onResult(CmdResult result, AckEmpty data) {
                if (result.isSuccess()) {
                    cancelRunningSurround();
                }
            }
        });
    }

    /**
     * The button is deselected and tracking stopped only after the cancel command succeeds. A
     * failure leaves both unchanged.
     */
    public void unselectVideoToggle() {
        dataRequester.cancelVisionTarget(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    videoToggle.setSelected(false);
                    activity.getTelemetryPanel().stopTracking();
                }
            }
        });
    }

    /**
     * The button is selected and tracking started only after the select command succeeds.
     */
    public void selectVideoToggle() {
        dataRequester.selectVisionTarget(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    videoToggle.setSelected(true);
                    activity.getTelemetryPanel().startTracking(false);
                }
            }
        });
    }

    /**
     * Captures the aircraft position as the centre, centres the map on it and enters
     * SET_CIRCLE_POINT. The radius label reads 0 until the next telemetry update recomputes it.
     */
    public void startSetTakeOffPoint() {
        centerLng = DroneHub.getInstance().getAircraft().getLongitude();
        centerLat = DroneHub.getInstance().getAircraft().getLatitude();
        DroneHub.getInstance().getAircraft().getAltitude();

        setDotText.setText(activity.getString(R.string.x8_ai_fly_follow_surround_set_takeoff_point));
        tipView.setTipText(activity.getString(R.string.x8_ai_surround_select_point2));
        String radiusLabel = String.format(activity.getString(R.string.x8_ai_surround_radius), UnitFormatter.formatHeight(0.0F, 0, true));
        radiusText.setText(radiusLabel);
        radiusRow.setVisibility(View.VISIBLE);
        state = PointMissionState.SET_CIRCLE_POINT;

        AbstractMapCamera map = activity.getMainPanelController().getMapView().getPointView();
        map.setCenter(centerLat, centerLng);
    }

    /**
     * Besides returning to IDLE, clears takeOffDone so the next confirm resends the centre. Also
     * marks the panel hidden, zooms out, clears the drawn line and cancels the vision target.
     */
    @Override
    public void reset() {
        state = PointMissionState.IDLE;
        takeOffDone = false;
        visible = false;
        activity.getTelemetryPanel().stopTracking();
        FirmwareProvider provider = null;
        // Clears the map's mode provider that onShow installed.
        activity.getMainPanelController().getMapView().setMapView(provider);
        activity.getMainPanelController().getMapView().getPointView().zoomOut();
        activity.getMainPanelController().getMapView().getPointView().clearLine();
        unselectVideoToggle();
        super.reset();
    }

    /**
     * Rounds only the displayed value. For example, 12.6 m is shown as 13, while radiusMeters
     * keeps 12.6 for the range checks.
     */
    public void updateRadiusText() {
        radiusMeters = computeRadius();
        int roundedRadius = Math.round(radiusMeters);
        radiusText.setText(String.format(activity.getString(R.string.x8_ai_surround_radius), UnitFormatter.formatHeight(roundedRadius, 0, true)));
    }

    public void setDataRequester(ControlSender dataRequester) {
        this.dataRequester = dataRequester;
    }

    public void setSurroundCallback(StartStopCallback callback) {
        this.surroundCallback = callback;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
        speedContainer.setSpeed2(speed);
    }

    /**
     * Uses gear as the first setSpeedRange argument, the same slot filled by the computed cap
     * elsewhere.
     */
    public void applySpeedGear(int gear) {
        speedContainer.setSpeedRange(gear, speedGear, 1);
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // Ignored unless the panel is attached. A lost link stops the orbit, and a restored one requests the
        // interest-point mode.
        if (visible) {
            if (!connected) {
                stopSurround();
            } else {
                toggleInterestPoint();
            }
        }
    }

    /**
     * Inflates the layout into rootView on each call. The next-content and blank views are looked
     * up in rootView, not panelView. When restoring a non-IDLE state, the setup prompts are
     * hidden. RUNNING also reselects the vision target and tells the host through onStop. In IDLE
     * the radius row is hidden and the first tip is shown.
     */
    @Override
    public void onShow() {
        visible = true;
        panelView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8s21_ai_surround_layout, (ViewGroup) rootView, true);
        setDotText = (TextView) panelView.findViewById(R.id.img_ai_set_dot);
        followBackView = (ImageView) panelView.findViewById(R.id.img_ai_follow_back);
        p2pTipView = (TextView) panelView.findViewById(R.id.img_ai_p2p_tip);
        radiusText = (TextView) panelView.findViewById(R.id.tv_ai_radius);
        backgroundImage = (ImageView) panelView.findViewById(R.id.img_ai_suround_bg);
        radiusRow = (View) panelView.findViewById(R.id.rl_x8_ai_surround_radius);
        videoToggle = (ImageView) panelView.findViewById(R.id.img_vc_targgle);
        videoToggle.setSelected(true);
        tipView = (X8AiTipWithCloseView) panelView.findViewById(R.id.v_content_tip);
        tipView.setTipText(panelView.getContext().getString(R.string.x8_ai_surround_select_point));
        speedContainer = (X8FollowSpeedContainerView) panelView.findViewById(R.id.v_surround_speed);
        // Initial slider cap of 100, until loadSurroundTarget or the parameter tracking replaces
        // it.
        speedContainer.setSpeedRange(100, speedGear, 1);
        speedContainer.setOnSendSpeedListener(this);
        flagSmallView = panelView.findViewById(R.id.rl_flag_small);
        flagSmallView.setOnClickListener(this);
        nextContentView = rootView.findViewById(R.id.x8_main_ai_surround_next_content);
        nextBlankView = rootView.findViewById(R.id.x8_main_ai_ai_surround_next_blank);
        pageSwitcher = new ZoomOverlay();
        initViews();

        // Registers for track events, so onTrackActive and the other listener methods reach this
        // panel.
        activity.getTelemetryPanel().setListener(this);
        FirmwareProvider provider = new FirmwareProvider() {
            @Override
            public AiRouteType getFirmware() {
                return AiRouteType.AI_SURROUND;
            }
        };
        activity.getMainPanelController().getMapView().setMapView(provider);
        if (state != PointMissionState.IDLE) {
            tipShown = false;
            backgroundImage.setVisibility(View.GONE);
            setDotText.setVisibility(View.GONE);
            radiusText.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
        } else {
            radiusRow.setVisibility(View.GONE);
            tipView.show();
            tipShown = true;
        }
        if (state == PointMissionState.RUNNING) {
            selectVideoToggle();
            updateVideoToggle();
            surroundCallback.onStop();
        }
        super.onShow();
    }

    /**
     * The dialog is built once and reused. Its right button exits a running orbit.
     */
    public void showConfirmDialog() {
        if (tipDialog == null) {
            String leftTip = rootView.getContext().getString(R.string.x8_ai_fly_surround_to_point);
            String rightTip = rootView.getContext().getString(R.string.x8_ai_fly_surround_eixte);
            tipDialog = new CustomDoubleDialog(rootView.getContext(), leftTip, rightTip, this);
        }
        tipDialog.show();
    }

    /**
     * Before RUNNING, recomputes the radius on each update. In a setup state, it pans the map when
     * both aircraft coordinates differ from the last pan and the radius is strictly between 0 and
     * 500. In RUNNING with the tip not yet shown, it fetches whatever is unloaded and centres and
     * rotates the map once both are loaded. After that, it follows the orbit parameters.
     */
    public void onDroneDataChanged(FlightStatus status) {
        if (state != PointMissionState.RUNNING) {
            updateRadiusText();
            if (nextContentView != null) {
                if ((state == PointMissionState.SET_CIRCLE_POINT || state == PointMissionState.SET_PARAMETER || state == PointMissionState.SET_TAKE_OFF_POINT)
                        && lastLng != homeLng && lastLat != homeLat) {
                    if (radiusMeters > 0 && radiusMeters < 500) {
                        activity.getMainPanelController().getMapView().getPointView().panTo(centerLat, centerLng, radiusMeters);
                    }
                    lastLat = homeLat;
                    lastLng = homeLng;
                }
            }
            return;
        }
        if (!tipShown && state == PointMissionState.RUNNING) {
            if (!routeLoaded) loadSurroundTarget();
            if (!speedLoaded) loadSpeed();
            if (routeLoaded && speedLoaded) {
                tipShown = true;
                activity.getMainPanelController().getMapView().getPointView().setCenter(targetLat, targetLng);
                activity.getMainPanelController().getMapView().getPointView().rotateTo(targetLat, targetLng, speedFactor);
                speedContainer.setVisibility(View.VISIBLE);
            }
        } else if (tipShown && routeLoaded && speedLoaded && state == PointMissionState.RUNNING) {
            OrbitParamsAck params = DroneHub.getInstance().getAircraft().getOrbitParams();
            if (params != null) {
                // A non-zero states value only records the new speed. The map pan and slider
                // update wait until states returns to 0.
                if (params.getStates() != 0) {
                    speedChanged = true;
                    speed = params.getSpeed();
                    speedFactor = params.getSpeed() / 10f;
                } else {
                    if (speedChanged) {
                        speedChanged = false;
                        speed = params.getSpeed();
                        speedFactor = params.getSpeed() / 10f;
                        activity.getMainPanelController().getMapView().getPointView().panTo(targetLat, targetLng, speedFactor);
                        // The cap is recomputed, and the slider speed is clamped to it with its
                        // sign kept. For example, factor 2.0 gives sqrt(3) * 10, which is 17, so a
                        // speed of -25 becomes -17.
                        int gear = (int) (Math.sqrt(Math.round(speedFactor)*1.5) * 10);
                        if (gear > 100) gear = 100;
                        speedContainer.setSpeedRange(gear, speedGear, 1);
                        if (gear < Math.abs(speed)) {
                            if (speed > 0) speed = gear;
                            else speed = -gear;
                        }
                        speedContainer.setSpeed2(speed);
                    }
                }
            }
        }
    }

    @Override
    public void onLeftClick() {

    }

    /**
     * Does nothing until views exist or while the panel is hidden. In setup states the background
     * image follows fullscreen. In RUNNING it stays hidden, and only the video toggle follows
     * fullscreen.
     */
    public void updateVisibilityForPanel(boolean isFull) {
        if (panelView == null) {
            return;
        }
        if (visible) {
            if (state != PointMissionState.RUNNING) {
                backgroundImage.setVisibility(isFull ? View.GONE : View.VISIBLE);
            } else {
                backgroundImage.setVisibility(View.GONE);
            }
            if (state == PointMissionState.RUNNING) {
                if (isFull) {
                    videoToggle.setVisibility(View.GONE);
                } else {
                    videoToggle.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Exiting from the dialog applies only in RUNNING. Other states ignore the button.
     */
    @Override
    public void onRightClick() {
        if (state == PointMissionState.RUNNING) {
            restartSurround();
        }
    }

    /**
     * Dismisses the speed control only while the panel is shown.
     */
    public void stopSpeedAdjust() {
        if (visible) {
            speedContainer.dismiss();
        }
    }

    /**
     * Acts only in IDLE and the three setup states. Calls alternate: the first sends the
     * interest-point mode, the second only clears the pending flag, and the third sends again.
     */
    public void toggleInterestPoint() {
        if (state == PointMissionState.IDLE || state == PointMissionState.SET_CIRCLE_POINT
                || state == PointMissionState.SET_TAKE_OFF_POINT || state == PointMissionState.SET_PARAMETER) {
            if (switchPending == 0) {
                switchPending = 1;
                activity.getFlightDataManager().sendVcMode(new ResultCallback() {
                    @Override
                    public void onResult(CmdResult result, Object data) {

                    }
                }, AircraftMode.VCM_INTEREST_POINT.ordinal());
            } else {
                switchPending = 0;
            }
        }
    }

    @Override
    public void onSelectionEnd() {

    }

    public void cancelRunningSurround() {
        startSurround(false);
    }

    @Override
    public void onDrag(float left, float right, float top, float bottom, int viewWidth, int viewHeight) {

    }

    /**
     * Called by the track controller. Re-enables the video toggle so the user can switch tracking
     * again.
     */
    @Override
    public void onTrackActive() {
        videoToggle.setEnabled(true);
    }

    @Override
    public void onReset() {

    }

    /**
     * Forwards each speed chosen on the slider to the aircraft.
     */
    @Override
    public void onSendSpeed(int speed) {
        dataRequester.setSurroundSpeed(speed, new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                result.isSuccess();
            }
        });
    }

    /**
     * The back button asks for confirmation only in RUNNING; otherwise it cancels at once. The
     * set-point button depends on the state: IDLE captures the centre, SET_CIRCLE_POINT checks the
     * radius (5 to 500 inclusive passes, so 520 or 3 shows a toast), and SET_PARAMETER reopens the
     * page. In SET_TAKE_OFF_POINT and RUNNING the set-point tap does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_follow_back) {
            if (state == PointMissionState.RUNNING) {
                showConfirmDialog();
            } else {
                cancelSurround();
            }
        } else if (id == R.id.img_ai_set_dot) {
            if (state == PointMissionState.IDLE) {
                startSetTakeOffPoint();
            } else if (state == PointMissionState.SET_CIRCLE_POINT) {
                if (radiusMeters > 500) {
                    String tip = String.format(activity.getString(R.string.x8_ai_surround_radius_tip2),
                            UnitFormatter.formatHeight(500.0F, 0, true));
                    X8ToastUtil.showToast(activity, tip, Toast.LENGTH_SHORT);
                } else if (radiusMeters < 5) {
                    String tip = String.format(activity.getString(R.string.x8_ai_surround_radius_tip1),
                            UnitFormatter.formatHeight(5.0F, 0, true));
                    X8ToastUtil.showToast(activity, tip, Toast.LENGTH_SHORT);
                } else {
                    confirmTakeOffPoint();
                }
            } else if (state == PointMissionState.SET_PARAMETER) {
                showSurroundPanel();
                radiusRow.setVisibility(View.GONE);
            }
        } else if (id == R.id.x8_main_ai_ai_surround_next_blank) {
            showParameterStep(true);
        } else if (id == R.id.img_vc_targgle) {
            if (!videoToggle.isSelected()) {
                selectVideoToggle();
            } else {
                unselectVideoToggle();
            }
        } else if (id == R.id.rl_flag_small) {
            if (p2pTipView.getVisibility() == View.VISIBLE) {
                p2pTipView.setVisibility(View.GONE);
            } else {
                p2pTipView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void bindView(View panelView) {

    }

    /**
     * The x8p AI host hands each telemetry update to its page as refreshState
     * (aimode.TimeFormatter.onDroneData); the orbit page follows the aircraft with it once shown.
     * The constructor's call comes before any view exists.
     */
    @Override
    public void refreshState() {
        super.refreshState();
        if (panelView != null) {
            onDroneDataChanged(DroneHub.getInstance().getAircraft().getFlightStatus());
        }
    }
}
