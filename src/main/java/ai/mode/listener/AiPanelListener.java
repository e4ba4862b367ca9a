package ai.mode.listener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briritor.app.x8p.R;

import app.ack.AutoFcHeart;
import app.ack.FlightStatus;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.callbacks.BaseViewController;
import app.callbacks.CameraEventCallback;
import app.control2.CommandSender;
import app.control2.ControlSender;
import app.core2.DroneHub;
import app.core2.SettingsState;
import app.overlay.DualFlagPanel;
import app.overlay.EmptyFlagOverlay;
import app.overlay.EventOverlay;
import app.overlay.FlagOverlay;
import app.overlay.FlagOverlayB;
import app.overlay.FlagPanel;
import app.overlay.FlagSwitchOverlay;
import app.overlay.FlagSwitchOverlayB;
import app.overlay.ListenerOnlyOverlay;
import app.overlay.ListenerOverlay;
import app.overlay.ListenerOverlayB;
import app.overlay.ListenerTwoOverlay;
import app.overlay.PanelBinder;
import app.overlay.ToggleOverlay;
import app.overlay.TrackOverlay;
import app.settings.SettingsManager;
import app.state.AiMissionType;
import app.util2.AppLog;

/**
 * The x8p AI-fly side panel: the list of AI flight items and, inside confirmContainer, the confirm
 * page of the item tapped. The confirm pages report back here; a confirmed mode is handed to the
 * flight screen through its {@link CameraEventCallback}:
 * <ul>
 * <li>onDisconnect: take-off accepted by the drone (take-off execute view);</li>
 * <li>onExposureChanged(type): landing (3) or return home (7) accepted by the drone;</li>
 * <li>onModeChanged(mode): start the execute panel of an AI mode number;</li>
 * <li>onProgress(mode, planId, 0, type): start a mode that takes a type (line, auto photo, follow)
 * or a saved line plan;</li>
 * <li>onCapture: point to point, which is set on the map;</li>
 * <li>onRecordStop: SAR;</li>
 * <li>onFlagsChanged(restoreBars, restoreSide): the panel closed.</li>
 * </ul>
 */
public class AiPanelListener extends BaseViewController implements View.OnClickListener {
    public static final int MODE_TAKE_OFF = 2;
    public static final int MODE_LANDING = 3;
    public static final int MODE_POINT_TO_POINT = 4;
    public static final int MODE_SURROUND = 5;
    public static final int MODE_LINE = 6;
    public static final int MODE_RETURN_HOME = 7;
    public static final int MODE_AUTO_PHOTO = 10;
    public static final int MODE_FOLLOW = 11;
    public static final int MODE_HEADING_LOCK = 12;
    public static final int MODE_FIXED_WING = 13;
    public static final int MODE_SCREW = 14;
    public static final int MODE_TRIPOD = 15;
    public static final int MODE_AERIAL_PHOTO = 16;
    public static final int MODE_GRAVITATION = 18;

    private Activity mainActivity;
    private CameraEventCallback aiCommander;
    private ControlSender flightHub;
    private CommandSender commandSender;

    private View aiPanelRoot;
    private View blankView;
    private View contentView;
    private View itemsView;
    private ScrollView itemsScroll;
    private ViewGroup confirmContainer;
    private TextView takeLandItem;
    private View returnItem;
    private View lineItem;
    private View sarItem;
    private View[] missionItems;

    private final FlagOverlayB takeOffPage = new FlagOverlayB();
    private final EmptyFlagOverlay landingPage = new EmptyFlagOverlay();
    private final EventOverlay returnPage = new EventOverlay();
    private final TrackOverlay pointPage = new TrackOverlay();
    private final FlagSwitchOverlay linePage = new FlagSwitchOverlay();
    private final DualFlagPanel autoPhotoPage = new DualFlagPanel();
    private final ToggleOverlay followPage = new ToggleOverlay();
    private final FlagSwitchOverlayB surroundPage = new FlagSwitchOverlayB();
    private final FlagOverlay gravitationPage = new FlagOverlay();
    private final ListenerOverlayB tripodPage = new ListenerOverlayB();
    private final PanelBinder aerialPage = new PanelBinder();
    private final FlagPanel fixedWingPage = new FlagPanel();
    private final ListenerOverlay headingLockPage = new ListenerOverlay();
    private final ListenerTwoOverlay screwPage = new ListenerTwoOverlay();
    private final ListenerOnlyOverlay sarPage = new ListenerOnlyOverlay();

    /** Which confirm page is open; ALL_ITEMS while the item list shows. */
    private AiMissionType currentMode = AiMissionType.ALL_ITEMS;
    private boolean showing;
    private boolean headingLocked;
    private int slideWidth;

    public AiPanelListener(View rootView) {
        super(rootView);
    }

    @Override
    public void bindView(View parent) {
        View panel = LayoutInflater.from(parent.getContext()).inflate(R.layout.x8s21_main_ai_fly_layout,
                (ViewGroup) parent, false);
        ((ViewGroup) parent).addView(panel);
        aiPanelRoot = panel;
        blankView = panel.findViewById(R.id.x8_rl_main_ai_fly_blank);
        contentView = panel.findViewById(R.id.rl_main_ai_fly_content);
        itemsView = panel.findViewById(R.id.x8_rl_main_ai_fly_items);
        itemsScroll = (ScrollView) panel.findViewById(R.id.sv_ai_items);
        confirmContainer = (ViewGroup) panel.findViewById(R.id.x8_main_ai_confirm_content);
        takeLandItem = (TextView) panel.findViewById(R.id.tv_ai_take_land_off);
        returnItem = panel.findViewById(R.id.tv_ai_return_home);
        lineItem = panel.findViewById(R.id.tv_ai_rout);
        sarItem = panel.findViewById(R.id.tv_ai_sar);
        missionItems = new View[]{
                panel.findViewById(R.id.tv_ai_point_to_point),
                panel.findViewById(R.id.tv_ai_auto_photo),
                panel.findViewById(R.id.tv_ai_follow),
                panel.findViewById(R.id.tv_ai_surround_to_point),
                panel.findViewById(R.id.tv_ai_fly_gravitation),
                panel.findViewById(R.id.tv_ai_tripod),
                panel.findViewById(R.id.tv_ai_aerial_photograph),
                panel.findViewById(R.id.tv_ai_fixed_wing),
                panel.findViewById(R.id.tv_ai_heading_lock),
                panel.findViewById(R.id.tv_ai_screw)};
    }

    @Override
    public void initViews() {
        blankView.setOnClickListener(this);
        takeLandItem.setOnClickListener(this);
        returnItem.setOnClickListener(this);
        lineItem.setOnClickListener(this);
        sarItem.setOnClickListener(this);
        for (View item : missionItems) {
            item.setOnClickListener(this);
        }
    }

    public void init(Activity activity, CameraEventCallback commander) {
        this.mainActivity = activity;
        this.aiCommander = commander;
    }

    /**
     * Must run before any item sends a command.
     */
    public void setManagers(ControlSender controlSender, CommandSender sender) {
        this.flightHub = controlSender;
        this.commandSender = sender;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * While set, drone mode 2 enables no mission item, as mode 1 does.
     */
    public void setToggleState(boolean on) {
        headingLocked = on;
    }

    /**
     * Called by the AI-fly button (through the screen's cancelCameraPanel): closes any confirm page
     * and slides the item list in.
     */
    public void closeAiPanel() {
        resetAiItems();
        showAiPanel();
    }

    private void showAiPanel() {
        aiPanelRoot.setVisibility(View.VISIBLE);
        blankView.setVisibility(View.VISIBLE);
        updateItemStates();
        if (showing) {
            return;
        }
        showing = true;
        slideWidth = contentView.getWidth();
        ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "translationX", slideWidth, 0.0f);
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Closes the panel; restoreBars and restoreSide are passed on to the screen. The root is hidden
     * once the slide ends.
     */
    private void hideAiPanel(boolean restoreBars, boolean restoreSide) {
        currentMode = AiMissionType.ALL_ITEMS;
        blankView.setVisibility(View.GONE);
        if (showing) {
            showing = false;
            ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "translationX", 0.0f,
                    (float) contentView.getWidth());
            animator.setDuration(300);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator endedAnimator) {
                    if (showing) {
                        return;
                    }
                    aiPanelRoot.setVisibility(View.GONE);
                    itemsScroll.fullScroll(ScrollView.FOCUS_UP);
                    resetAiItems();
                }
            });
            animator.start();
        }
        aiCommander.onFlagsChanged(restoreBars, restoreSide);
    }

    /** Back from a confirm page to the item list. */
    public void onBackClicked() {
        resetAiItems();
    }

    private void resetAiItems() {
        confirmContainer.setVisibility(View.GONE);
        confirmContainer.removeAllViews();
        itemsView.setVisibility(View.VISIBLE);
        currentMode = AiMissionType.ALL_ITEMS;
    }

    /** Hides the item list and shows the (emptied) confirm container for a page. */
    private ViewGroup openConfirm(AiMissionType mode) {
        confirmContainer.removeAllViews();
        itemsView.setVisibility(View.INVISIBLE);
        confirmContainer.setVisibility(View.VISIBLE);
        currentMode = mode;
        return confirmContainer;
    }

    public AiMissionType getCurrentMode() {
        return currentMode;
    }

    // ---------------------------------------------------------------- item taps

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.x8_rl_main_ai_fly_blank) {
            hideAiPanel(true, true);
        } else if (id == R.id.tv_ai_take_land_off) {
            // Gyro normal means the drone is flying, so the item offers landing.
            if (DroneHub.getInstance().getAircraft().isGyroNormal()) {
                landingPage.attach(mainActivity, openConfirm(AiMissionType.AI_LANDING));
                landingPage.bindListener(this);
            } else {
                takeOffPage.attach(mainActivity, openConfirm(AiMissionType.AI_TAKE_OFF));
                takeOffPage.bindListener(this);
            }
        } else if (id == R.id.tv_ai_return_home) {
            returnPage.attach(mainActivity, openConfirm(AiMissionType.AI_RETURN));
            returnPage.bindData(this, commandSender);
        } else if (id == R.id.tv_ai_point_to_point) {
            if (SettingsManager.getInstance().isShowPointConfirm()) {
                pointPage.attach(mainActivity, openConfirm(AiMissionType.AI_POINT2POINT_CONFIRM));
                pointPage.bindListener(this);
            } else {
                onConfirmClick();
            }
        } else if (id == R.id.tv_ai_rout) {
            linePage.attach(mainActivity, openConfirm(AiMissionType.AI_LINE_CONFIRM));
            linePage.bindListener(this);
        } else if (id == R.id.tv_ai_auto_photo) {
            autoPhotoPage.attach(mainActivity, openConfirm(AiMissionType.AI_AUTO_PHOTO_CONFIRM));
            autoPhotoPage.bindListener(this);
        } else if (id == R.id.tv_ai_follow) {
            followPage.attach(mainActivity, openConfirm(AiMissionType.AI_FOLLOW_CONFIRM));
            followPage.bindListener(this);
        } else if (id == R.id.tv_ai_surround_to_point) {
            if (SettingsManager.getInstance().isSurroundFlag()) {
                surroundPage.attach(mainActivity, openConfirm(AiMissionType.AI_SURROUNDPOINT_CONFIRM));
                surroundPage.bindListener(this);
            } else {
                onSurroundConfirmed();
            }
        } else if (id == R.id.tv_ai_fly_gravitation) {
            if (SettingsManager.getInstance().isGravitationTipEnabled()) {
                gravitationPage.attach(mainActivity, openConfirm(AiMissionType.AI_FLY_GRAVITATION));
                gravitationPage.bindListener(this);
            } else {
                onGravitationConfirm();
            }
        } else if (id == R.id.tv_ai_tripod) {
            if (SettingsManager.getInstance().isTripodTipEnabled()) {
                tripodPage.attach(mainActivity, openConfirm(AiMissionType.AI_TTIPOD));
                tripodPage.bindListener(this);
            } else {
                onTripodConfirm();
            }
        } else if (id == R.id.tv_ai_aerial_photograph) {
            if (SettingsManager.getInstance().isShowTip()) {
                aerialPage.attach(mainActivity, openConfirm(AiMissionType.AI_AERIALPHOTOGRAPH));
                aerialPage.bindListener(this);
            } else {
                onConfirm();
            }
        } else if (id == R.id.tv_ai_fixed_wing) {
            if (SettingsManager.getInstance().isShowFixedWingTip()) {
                fixedWingPage.attach(mainActivity, openConfirm(AiMissionType.AI_FIXEDWING));
                fixedWingPage.bindListener(this);
            } else {
                onFixedWingConfirm();
            }
        } else if (id == R.id.tv_ai_heading_lock) {
            headingLockPage.attach(mainActivity, openConfirm(AiMissionType.AI_HEADINGLOCK));
            headingLockPage.bindListener(this);
        } else if (id == R.id.tv_ai_screw) {
            if (SettingsManager.getInstance().isScrewFlag()) {
                screwPage.attach(mainActivity, openConfirm(AiMissionType.AI_SCREW));
                screwPage.bindListener(this);
            } else {
                onScrewConfirmed();
            }
        } else if (id == R.id.tv_ai_sar) {
            if (SettingsManager.getInstance().isSarFlag()) {
                sarPage.attach(mainActivity, openConfirm(AiMissionType.AI_SAR));
                sarPage.bindListener(this);
            } else {
                onSarConfirmed();
            }
        }
    }

    // ---------------------------------------------------------------- confirm pages' reports

    public void onTakeOffConfirm() {
        flightHub.sendTakeOffCmd(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                // The panel closes whatever the result; the take-off view starts only on success.
                hideAiPanel(true, false);
                if (result.isSuccess()) {
                    aiCommander.onDisconnect();
                }
            }
        });
    }

    public void onLandingConfirm() {
        flightHub.sendLandCmd(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                // A refused landing leaves the page open.
                if (result.isSuccess()) {
                    hideAiPanel(true, false);
                    aiCommander.onExposureChanged(MODE_LANDING);
                }
            }
        });
    }

    public void onReturnConfirmed() {
        flightHub.sendReturnHomeCmd(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                hideAiPanel(true, false);
                if (result.isSuccess()) {
                    aiCommander.onExposureChanged(MODE_RETURN_HOME);
                }
            }
        });
    }

    /** Point to point confirmed: its target is set on the map. */
    public void onConfirmClick() {
        aiCommander.onCapture();
        hideAiPanel(false, false);
    }

    /** Line type chosen: 0 straight, 1 fly-point, 3 curve, 4 straight without GPS. */
    public void onLineTypeSelected(int type) {
        aiCommander.onProgress(MODE_LINE, -1L, 0, type);
        hideAiPanel(false, false);
    }

    /** A saved line plan chosen in the line library. */
    public void executePlan(long planId, int type, int executeType) {
        aiCommander.onProgress(MODE_LINE, planId, type, executeType);
        hideAiPanel(false, false);
    }

    /** Auto photo type chosen (0 or 1). */
    public void goToStep(int type) {
        aiCommander.onProgress(MODE_AUTO_PHOTO, -1L, 0, type);
        hideAiPanel(false, false);
    }

    public void onFollowConfirm(int type) {
        aiCommander.onProgress(MODE_FOLLOW, -1L, 0, type);
        hideAiPanel(false, false);
    }

    public void onSurroundConfirmed() {
        startMode(MODE_SURROUND);
    }

    public void onGravitationConfirm() {
        startMode(MODE_GRAVITATION);
    }

    /** Tripod confirmed: the aircraft enters the tripod task (FC 3/24), then its page opens. */
    public void onTripodConfirm() {
        commandSender.setTripod(1, enterTask(MODE_TRIPOD, false));
    }

    /** Aerial photo confirmed: the aircraft enters its task (FC 3/24), then its page opens. */
    public void onConfirm() {
        commandSender.setAerialPhotograph(1, enterTask(MODE_AERIAL_PHOTO, false));
    }

    /** Fixed wing confirmed: the aircraft enters its task (FC 3/24); a refusal leaves the confirm page. */
    public void onFixedWingConfirm() {
        commandSender.setFixedWing(enterTask(MODE_FIXED_WING, true));
    }

    /** Heading lock confirmed: the aircraft enters its task (FC 3/24), then its page opens. */
    public void onHeadingLockConfirm() {
        commandSender.setRoute(enterTask(MODE_HEADING_LOCK, false));
    }

    /**
     * The answer to a task's enter command: accepted, the mode's page opens; refused, the panel
     * closes with no page, or with keepOpen the confirm page stays.
     */
    private ResultCallback enterTask(final int mode, final boolean keepOpen) {
        return new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    startMode(mode);
                } else if (!keepOpen) {
                    hideAiPanel(true, false);
                }
            }
        };
    }

    public void onScrewConfirmed() {
        startMode(MODE_SCREW);
    }

    public void onSarConfirmed() {
        aiCommander.onRecordStop();
        hideAiPanel(true, false);
    }

    private void startMode(int mode) {
        AppLog.info("AiPanelListener", "start ai mode " + mode);
        aiCommander.onModeChanged(mode);
        hideAiPanel(false, false);
    }

    // ---------------------------------------------------------------- drone state

    /**
     * Heartbeat: refreshes which items are enabled; the open confirm page hears whether missions
     * are available.
     */
    public void onFlightStatus(AutoFcHeart heart, boolean changed) {
        if (showing) {
            updateItemStates();
        }
    }

    /** Flight data for the pages that show it: return home, heading lock and fixed wing. */
    public void onDroneData(FlightStatus status) {
        if (currentMode == AiMissionType.AI_RETURN) {
            returnPage.onEvent(status);
        } else if (currentMode == AiMissionType.AI_HEADINGLOCK) {
            headingLockPage.onEvent(status);
        } else if (currentMode == AiMissionType.AI_FIXEDWING) {
            fixedWingPage.onEvent(status);
        }
    }

    public void onDisconnected() {
        setItemsEnabled(false, false, false);
        if (currentMode != AiMissionType.ALL_ITEMS && currentMode != AiMissionType.AI_LINE_CONFIRM) {
            resetAiItems();
        }
    }

    /**
     * In the air (gyro normal): in pilot mode only take-off/landing is enabled; otherwise drone
     * mode 1 enables nothing, 2 everything (unless the toggle is on), 3 only take-off/landing.
     * With the compass ok (checked after, so it wins when both hold): take-off when landing-ready
     * in modes 2 and 3, line and SAR in mode 2, nothing else.
     */
    private void updateItemStates() {
        SettingsState aircraft = DroneHub.getInstance().getAircraft();
        int mode = aircraft.getMode();
        if (aircraft.isGyroNormal()) {
            boolean takeLand;
            boolean missions;
            if (aircraft.isPilotMode()) {
                takeLand = true;
                missions = false;
            } else if (mode == 2) {
                takeLand = !headingLocked;
                missions = !headingLocked;
            } else {
                takeLand = mode == 3;
                missions = false;
            }
            takeLandItem.setText(R.string.x8_ai_fly_land_off);
            setItemsEnabled(takeLand, true, missions);
            lineItem.setEnabled(true);
            sarItem.setEnabled(true);
            applyConfirmState(missions);
        }
        if (aircraft.isCompassOk()) {
            takeLandItem.setText(R.string.x8_ai_fly_take_off);
            boolean takeOff = aircraft.isLandingReady() && (mode == 2 || mode == 3);
            setItemsEnabled(takeOff, false, false);
            lineItem.setEnabled(mode == 2);
            sarItem.setEnabled(mode == 2);
            applyConfirmState(false);
        }
        if (!aircraft.isGyroNormal() && !aircraft.isCompassOk()) {
            setItemsEnabled(false, false, false);
        }
    }

    private void setItemsEnabled(boolean takeLand, boolean returnHome, boolean missions) {
        takeLandItem.setEnabled(takeLand);
        returnItem.setEnabled(returnHome);
        lineItem.setEnabled(false);
        sarItem.setEnabled(false);
        for (View item : missionItems) {
            item.setEnabled(missions);
        }
    }

    /** The open confirm page is told whether its mode can start now. */
    private void applyConfirmState(boolean available) {
        boolean connected = DroneHub.getInstance().getConnectState() != null
                && DroneHub.getInstance().getConnectState().isConnectDrone();
        switch (currentMode) {
            case AI_TAKE_OFF:
                takeOffPage.setFlags(connected, available || takeLandItem.isEnabled());
                break;
            case AI_POINT2POINT_CONFIRM:
                pointPage.setFlags(available, connected);
                break;
            case AI_LINE_CONFIRM:
                linePage.setFlags(available, connected);
                break;
            case AI_AUTO_PHOTO_CONFIRM:
                autoPhotoPage.setFlags(available, connected);
                break;
            case AI_FOLLOW_CONFIRM:
                followPage.setFlags(available, connected);
                break;
            case AI_SURROUNDPOINT_CONFIRM:
                surroundPage.setFlags(available, connected);
                break;
            case AI_FLY_GRAVITATION:
                gravitationPage.setFlags(available, connected);
                break;
            case AI_FIXEDWING:
                fixedWingPage.setFlags(available, connected);
                break;
            default:
                break;
        }
    }
}
