/*
 * Runs the on-screen setup and monitoring of an orbit flight around a fixed centre point. A first
 * tap records the aircraft's current position as the centre, and flight updates then measure and
 * draw the radius. A second tap sends the centre to the aircraft and slides in a follow-up panel
 * managed by ZoomController. That panel reports back through controllerListener: onStop marks the
 * mission RUNNING, and onStart returns to parameter setup. The field state selects the branch
 * taken in onClick, onFlightData and toggleInterest, and readyFlag gates events between open() and
 * hide().
 */
package ai.follow;

import app.controller.ZoomController;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.ui.activity.X8sMainActivity;
import com.briritor.app.x8d.widget.DoubleButtonDialog;
import com.briritor.app.x8d.widget.X8AiTipWithCloseView;
import com.briritor.app.x8s21.widget.X8FollowSpeedContainerView;
import com.briritor.widget.X8ToastUtil;

import app.state.PointMissionState;
import app.state.AiRouteType;

import app.flightmode.AircraftMode;

import app.ui.panel.OverlayPanel;
import app.ui.panel.ProviderHolder;
import app.ui.panel.TriCallback;
import app.ui.panel.LifecycleCallback;

import app.control2.ControlSender;

import app.ack.AckEmpty;
import app.ack.OrbitParamsAck;
import app.ack.FlightStatus;
import app.ack.HomeInfo;
import app.ack.AckFcDualStatus;

import app.callback.ResultCallback;
import app.callback.CmdResult;

import app.core2.DroneHub;
import app.mapconfig.MapConfigurator;
import app.format.UnitFormatter;
import app.midaro.ui.AiTrackController;

/**
 * One instance receives clicks on its own views, the stop dialog's buttons, AI tracking events and
 * speed bar changes, so all four share the fields below.
 */
public class SurroundPanel extends OverlayPanel implements View.OnClickListener, DoubleButtonDialog.ButtonClickListener, AiTrackController.AiTrackCallback, X8FollowSpeedContainerView.OnSendSpeedListener {
    private ImageView bgImage;
    private X8sMainActivity activity;
    private ZoomController panelHelper;
    private DoubleButtonDialog stopDialog;
    private ImageView followBack;
    private ImageView targetToggle;
    private TextView setDotView;
    private TextView p2pTip;
    private X8AiTipWithCloseView tipView;
    private TextView radiusText;
    private View radiusPanel;
    private View flagSmall;
    private View nextContent;
    private View nextBlank;
    /**
     * True while the follow-up panel is slid in; showNextPanel and hideNextPanel test it so each
     * slide animation starts only when visibility actually changes.
     */
    protected boolean panelHidden;
    /**
     * Horizontal distance the follow-up panel travels; refreshed from MapConfigurator each time
     * the panel slides in.
     */
    protected int panelOffset = MapConfigurator.panelSlideDistance;
    private X8FollowSpeedContainerView speedView;
    /**
     * Current step of the mission; most handlers below act only in particular steps.
     */
    private PointMissionState state = PointMissionState.IDLE;
    /**
     * Static, so one value is shared by every instance; it is passed as the second argument of
     * each setSpeedRange call.
     */
    private static int speedStep;
    /**
     * Drone position at the last circle redraw during setup, used to skip redraws when the drone
     * has not moved.
     */
    private double lastLat;
    private double lastLng;
    /**
     * Orbit centre while running; filled by requestHomeInfo, or copied from the take-off point
     * when the follow-up panel reports onStop.
     */
    private double homeLng;
    private double homeLat;
    private double homeAlt;
    private double homeHeading;
    /**
     * Written by computeRadius on every measurement, then compared with lastLat/lastLng in
     * onFlightData.
     */
    private double droneLng;
    private double droneLat;
    /**
     * False while a mission found already RUNNING at open() still needs its home info and speed
     * fetched.
     */
    private boolean active;
    /**
     * Distance in setup from the chosen centre to the drone; starts at 50 until the first
     * measurement replaces it.
     */
    private float radiusValue = 50;
    /**
     * Orbit radius while running, taken as the raw orbit parameter divided by 10, e.g. 500 becomes
     * 50.0.
     */
    private float radius;
    /**
     * Centre chosen by the first tap on the set-dot button; the aircraft's position at that
     * moment.
     */
    private double takeOffLng;
    private double takeOffLat;
    private int speed;
    /**
     * Both must be true before onFlightData draws the running circle; a failed request leaves the
     * flag false so it is retried on the next update.
     */
    private boolean homeReady;
    private boolean speedReady;
    /**
     * Flips between 0 and 1 on each relay connection; only the 0 to 1 change sends a command.
     */
    private int toggleState = 0;
    /**
     * Set once the aircraft accepts the centre, so a later confirm only reopens the follow-up
     * panel instead of resending.
     */
    private boolean takeOffSet;
    /**
     * Set while orbit parameters report a non-zero status; the change back to zero triggers one
     * refresh of circle and speed range.
     */
    private boolean speedActive;
    private TriCallback controller;
    private ControlSender flyApi;

    /**
     * Passing a non-IDLE state lets open() rebuild the panel around a mission that is already in
     * progress.
     */
    public SurroundPanel(X8sMainActivity activity, View root, PointMissionState state) {
        super(root);
        this.activity = activity;
        this.state = state;
    }

    /**
     * Returns from the follow-up panel to radius and parameter setup and switches the state to
     * SET_PARAMETER.
     */
    private void showParameterPanel(boolean pointBgVisible) {
        hideNextPanel(pointBgVisible);
        radiusPanel.setVisibility(View.VISIBLE);
        setDotView.setText(activity.getString(R.string.x8_ai_fly_follow_surround_mext));
        state = PointMissionState.SET_PARAMETER;
    }

    /**
     * Hides the panel, which resets state to IDLE, and then tells the controller to start over.
     */
    private void resetMission() {
        hide();
        if (controller != null) {
            controller.onStart();
        }
    }

    /**
     * Second step of setup: sends the chosen centre and the drone's current position to the
     * aircraft, or reopens the follow-up panel if that was already accepted.
     */
    private void confirmTakeOffPoint() {
        if (takeOffSet) {
            radiusPanel.setVisibility(View.GONE);
            setDotView.setVisibility(View.GONE);
            followBack.setVisibility(View.GONE);
            showNextPanel();
            return;
        }
        double droneLng = DroneHub.getInstance().getAircraft().getLongitude();
        double droneLat = DroneHub.getInstance().getAircraft().getLatitude();
        float droneAlt = DroneHub.getInstance().getAircraft().getHeight();
        // The aircraft must be at least 5 height units up before the point is sent; below that
        // only a tip is shown and the state is unchanged.
        if (droneAlt>=5) {
            // Setting this before the reply arrives makes further set-dot taps do nothing, so the
            // point cannot be sent twice while waiting.
            state = PointMissionState.SET_TAKE_OFF_POINT;
            // Drone altitude is sent twice, alongside both the centre coordinates and the drone
            // coordinates; setFlyApi must have been called first.
            flyApi.setSurroundPoint(
                    takeOffLng,
                    takeOffLat,
                    droneAlt,
                    droneLng,
                    droneLat,
                    droneAlt,
                    1,
                    new ResultCallback<AckEmpty>() {
                        @Override
                        public void onResult(CmdResult result, AckEmpty data) {
                            if (result.isSuccess()) {
                                showNextPanel();
                                radiusPanel.setVisibility(View.GONE);
                                setDotView.setVisibility(View.GONE);
                                followBack.setVisibility(View.GONE);
                                takeOffSet = true;
                            } else {
                                // On failure the state returns to SET_CIRCLE_POINT so the user can
                                // tap again and retry.
                                state = PointMissionState.SET_CIRCLE_POINT;
                            }
                        }
                    });
        } else {
            // The minimum height is formatted through UnitFormatter so the tip matches the display
            // unit.
            String tipHeight = String.format(activity.getString(R.string.height_tip), UnitFormatter.formatHeight(5,0,true));
            X8ToastUtil.showToast(activity,tipHeight,Toast.LENGTH_SHORT);
        }
    }

    /**
     * Mode 1 resets the mission with the controller set active; any other mode resets it with the
     * controller set inactive.
     */
    public void onSpeedModeChanged(int mode) {
        boolean manual = (mode == 1);
        sendSurround(manual);
    }

    @Override
    public void initViews() {
        // Views are bound in open(); before that contentView is null and listeners cannot be
        // attached.
        if (contentView == null) {
            return;
        }
        setDotView.setOnClickListener(this);
        followBack.setOnClickListener(this);
        nextBlank.setOnClickListener(this);
        targetToggle.setOnClickListener(this);
    }

    /**
     * Clears the setup controls while the follow-up panel is in front of them.
     */
    public void hideSetupViews() {
        setDotView.setVisibility(View.GONE);
        followBack.setVisibility(View.GONE);
        flagSmall.setVisibility(View.GONE);
    }

    /**
     * Slides the follow-up panel out to the right over 300 ms, then restores the setup controls;
     * pointBgVisible decides whether the set-dot button also comes back.
     */
    public void hideNextPanel(boolean pointBgVisible) {
        nextBlank.setVisibility(View.GONE);
        if (panelHidden) {
            panelHidden = false;
            // Runs only when the panel is slid in, so a second call does not replay the animation.
            ObjectAnimator animator = ObjectAnimator.ofFloat(nextContent, "translationX", 0, panelOffset);
            animator.setDuration(300);
            animator.start();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    nextContent.setVisibility(View.GONE);
                    ((ViewGroup)nextContent).removeAllViews();
                    followBack.setVisibility(View.VISIBLE);
                    flagSmall.setVisibility(View.VISIBLE);
                    // The onStop path passes false, so the set-dot button stays hidden once the
                    // mission is running.
                    if (pointBgVisible) {
                        setDotView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Measures with the map overlay from the chosen centre to the drone's current position, saving
     * that position for onFlightData's change check.
     */
    public float computeRadius() {
        droneLng = DroneHub.getInstance().getAircraft().getLongitude();
        droneLat = DroneHub.getInstance().getAircraft().getLatitude();
        return activity.getMapVideoController().getMapView().getAiOverlay().measureDistance(takeOffLng, takeOffLat, droneLng, droneLat);
    }

    @Override
    public void setFollowing(boolean on) {
    }

    /**
     * Used for a mission found running at open(): reads the orbit centre from the aircraft and
     * derives the speed range from the current orbit radius.
     */
    public void requestHomeInfo() {
        flyApi.getSurroundPoint(
                new ResultCallback<HomeInfo>() {
                    @Override
                    public void onResult(CmdResult result, HomeInfo data) {
                        if (result.isSuccess()) {
                            homeLat = data.getLatitude();
                            homeLng = data.getLongitude();
                            homeAlt = data.getAltitude();
                            homeHeading = data.getHeading();
                            OrbitParamsAck orbitParamsAck = DroneHub.getInstance().getAircraft().getOrbitParams();
                            // Without orbit parameters the radius and speed range are unknown, so
                            // homeReady stays false and onFlightData asks again on its next call.
                            if (orbitParamsAck == null) {
                                homeReady = false;
                                return;
                            }
                            radius = (float) orbitParamsAck.getRadius() / 10;
                            float tempRadius = radius;
                            // maximum orbit speed follows from the radius, capped at 100
                            int speed = (int) (Math.sqrt(Math.round(tempRadius) * 1.5) * 10);
                            speed = speed > 100 ? 100 : speed;
                            speedView.setSpeedRange(speed, speedStep, 1);

                            homeReady = true;
                        } else {
                            homeReady = false;
                        }
                    }
                });
    }

    /**
     * Reads the current orbit speed for a running mission and shows it on the speed bar.
     */
    public void requestSpeed() {
        flyApi.getSurroundSpeed(
                new ResultCallback<AckFcDualStatus>() {
                    @Override
                    public void onResult(CmdResult result, AckFcDualStatus data) {
                        if (result.isSuccess()) {
                            speed = data.getSpeed();
                            speedView.setSpeed2(speed);
                            speedReady = true;
                        } else {
                            speedReady = false;
                        }
                    }
                });
    }

    /**
     * Resets the mission first, and only then passes the accepted flag to the controller.
     */
    public void sendSurround(boolean accepted) {
        resetMission();
        if (controller != null) {
            controller.setActive(accepted);
        }
    }

    /**
     * Used when the relay disconnects: resets and leaves the controller inactive.
     */
    public void stopSurround() {
        resetMission();
        if (controller != null) {
            controller.setActive(false);
        }
    }

    /**
     * Shows the follow-up panel with the measured radius and hands it controllerListener, so its
     * outcome arrives in onStop or onStart.
     */
    public void showNextPanel() {
        nextContent.setVisibility(View.VISIBLE);
        nextBlank.setVisibility(View.VISIBLE);
        hideSetupViews();
        // The panel helper is created in open(), so this needs open() to have run.
        panelHelper.initialize(activity,nextContent,radiusValue);
        if (panelHelper != null) {
            panelHelper.updateTrack(controllerListener, flyApi, this);
        }
        // Slides in from the right only if not already visible; a repeated call just reinitialises
        // the content.
        if (!panelHidden) {
            panelHidden = true;
            panelOffset = MapConfigurator.panelSlideDistance;
            ObjectAnimator animator = ObjectAnimator.ofFloat(nextContent, "translationX", panelOffset, 0);
            animator.setDuration(300);
            animator.start();

        }
    }

    /**
     * The target selection toggle appears only when the video is full screen.
     */
    public void updateTargetToggle() {
        if (activity.getMapVideoController().isFullScreen()) {
            targetToggle.setVisibility(View.VISIBLE);
        } else {
            targetToggle.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the follow-up panel's outcome: onStop starts the mission display and onStart goes
     * back to parameter setup.
     */
    private LifecycleCallback controllerListener = new LifecycleCallback() {
        @Override
        public void onPause() {
        }

        @Override
        public void onStop() {
            hideNextPanel(false);

            // A newly started mission orbits the centre chosen in setup, so it becomes home
            // without a request, and the ready flags skip the fetch path in onFlightData.
            homeLat = takeOffLat;
            homeLng = takeOffLng;
            active = true;
            homeReady = true;
            speedReady = true;
            bgImage.setVisibility(View.GONE);
            state = PointMissionState.RUNNING;
            tipView.setVisibility(View.GONE);
            speedView.setVisibility(View.VISIBLE);
            updateTargetToggle();
            // The controller must already be set; it is told once the panel has switched to the
            // running display.
            controller.onStop();
        }

        @Override
        public void onStart() {
            // Passes true, so the set-dot button reappears for a new confirmation.
            showParameterPanel(true);
        }
    };

    /**
     * Asks the aircraft to leave the orbit; the panel is reset only after the aircraft confirms.
     */
    public void stopIfRunning() {
        flyApi.exitSurround(
                new ResultCallback<AckEmpty>() {
                    @Override
                    public void onResult(CmdResult result, AckEmpty data) {
                        if (result.isSuccess()) {
                            cancelSurround();
                        }
                    }
                });
    }

    /**
     * Clears the vision target through the shared ControlSender and stops tracking only after
     * success, so the toggle keeps its state on failure.
     */
    public void cancelTarget() {
        ControlSender.getInstance().cancelVisionTarget(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    targetToggle.setSelected(false);
                    activity.getAiTrackController().stopTrack();
                }
            }
        });
    }

    /**
     * Selecting a target starts AI tracking only after the aircraft acknowledges it.
     */
    public void selectTarget() {
        ControlSender.getInstance().selectVisionTarget(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    targetToggle.setSelected(true);
                    activity.getAiTrackController().startTrack(false);
                }
            }
        });
    }

    /**
     * Puts the panel back to IDLE and removes everything it placed on the map before the base
     * class hides the view.
     */
    @Override
    public void hide() {
        state = PointMissionState.IDLE;
        // Cleared so that onRelayChanged, updateBackground and stopSpeedBar ignore events until
        // open() runs again.
        readyFlag = false;
        activity.getAiTrackController().stopTrack();
        activity.getMapVideoController().getMapView().setRouteTypeProvider(null);
        activity.getMapVideoController().getMapView().getAiOverlay().hideCircle();
        activity.getMapVideoController().getMapView().getAiOverlay().clearCircle();
        cancelTarget();
        super.hide();
    }

    /**
     * First step of setup: records the aircraft's position as the orbit centre and moves the map
     * circle there.
     */
    public void startSetTakeOffPoint() {
        takeOffLng = DroneHub.getInstance().getAircraft().getLongitude();
        takeOffLat = DroneHub.getInstance().getAircraft().getLatitude();
        DroneHub.getInstance().getAircraft().getHeight();
        // Cleared so the coming confirm sends this new centre instead of reopening the old
        // follow-up panel.
        takeOffSet = false;
        setDotView.setText(activity.getString(R.string.x8_ai_fly_follow_surround_set_takeoff_point));
        tipView.setTipText(activity.getString(R.string.x8_ai_surround_select_point2));
        // Radius shows 0 until the first flight update measures a distance.
        radiusText.setText(String.format(activity.getString(R.string.x8_ai_surround_radius), UnitFormatter.formatHeight(0,0, true)));
        radiusPanel.setVisibility(View.VISIBLE);
        state = PointMissionState.SET_CIRCLE_POINT;
        activity.getMapVideoController().getMapView().getAiOverlay().moveCircle(takeOffLat, takeOffLng);
    }

    /**
     * Measures the distance and shows it rounded, e.g. 37.6 is shown as 38 in the current unit.
     */
    public void updateRadiusText() {
        radiusValue = computeRadius();
        int temp = Math.round(radiusValue);
        radiusText.setText(String.format(activity.getString(R.string.x8_ai_surround_radius), UnitFormatter.formatHeight(temp,0, true)));
    }

    /**
     * Must be set before any request or confirm; every aircraft command here except target
     * selection goes through it.
     */
    public void setFlyApi(ControlSender flyApi) {
        this.flyApi = flyApi;
    }

    public void setController(TriCallback controller) {
        this.controller = controller;
    }

    /**
     * Keeps the value and shows it on the speed bar without sending anything to the aircraft.
     */
    public void setSpeed(int speed) {
        this.speed = speed;
        speedView.setSpeed2(speed);
    }

    /**
     * The argument becomes the bar's first range value, and the static speedStep stays the second.
     */
    public void setSpeedStep(int speedStep) {
        speedView.setSpeedRange(speedStep, this.speedStep, 1);
    }

    @Override
    public void onRelayChanged(boolean connected) {
        // Relay events that arrive before open() are ignored.
        if (!readyFlag) {
            return;
        }
        // A connection toggles the interest-point mode; a disconnection ends the mission.
        if (connected) {
            toggleInterest();
        } else {
            stopSurround();
        }
    }

    /**
     * Inflates and binds the panel and chooses the setup view or the running view from the state
     * given to the constructor.
     */
    @Override
    public void open() {
        readyFlag = true;
        // The layout is attached to rootView, while the follow-up containers below are looked up
        // in rootView because they sit outside this layout.
        contentView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8d_ai_surround_layout, (ViewGroup) rootView, true);
        setDotView = contentView.findViewById(R.id.img_ai_set_dot);
        followBack = contentView.findViewById(R.id.img_ai_follow_back);
        p2pTip = contentView.findViewById(R.id.img_ai_p2p_tip);
        radiusText = contentView.findViewById(R.id.tv_ai_radius);
        bgImage = contentView.findViewById(R.id.img_ai_suround_bg);
        radiusPanel = contentView.findViewById(R.id.rl_x8_ai_surround_radius);
        targetToggle = contentView.findViewById(R.id.img_vc_targgle);
        tipView = contentView.findViewById(R.id.v_content_tip);
        tipView.setTipText(contentView.getContext().getString(R.string.x8_ai_surround_select_point));
        speedView = contentView.findViewById(R.id.v_surround_speed);
        speedView.setSpeedRange(100, speedStep,1);
        speedView.setOnSendSpeedListener(this);
        flagSmall = contentView.findViewById(R.id.rl_flag_small);
        flagSmall.setOnClickListener(this);
        // These belong to the activity's layout rather than to this panel's inflated content.
        nextContent = rootView.findViewById(R.id.x8_main_ai_surround_next_content);
        nextBlank = rootView.findViewById(R.id.x8_main_ai_ai_surround_next_blank);
        panelHelper = new ZoomController();
        // Must follow the lookups above, since it attaches listeners to the bound views.
        initViews();
        activity.getAiTrackController().setCallback(this);
        // Marks the map's current route type as orbit until hide() clears it.
        activity.getMapVideoController().getMapView().setRouteTypeProvider(new ProviderHolder() {
            @Override
            public AiRouteType getProvider() {
                return AiRouteType.AI_SURROUND;
            }
        });
        // Any non-IDLE state hides the setup controls and leaves active false, so onFlightData
        // fetches home and speed first.
        if (state != PointMissionState.IDLE) {
            active = false;
            bgImage.setVisibility(View.GONE);
            setDotView.setVisibility(View.GONE);
            radiusText.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
        } else {
            radiusPanel.setVisibility(View.GONE);
            tipView.show();
            active = true;
        }
        if (state == PointMissionState.RUNNING) {
            updateTargetToggle();
            // A panel shown with state RUNNING calls controller directly, so setController must be
            // called before open().
            controller.onStop();
        }
        super.open();
    }

    /**
     * The dialog is built on first use and reused afterwards.
     */
    public void showStopDialog() {
        if (stopDialog == null) {
            String content = rootView.getContext().getString(R.string.x8_ai_fly_surround_to_point);
            String leftBtn = rootView.getContext().getString(R.string.x8_ai_fly_surround_eixte);
            stopDialog = new DoubleButtonDialog(rootView.getContext(), content, leftBtn, this);
        }
        stopDialog.show();
    }

    /**
     * In setup states, keeps the radius text and circle in step with the drone; when running,
     * first loads missing mission data and then follows orbit parameter changes.
     */
    public void onFlightData(FlightStatus state) {
        if (this.state != PointMissionState.RUNNING) {
            updateRadiusText();
            if (nextContent!=null) {
                if (this.state == PointMissionState.SET_CIRCLE_POINT
                        || this.state == PointMissionState.SET_PARAMETER
                        || this.state == PointMissionState.SET_TAKE_OFF_POINT) {
                    // Both latitude and longitude must differ from the last redraw before the
                    // circle is redrawn.
                    if (lastLng != droneLng && lastLat != droneLat) {
                        // Circles are drawn only for radii strictly between 0 and 500, the same
                        // upper bound the confirm tap enforces.
                        if (radiusValue > 0 && radiusValue < 500) {
                            activity.getMapVideoController().getMapView().getAiOverlay().setCircleRadius(takeOffLat, takeOffLng, radiusValue);
                        }
                        lastLat = droneLat;
                        lastLng = droneLng;
                    }
                }
            }
        } else {
            // This path serves a mission that was already running when the panel was shown,
            // because open() cleared active. Home info and speed are re-requested on every flight
            // update until both succeed, and then the centre and circle are drawn once.
            if (!active && this.state == PointMissionState.RUNNING) {
                if (!homeReady) {
                    requestHomeInfo();
                }
                if (!speedReady) {
                    requestSpeed();
                }
                if (homeReady && speedReady) {
                    active = true;
                    activity.getMapVideoController().getMapView().getAiOverlay().moveCircle(homeLat,homeLng);
                    activity.getMapVideoController().getMapView().getAiOverlay().setCircleCenter(homeLat, homeLng, radius);
                    speedView.setVisibility(View.VISIBLE);
                }
            } else if (active && homeReady && speedReady && this.state == PointMissionState.RUNNING) {
                OrbitParamsAck orbitParamsAck = DroneHub.getInstance().getAircraft().getOrbitParams();
                if (orbitParamsAck != null) {
                    // While the status is non-zero, speed and radius are only recorded; the
                    // display is left alone until the status returns to zero.
                    if (orbitParamsAck.getStates() != 0) {
                        speedActive = true;
                        speed = orbitParamsAck.getSpeed();
                        radius = (float)orbitParamsAck.getRadius() / 10;
                    } else if (speedActive) {
                        speedActive = false;
                        speed = orbitParamsAck.getSpeed();
                        radius = (float)orbitParamsAck.getRadius() / 10;
                        activity.getMapVideoController().getMapView().getAiOverlay().setCircleRadius(homeLat, homeLng, radius);
                        int speedValue = (int) (Math.sqrt(Math.round(radius) * 1.5) * 10);
                        speedValue = speedValue > 100 ? 100 : speedValue;
                        speedView.setSpeedRange(speedValue, speedStep, 1);
                        // Keeps the sign as direction: with a cap of 86 a speed of -90 becomes -86
                        // and 90 becomes 86, while 40 is left unchanged.
                        if (speedValue < Math.abs(speed)) {
                            if (speed > 0) {
                                speed = speedValue;
                            } else {
                                speed = -speedValue;
                            }
                        }
                        speedView.setSpeed2(speed);
                    }
                }
            }
        }
    }

    /**
     * Ignored before open() or after hide(); when running the background stays hidden and only the
     * target toggle follows the darkened flag.
     */
    public void updateBackground(boolean darkened) {
        if (contentView == null) {
            return;
        }
        if (!readyFlag) {
            return;
        }
        // Outside RUNNING the background image is shown only when the screen is not darkened.
        if (state != PointMissionState.RUNNING) {
            bgImage.setVisibility(darkened ? View.GONE : View.VISIBLE);
        } else {
            bgImage.setVisibility(View.GONE);
        }
        if (state == PointMissionState.RUNNING) {
            if (darkened) {
                targetToggle.setVisibility(View.GONE);
            } else {
                targetToggle.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLeftClick() {
    }

    /**
     * Ignored unless the panel is open, since the speed bar is bound only in open().
     */
    public void stopSpeedBar() {
        if (!readyFlag) {
            return;
        }
        speedView.dismiss();
    }

    @Override
    public void onRightClick() {
        // The stop dialog's right button exits only a running mission; in any other state it does
        // nothing.
        if (state == PointMissionState.RUNNING) {
            stopIfRunning();
        }
    }

    /**
     * Acts only in IDLE or one of the three setup states; a running mission ignores relay
     * connections.
     */
    public void toggleInterest() {
        if (state == PointMissionState.IDLE || state == PointMissionState.SET_CIRCLE_POINT || state == PointMissionState.SET_TAKE_OFF_POINT || state == PointMissionState.SET_PARAMETER) {
            if (toggleState == 0) {
                toggleState = 1;
                // The mode is sent as the enum ordinal, and the reply is not checked, so
                // toggleState flips even if the command fails.
                activity.getControlSender().sendVcMode(
                        new ResultCallback() {
                            @Override
                            public void onResult(CmdResult result, Object data) {
                            }
                        },
                        AircraftMode.VCM_INTEREST_POINT.ordinal()
                );
            } else {
                toggleState = 0;
            }
        }
    }

    /**
     * Called after the aircraft confirms the exit; resets the panel with the controller inactive.
     */
    public void cancelSurround() {
        sendSurround(false);
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onMove(float left, float right, float top, float bottom, int viewWidth, int viewHeight) {

    }

    @Override
    public void onLost() {
        // A lost target makes the toggle usable again.
        targetToggle.setEnabled(true);
    }

    @Override
    public void onTouchEnd() {

    }

    /**
     * Forwards each speed chosen on the bar to the aircraft; the panel does not change on the
     * reply.
     */
    @Override
    public void onSendSpeed(int speed) {
        flyApi.setSurroundSpeed(
                speed,
                new ResultCallback() {
                    @Override
                    public void onResult(CmdResult result, Object data) {
                        result.isSuccess();
                    }
                });
    }

    /**
     * Routes taps by view id; the set-dot and follow-back buttons act differently in each step of
     * the mission.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_ai_follow_back) {
            if (state == PointMissionState.RUNNING) {
                showStopDialog();
            } else {
                // Outside RUNNING the back button resets at once, while a running mission asks for
                // confirmation first.
                resetMission();
            }
        } else if (v.getId() == R.id.img_ai_set_dot) {
            // IDLE captures the centre, SET_CIRCLE_POINT validates the radius, SET_TAKE_OFF_POINT
            // waits for the reply, and SET_PARAMETER reopens the follow-up panel.
            if (state == PointMissionState.IDLE) {
                startSetTakeOffPoint();
            } else if (state == PointMissionState.SET_CIRCLE_POINT) {
                // The measured radius must lie between 5 and 500 inclusive; outside that a tip
                // shows the limit crossed and nothing is sent.
                if (radiusValue > 500) {
                    String tipRadius = String.format(activity.getString(R.string.x8_ai_surround_radius_tip2),UnitFormatter.formatHeight(500,0, true));
                    X8ToastUtil.showToast(activity,tipRadius,Toast.LENGTH_SHORT);
                } else if (radiusValue < 5) {
                    String tipRadius = String.format(activity.getString(R.string.x8_ai_surround_radius_tip1),UnitFormatter.formatHeight(5,0, true));
                    X8ToastUtil.showToast(activity,tipRadius,Toast.LENGTH_SHORT);
                } else {
                    confirmTakeOffPoint();
                }
            } else if (state == PointMissionState.SET_TAKE_OFF_POINT) {
            } else if (state == PointMissionState.SET_PARAMETER) {
                // The radius panel is hidden here because showNextPanel does not hide it.
                showNextPanel();
                radiusPanel.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.x8_main_ai_ai_surround_next_blank) {
            // Tapping the blank area beside the follow-up panel closes it and returns to parameter
            // setup.
            showParameterPanel(true);
        } else if (v.getId() == R.id.img_vc_targgle) {
            // The toggle's selected state says whether a vision target is active; it changes only
            // when the aircraft confirms.
            if (!targetToggle.isSelected()) {
                selectTarget();
            } else {
                cancelTarget();
            }
        } else if (v.getId() == R.id.rl_flag_small) {
            // The small flag button shows or hides the tip text on each tap.
            if (p2pTip.getVisibility() == View.VISIBLE) {
                p2pTip.setVisibility(View.GONE);
            } else {
                p2pTip.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void bindView(View root) {

    }
}
