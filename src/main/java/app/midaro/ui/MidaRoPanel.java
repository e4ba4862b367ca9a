/*
 * Drives the slide-in AI-fly menu, which holds a list of mission buttons inflated on first show
 * and a container that holds one confirmation page at a time. bindView finds the views and creates
 * one controller per page, and bindController and bindActivity supply the command senders, the
 * listener and the activity; all of these must run before the panel is shown, tapped or hidden. A
 * tap goes through onClick to a start method. That method either attaches its page's controller
 * into the container and records it in currentMode, or, where a confirm setting is off, sends the
 * command or notifies the listener at once. currentMode is the shared state that routes
 * drone-state refreshes, flight snapshots and exits to whichever page is open, and hideAiPanel
 * resets it while sliding the content out. The drone state from DroneHub decides which buttons are
 * enabled on each show and each heartbeat.
 */
package app.midaro.ui;

import app.midaro.settings.GalbeVanSettings;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.CommandSender;
import app.control2.ControlSender;
import app.controller.AlertController;
import app.controller.CameraController;
import app.controller.ConfigController;
import app.controller.FilterController;
import app.controller.GimbalController;
import app.controller.LabelController;
import app.controller.MapController;
import app.controller.MarkerController;
import app.controller.OverlayController;
import app.controller.PanelController;
import app.controller.RecordController;
import app.controller.SensorController;
import app.controller.StatusController;
import app.controller.ToggleController;
import app.controller.VideoController;

import app.control.DeviceState;
import app.ack.AutoFcHeart;
import app.ack.FlightStatus;
import app.core2.DroneHub;
import app.core2.SettingsState;
import app.state.AiMissionType;
import app.ui.panel.FlightEventListener;
import app.ui.panel.ToggleablePanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.ui.activity.X8sMainActivity;

/**
 * Implements OnClickListener itself, so the blank overlay and every mission button share one
 * onClick dispatcher.
 */
public class MidaRoPanel extends ToggleablePanel implements View.OnClickListener {
    private X8sMainActivity mainActivity;
    private View aiPanelRoot;  // R.id.x8_rl_main_ai_fly
    private View blankView;           // R.id.x8_rl_main_ai_fly_blank, 遮罩/点击收起
    private View slidingContentView;   // R.id.rl_main_ai_fly_content, 滑动面板
    /**
     * Inflated once by ensureItemsView; itemsView stays null until then, and updateItemStates,
     * resetAiPanel and ensureItemsView test that null.
     */
    private ViewStub itemsStub;
    private View itemsView;
    private ImageView takeLandButton; //起飞降落按钮
    private ImageView returnButton;//返航按钮
    private ImageView pointButton; //点点飞
    private ImageView routButton;//巡航飞
    private ImageView autoPhotoButton; //自动拍照
    private ImageView followButton;//随影
    private ImageView followHotspotButton; //跟随热点
    private ImageView surroundButton;//绕点飞
    private ImageView gravitationButton;//重力飞控
    private ImageView tripodButton;//三脚架模式
    private ImageView aerialButton; //航测
    private ImageView fixedWingButton; //固定翼
    private ImageView headingLockButton; //航向锁
    private ImageView screwButton; //螺旋飞行
    private ImageView sarButton; //SAR
    private TextView takeLandLabel; //起降标签
    private TextView returnLabel;//返航标签
    private TextView routLabel; //巡航标签
    private TextView followLabel; //影随标签
    private TextView surroundLabel; //绕飞标签
    private TextView pointLabel; // 点点飞标签
    private TextView autoPhotoLabel; //自动拍照标签
    private TextView screwLabel; //螺旋飞标签
    private TextView gravitationLabel; //重力飞标签
    private TextView sarLabel; //SAR标签
    private TextView aerialLabel; //航测标签
    private TextView tripodLabel; //三脚架模式标签
    private TextView headingLockLabel; //航向锁标签
    private TextView fixedWingLabel; //固定翼标签
    /**
     * Sends the AI-enter, land, take-off and return-home commands. It is null until bindController
     * runs, and only confirmAiExit checks for that.
     */
    ControlSender flightHub;
    /**
     * Sends the direct commands behind requestTakeOff, requestLandingConfirm, requestRouteConfirm
     * and requestPointConfirm, and is handed to the return-home page.
     */
    private CommandSender commandSender;
    /**
     * Receives each mission start or cancel outcome, and every hide through onStateChanged, so it
     * must be bound before the panel can be hidden.
     */
    private FlightEventListener aiCommander;
    private ScrollView itemsScroll;
    /**
     * Set only through setHeadingLocked and read only when the drone is in mode 2 outside pilot
     * mode, where true turns off take-off/landing and the missions.
     */
    private boolean headingLocked;
    /**
     * Must be a ViewGroup, because resetAiItems casts it to remove the attached page.
     */
    private View confirmContainer;
    /**
     * One controller per confirmation page, all created in bindView; a page is attached into
     * confirmContainer only when its start method opens it.
     */
    private ConfigController pointToPointController; //点点飞控制器
    private OverlayController surroundController; //绕飞控制器
    private StatusController lineController; //巡航控制器
    private VideoController autoPhotoController; //自动拍照控制器
    private SensorController followController; //跟随控制器
    private MarkerController takeOffController; //起飞控制器
    private CameraController landingController; //降落控制器
    private FilterController returnController; //返航控制器
    private MapController aerialController; //航测控制器
    private PanelController fixedWingController; //固定翼控制器
    private GimbalController headingLockController; //航向锁控制器
    private LabelController tripodController; //三脚架模式控制器
    private ToggleController screwController; //螺旋飞控制器
    private AlertController sarController; //SAR 控制器
    private RecordController gravitationController; //重力飞控制器
    /**
     * ALL_ITEMS means the list is showing and no page is open; any other value names the open
     * page, and applyConfirmState, exitCurrentMode and onFlightDataUpdate switch on it.
     */
    private AiMissionType currentMode = AiMissionType.ALL_ITEMS;
    /**
     * Set true when ensureItemsView refreshes items from drone state, and false when it disables
     * every item or resetAiPanel runs.
     */
    private boolean panelPending;


    public MidaRoPanel(View container) {
        super(container);
    }

//三脚架模式
    private void enterTripodMode() {
        // With the tripod confirm setting on, the tripod page replaces the list. Otherwise
        // requestAerialPhoto sends setTripod with 1 at once. The tripod mode value is not handled
        // by applyConfirmState or exitCurrentMode.
        if (GalbeVanSettings.getInstance().isTripodConfirmEnabled()) {
            itemsView.setVisibility(View.INVISIBLE);
            confirmContainer.setVisibility(View.VISIBLE);
            tripodController.attach(mainActivity, confirmContainer);
            tripodController.updateData(this);
            currentMode = AiMissionType.AI_TTIPOD;
        } else {
            requestAerialPhoto();
        }
    }

    /**
     * Sends setAerialPhotograph with 1. onTakeOffConfirmed hides the panel whatever the result;
     * this is reached from onFlyTapped.
     */
    private void requestTakeOff() {
        commandSender.setAerialPhotograph(1, this::onTakeOffConfirmed);
    }

    /**
     * Requests AI entry first. Only on success does the listener get onSpeed(index) and the panel
     * hide without the animate flag; on failure nothing changes.
     */
    private void confirmItemIndex(final int index) {
        flightHub.requestAiEnter(new ResultCallback() {
            @Override
            public void onResult(CmdResult res, Object args) {
                if (res.isSuccess()) {
                    aiCommander.onSpeed(index);
                    hideAiPanel(false, false);
                }
            }
        });
    }

    /**
     * Reached from fallbackToLanding; onLandingConfirmed keeps the panel and page open when
     * setFixedWing fails.
     */
    private void requestLandingConfirm() {
        commandSender.setFixedWing(this::onLandingConfirmed);
    }

    /**
     * Reached from startRouteFlow.
     */
    private void requestRouteConfirm() {
        commandSender.setRoute(this::onRouteConfirmed);
    }

    /**
     * Sends setTripod with 1, with onReturnConfirmed as the callback; reached from
     * requestAerialPhoto.
     */
    private void requestPointConfirm() {
        commandSender.setTripod(1, this::onReturnConfirmed);
    }

    /**
     * Resets currentMode and hides the blank overlay at once, but clears the list, the scroll
     * position and the confirm page only when the slide-out ends. The animate and silent flags are
     * only passed on to onStateChanged. The slide runs whenever readyFlag is set, meaning after a
     * showAiPanel that has not yet been hidden. Example: with a content width (mode) of 400,
     * translationX goes from 0 to 400 over 300 ms.
     */
    private void hideAiPanel(boolean animate, boolean silent) {
        currentMode = AiMissionType.ALL_ITEMS;
        blankView.setVisibility(View.GONE);
        // Clearing readyFlag makes a repeated hide skip the animation, and lets the next
        // showAiPanel slide the content in again.
        if (readyFlag) {
            readyFlag = false;
            ObjectAnimator animator = ObjectAnimator.ofFloat(this.slidingContentView,
                    "translationX", 0.0F, mode);
            animator.setDuration(300L);
            animator.start();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator endedAnimator) {
                    super.onAnimationEnd(endedAnimator);
                    // The root is hidden, the list scrolled back to the top and any confirm page
                    // removed only once the slide ends, so the content stays visible while it
                    // moves; a show during the slide (readyFlag set again) keeps it.
                    if (readyFlag) {
                        return;
                    }
                    aiPanelRoot.setVisibility(View.INVISIBLE);
                    itemsScroll.fullScroll(ScrollView.FOCUS_UP);
                    resetAiItems();
                }
            });
        }
        // Runs whether or not the slide ran, so the listener hears of every hide, repeated ones
        // included.
        aiCommander.onStateChanged(animate, silent);
    }

    /**
     * Hides with animation only on success; requestFixedWingAck uses it.
     */
    private void onSimpleConfirm(CmdResult results, Object args) {
        if (results.isSuccess()) {
            hideAiPanel(true, false);
        }
    }

    /**
     * Hides the panel even when the command fails; only a success tells the listener onLand.
     */
    private void onTakeOffConfirmed(CmdResult results, Object args) {
        hideAiPanel(true,false);
        if (results.isSuccess()) {
            aiCommander.onLand();
        }
    }

    /**
     * Unlike the other callbacks, a failure here leaves the panel and its page open.
     */
    private void onLandingConfirmed(CmdResult results, Object args) {
        if (results.isSuccess()) {
            hideAiPanel(true,false);
            aiCommander.onLand();
        }
    }
    /**
     * Hides first whatever the result, then calls onLand only on success.
     */
    private void onRouteConfirmed(CmdResult results, Object args) {
        hideAiPanel(true,false);
        if (results.isSuccess()) {
            aiCommander.onLand();
        }
    }
    /**
     * Same order as onRouteConfirmed: hide whatever the result, then onLand on success. It is the
     * callback for setTripod.
     */
    private void onReturnConfirmed(CmdResult results, Object args) {
        hideAiPanel(true,false);
        if (results.isSuccess()) {
            aiCommander.onLand();
        }
    }

    //从确认条目中返回主条目面板
    public void resetAiItems() {
        // Reverses a start method. It hides and empties the container, so the next page attaches
        // into an empty one, then shows the list and marks no page open. itemsView must already be
        // inflated, because it is used here without a check.
        confirmContainer.setVisibility(View.GONE);
        ((ViewGroup) this.confirmContainer).removeAllViews();
        itemsView.setVisibility(View.VISIBLE);
        currentMode = AiMissionType.ALL_ITEMS;
    }
    //根据飞机状态更新条目可用状态
    public void updateItemStates(DeviceState data, boolean stateChanged) {
        // Two independent blocks follow. The isGyroNormal block sets the landing look and enables
        // items by flight mode; the isCompassOk block then sets the take-off look and disables
        // almost everything. Both blocks skip while the list is not inflated, and if neither flag
        // holds, nothing changes.
        SettingsState activationState = DroneHub.getInstance().getAircraft();
        if (activationState.isGyroNormal() && itemsView != null) {
            takeLandLabel.setText(R.string.x8_ai_fly_land_off);
            takeLandButton.setBackgroundResource(R.drawable.x8_btn_ai_landing);
            returnButton.setEnabled(true);
            returnLabel.setEnabled(true);
            // takeLandEnabled gates the take-off/landing item and missionsEnabled most mission items.
            // The route and SAR buttons stay enabled throughout this block.
            boolean takeLandEnabled;
            boolean missionsEnabled;
            // Pilot mode overrides the mode switch: take-off/landing is on and the missions are
            // off.
            if (!DroneHub.getInstance().getAircraft().isPilotMode()) {
                // Worked cases: mode 1 turns both off; mode 2 turns both on unless headingLocked;
                // mode 3 turns on take-off/landing only; any other mode turns both off.
                switch (DroneHub.getInstance().getAircraft().getMode()) {
                    case 1:
                        takeLandEnabled = false;
                        missionsEnabled = false;
                        break;
                    case 2:
                        if (headingLocked) {
                            takeLandEnabled = false;
                            missionsEnabled = false;
                        } else {
                            takeLandEnabled = true;
                            missionsEnabled = true;
                        }
                        break;
                    case 3:
                        takeLandEnabled = true;
                        missionsEnabled = false;
                        break;
                    default:
                        takeLandEnabled = false;
                        missionsEnabled = false;
                        break;
                }
            } else {
                takeLandEnabled = true;
                missionsEnabled = false;
            }
            takeLandButton.setEnabled(takeLandEnabled);
            pointButton.setEnabled(missionsEnabled);
            routButton.setEnabled(true);
            autoPhotoButton.setEnabled(missionsEnabled);
            followButton.setEnabled(missionsEnabled);
            followHotspotButton.setEnabled(missionsEnabled);
            surroundButton.setEnabled(missionsEnabled);
            gravitationButton.setEnabled(missionsEnabled);
            tripodButton.setEnabled(missionsEnabled);
            aerialButton.setEnabled(missionsEnabled);
            fixedWingButton.setEnabled(missionsEnabled);
            headingLockButton.setEnabled(missionsEnabled);
            screwButton.setEnabled(missionsEnabled);
            sarButton.setEnabled(true);
            takeLandLabel.setEnabled(takeLandEnabled);
            routLabel.setEnabled(true);
            followLabel.setEnabled(missionsEnabled);
            surroundLabel.setEnabled(missionsEnabled);
            pointLabel.setEnabled(missionsEnabled);
            autoPhotoLabel.setEnabled(missionsEnabled);
            screwLabel.setEnabled(missionsEnabled);
            gravitationLabel.setEnabled(missionsEnabled);
            sarLabel.setEnabled(missionsEnabled);
            aerialLabel.setEnabled(missionsEnabled);
            tripodLabel.setEnabled(missionsEnabled);
            headingLockLabel.setEnabled(missionsEnabled);
            fixedWingLabel.setEnabled(missionsEnabled);
            // Passes the same missions flag to the open confirm page, if any, so the page follows
            // the drone state.
            applyConfirmState(missionsEnabled, stateChanged);
        }
        // Runs after the block above, so when isGyroNormal and isCompassOk both hold, these values
        // replace the ones just set.
        if (activationState.isCompassOk() && itemsView != null) {
            // Only when isLandingReady does the button switch to the take-off look. Otherwise it
            // keeps whatever text and background it had and is just disabled.
            if (activationState.isLandingReady()) {
                takeLandLabel.setText(R.string.x8_ai_fly_take_off);
                takeLandButton.setBackgroundResource(R.drawable.x8_btn_ai_takeoff_selector);
                boolean takeOffEnabled;
                // Take-off is allowed in modes 2 and 3 only; for example, mode 1 leaves the button
                // disabled with the take-off look.
                switch (DroneHub.getInstance().getAircraft().getMode()) {
                    case 3:
                    case 2:
                        takeOffEnabled = true;
                        break;

                    default:
                        takeOffEnabled = false;
                        break;

                }
                takeLandButton.setEnabled(takeOffEnabled);
                takeLandLabel.setEnabled(takeOffEnabled);
                // Closes a landing, return, follow, point-to-point, surround, auto-photo or
                // gravitation page and tells the line page its flags are off; other pages stay
                // open.
                exitCurrentMode(true);
            } else {
                takeLandLabel.setEnabled(false);
                takeLandButton.setEnabled(false);
            }
            // In this block the open page is always told that the missions are off.
            applyConfirmState(false, stateChanged);
            returnButton.setEnabled(false);
            returnLabel.setEnabled(false);
            boolean routeEnabled;
            // Mode 2 is the only case that enables route and SAR here; every other item except
            // take-off/landing is disabled.
            switch (DroneHub.getInstance().getAircraft().getMode()) {
                case 2:
                    routeEnabled = true;
                    break;
                default:
                    routeEnabled = false;
                    break;

            }
            routButton.setEnabled(routeEnabled);
            pointButton.setEnabled(false);
            autoPhotoButton.setEnabled(false);
            followButton.setEnabled(false);
            followHotspotButton.setEnabled(false);
            surroundButton.setEnabled(false);
            gravitationButton.setEnabled(false);
            tripodButton.setEnabled(false);
            aerialButton.setEnabled(false);
            fixedWingButton.setEnabled(false);
            headingLockButton.setEnabled(false);
            screwButton.setEnabled(false);
            sarButton.setEnabled(routeEnabled);
            routLabel.setEnabled(routeEnabled);
            followLabel.setEnabled(false);
            surroundLabel.setEnabled(false);
            pointLabel.setEnabled(false);
            autoPhotoLabel.setEnabled(false);
            screwLabel.setEnabled(false);
            gravitationLabel.setEnabled(false);
            sarLabel.setEnabled(routeEnabled);
            aerialLabel.setEnabled(false);
            tripodLabel.setEnabled(false);
            headingLockLabel.setEnabled(false);
            fixedWingLabel.setEnabled(false);
        }
    }

    /**
     * Needs bindView to have run first, since blankView is only found there.
     */
    @Override
    public void initViews() {
        //把除主框外的部分,都作为“收起面板”的触发区
        blankView.setOnClickListener(this);
    }

    /**
     * Forwards the flags only to the controller of the open page. For ALL_ITEMS and for the
     * tripod, aerial, heading-lock, screw and SAR pages, nothing is forwarded.
     */
    public void applyConfirmState(boolean missionsEnabled, boolean stateChanged) {
        switch (currentMode) {
            case AI_LINE_CONFIRM:
                lineController.applyFlags(missionsEnabled, stateChanged);
                break;
            case AI_TAKE_OFF:
                takeOffController.applyFlags(missionsEnabled, stateChanged);
                break;
            case AI_LANDING:
                landingController.applyFlags(missionsEnabled, stateChanged);
                break;
            case AI_RETURN:
                returnController.applyFlags(missionsEnabled, stateChanged);
                break;
            case AI_FOLLOW_CONFIRM:
                followController.applyFlags(missionsEnabled, stateChanged);
                break;
            case AI_POINT2POINT_CONFIRM:
                pointToPointController.applyFlags(missionsEnabled, stateChanged);
                break;
            case AI_SURROUNDPOINT_CONFIRM:
                surroundController.applyFlags(missionsEnabled, stateChanged);
                break;
            case AI_AUTO_PHOTO_CONFIRM:
                autoPhotoController.applyFlags(missionsEnabled, stateChanged);
                break;
            case AI_FLY_GRAVITATION:
                gravitationController.applyFlags(missionsEnabled, stateChanged);
                break;
            case AI_FIXEDWING:
                fixedWingController.applyFlags(missionsEnabled, stateChanged);
                break;
            default:
                break;
        }
    }
    /**
     * Sends setFixedWing through requestLandingConfirm; startFixedWing calls it when the
     * fixed-wing confirm setting is off.
     */
    public void fallbackToLanding() {
        requestLandingConfirm();
    }
    /**
     * Also reached from startFollow with index 0 when the follow confirm setting is off.
     */
    public void selectLineIndex(int index) {
        sendLineIndex(index);
    }
    /**
     * Tells the listener onReturnHome and hides without the animate flag; startGravitation calls
     * it when its confirm setting is off.
     */
    public void cancelAiConfirm() {
        aiCommander.onReturnHome();
        hideAiPanel(false, false);
    }
    /**
     * Sends setRoute; onRouteConfirmed hides the panel whatever the result.
     */
    public void startRouteFlow() {
        requestRouteConfirm();
    }
    /**
     * Passes 2 as the first argument to onTrack along with the three values, then hides. No
     * command is sent from here.
     */
    public void confirmPhotoParams(long timeValue, int firstValue, int secondValue) {
        aiCommander.onTrack(2, timeValue, firstValue, secondValue);
        hideAiPanel(false, false);
    }
    /**
     * No command is sent here; only the listener is told onMode(index) before the hide.
     */
    public void confirmIndex(int index) {
        aiCommander.onMode(index);
        hideAiPanel(false, false);
    }
    /**
     * startPointToPoint calls it directly when the point-to-point confirm setting is off, so
     * onResume then runs without any page having opened.
     */
    public void cancelPointToPoint() {
        aiCommander.onResume();
        hideAiPanel(false, false);
    }
    /** The return-home page's OK (its only caller): fly home, as the x8p twin's return confirm. */
    public void requestFixedWingAck() {
        // onSimpleConfirm hides the panel with animation only if the command succeeds; on failure
        // the page stays open.
        flightHub.sendReturnHomeCmd(this::onSimpleConfirm);
    }
    /**
     * Unlike its neighbours, it hides with the animate flag set; startSar calls it when the SAR
     * confirm setting is off.
     */
    public void resumeAutoPhoto() {
        aiCommander.onStop();
        hideAiPanel(true, false);
    }
    /**
     * startScrew calls it when the screw confirm setting is off.
     */
    public void cancelScrew() {
        aiCommander.onTakeoff();
        hideAiPanel(false, false);
    }
    /**
     * startSurround calls it when the surround confirm setting is off.
     */
    public void cancelSurround() {
        aiCommander.onPause();
        hideAiPanel(false, false);
    }
    /**
     * Sends land while isGyroNormal holds and take-off otherwise, the same test startTakeOffOrLand
     * uses to pick the landing or take-off page. It does nothing before bindController, and a
     * failed command leaves the panel open.
     */
    public void confirmAiExit() {
        if (this.flightHub != null) {
            if (DroneHub.getInstance().getAircraft().isGyroNormal()) {
                flightHub.sendLandCmd(new ResultCallback() {
                    @Override
                    public void onResult(CmdResult res, Object args) {
                        if (res.isSuccess()) {
                            hideAiPanel(true, false);
                        }
                    }
                });
            } else {
                flightHub.sendTakeOffCmd(new ResultCallback() {
                    @Override
                    public void onResult(CmdResult res, Object args) {
                        if (res.isSuccess()) {
                            hideAiPanel(true, false);
                        }
                    }
                });
            }
        }
    }
    /**
     * Routes to requestPointConfirm, which sends setTripod with 1; enterTripodMode uses it when
     * the tripod confirm setting is off.
     */
    public void requestAerialPhoto() {
        requestPointConfirm();
    }
    /**
     * Every start method that opens a page follows the same order. It hides the list (INVISIBLE
     * keeps its layout space), shows the container, attaches the controller's page into it, hands
     * over this panel through updateData, and sets currentMode last. resetAiItems undoes these
     * steps.
     */
    public void startAerialPhotograph() {
        if (GalbeVanSettings.getInstance().isAerialPhotographConfirmEnabled()) {
            itemsView.setVisibility(View.INVISIBLE);
            confirmContainer.setVisibility(View.VISIBLE);
            aerialController.attach(mainActivity, confirmContainer);
            aerialController.updateData(this);
            currentMode = AiMissionType.AI_AERIALPHOTOGRAPH;
        } else {//无需弹确认就立即执行
            onFlyTapped();
        }
    }
    /**
     * With the setting off, fallbackToLanding sends setFixedWing straight away.
     */
    public void startFixedWing() {
       if (GalbeVanSettings.getInstance().isFixedWingConfirmEnabled()) {
            itemsView.setVisibility(View.INVISIBLE);
            confirmContainer.setVisibility(View.VISIBLE);
            fixedWingController.attach(mainActivity, confirmContainer);
            fixedWingController.updateData(this);
            currentMode = AiMissionType.AI_FIXEDWING;
        } else {//无需弹确认就立即执行
           fallbackToLanding();
        }
    }
    /**
     * With the confirm setting off, selectLineIndex(0) requests AI entry and, on success, tells
     * the listener onLevel(0).
     */
    public void startFollow() {
        if (!GalbeVanSettings.getInstance().isFollowConfirmEnabled()) {//无需弹确认就立即执行
            selectLineIndex(0);
        } else {
            itemsView.setVisibility(View.INVISIBLE);
            confirmContainer.setVisibility(View.VISIBLE);
            followController.attach(mainActivity, confirmContainer);
            followController.updateData(this);
            currentMode = AiMissionType.AI_FOLLOW_CONFIRM;
        }
    }
    /**
     * Always opens its page. Heading lock is one of the three modes that receive flight snapshots
     * in onFlightDataUpdate.
     */
    public void startHeadingLock() {
        itemsView.setVisibility(View.INVISIBLE);
        confirmContainer.setVisibility(View.VISIBLE);
        headingLockController.attach(mainActivity, confirmContainer);
        headingLockController.updateData(this);
        currentMode = AiMissionType.AI_HEADINGLOCK;
    }
    /**
     * With the confirm setting off, resumeAutoPhoto tells the listener onStop and hides with
     * animation.
     */
    public void startSar() {
        if (GalbeVanSettings.getInstance().isSarConfirmEnabled()) {
            itemsView.setVisibility(View.INVISIBLE);
            confirmContainer.setVisibility(View.VISIBLE);
            sarController.attach(mainActivity, confirmContainer);
            sarController.updateData(this);
            currentMode = AiMissionType.AI_SAR;
        } else {//无需弹确认就立即执行
            resumeAutoPhoto();
        }
    }
    /**
     * With the confirm setting off, cancelScrew tells the listener onTakeoff and hides.
     */
    public void startScrew() {
        if (GalbeVanSettings.getInstance().isScrewConfirmEnabled()) {
            itemsView.setVisibility(View.INVISIBLE);
            confirmContainer.setVisibility(View.VISIBLE);
            screwController.attach(mainActivity, confirmContainer);
            screwController.updateData(this);
            currentMode = AiMissionType.AI_SCREW;
        } else {//无需弹确认就立即执行
            cancelScrew();
        }
    }
    /**
     * With the confirm setting off, cancelAiConfirm tells the listener onReturnHome and hides.
     */
    public void startGravitation() {
        if (GalbeVanSettings.getInstance().isGravitationConfirmEnabled()) {
            itemsView.setVisibility(View.INVISIBLE);
            confirmContainer.setVisibility(View.VISIBLE);
            gravitationController.attach(mainActivity, confirmContainer);
            gravitationController.updateData(this);
            currentMode = AiMissionType.AI_FLY_GRAVITATION;
        } else {//无需弹确认就立即执行
            cancelAiConfirm();
        }
    }
    /**
     * No confirm setting is checked, so the auto-photo page always opens.
     */
    public void startAutoPhoto() {
        itemsView.setVisibility(View.INVISIBLE);
        confirmContainer.setVisibility(View.VISIBLE);
        autoPhotoController.attach(mainActivity, confirmContainer);
        autoPhotoController.updateData(this);
        currentMode = AiMissionType.AI_AUTO_PHOTO_CONFIRM;
    }
    /**
     * Opened by startTakeOffOrLand while isGyroNormal holds; exitCurrentMode closes this page.
     */
    public void startLanding() {
            itemsView.setVisibility(View.INVISIBLE);
            confirmContainer.setVisibility(View.VISIBLE);
            landingController.attach(mainActivity, confirmContainer);
            landingController.updateData(this);
            currentMode = AiMissionType.AI_LANDING;
    }
    /**
     * Always opens the line page; exitCurrentMode only sends it applyFlags(false, false) rather
     * than closing it.
     */
    public void startLineFlight() {
        //选择制作航线
            itemsView.setVisibility(View.INVISIBLE);
            confirmContainer.setVisibility(View.VISIBLE);
            lineController.attach(mainActivity, confirmContainer);
            lineController.updateData(this);
            currentMode = AiMissionType.AI_LINE_CONFIRM;
    }
    /**
     * With the confirm setting off, cancelPointToPoint tells the listener onResume and hides.
     */
    public void startPointToPoint() {
        if (GalbeVanSettings.getInstance().isPointToPointConfirmEnabled()) {
            itemsView.setVisibility(View.INVISIBLE);
            confirmContainer.setVisibility(View.VISIBLE);
            pointToPointController.attach(mainActivity, confirmContainer);
            pointToPointController.updateData(this);
            currentMode = AiMissionType.AI_POINT2POINT_CONFIRM;
        } else {//无需弹确认就立即执行
            cancelPointToPoint();
        }
    }
    /**
     * The only page whose updateData also receives commandSender; while open it also gets flight
     * snapshots.
     */
    public void startReturnHome() {
            itemsView.setVisibility(View.INVISIBLE);
            confirmContainer.setVisibility(View.VISIBLE);
            returnController.attach(mainActivity, confirmContainer);
            returnController.updateData(this, commandSender);
            currentMode = AiMissionType.AI_RETURN;
    }
    /**
     * With the confirm setting off, cancelSurround tells the listener onPause and hides.
     */
    public void startSurround() {//选择绕飞
        if (GalbeVanSettings.getInstance().isSurroundConfirmEnabled()) {
            itemsView.setVisibility(View.INVISIBLE);
            confirmContainer.setVisibility(View.VISIBLE);
            surroundController.attach(mainActivity, confirmContainer);
            surroundController.updateData(this);
            currentMode = AiMissionType.AI_SURROUNDPOINT_CONFIRM;
        } else {//无需弹确认就立即执行
            cancelSurround();
        }
    }
    /**
     * Example: with isGyroNormal true the landing page opens, otherwise the take-off page.
     */
    public void startTakeOffOrLand() {//起飞降落
        if (DroneHub.getInstance().getAircraft().isGyroNormal()) {
            startLanding();
        } else {
            startTakeOff();
        }
    }
    /**
     * No setting is checked. exitCurrentMode leaves this page open, but applyConfirmState still
     * forwards flags to it.
     */
    public void startTakeOff() {
            itemsView.setVisibility(View.INVISIBLE);
            confirmContainer.setVisibility(View.VISIBLE);
            takeOffController.attach(mainActivity, confirmContainer);
            takeOffController.updateData(this);
            currentMode = AiMissionType.AI_TAKE_OFF;
    }

    /**
     * Takes effect at the next updateItemStates, and only in mode 2.
     */
    public void setHeadingLocked(boolean locked) {
        headingLocked = locked;
    }

    /**
     * Nothing changes until AI entry succeeds; then the listener gets onLevel(index) and the panel
     * hides with animation.
     */
    public void sendLineIndex(final int index) {
        flightHub.requestAiEnter(new ResultCallback() {
            @Override
            public void onResult(CmdResult res, Object args) {
                if (res.isSuccess()) {
                    aiCommander.onLevel(index);
                    hideAiPanel(true, false);
                }
            }
        });
    }

    /**
     * The route button and label are the one item left enabled. The take-off background is
     * restored, but the label text is left as it was. It ends with exitCurrentMode(false), which
     * closes most pages but leaves the line page untouched.
     */
    public void disableAllItems() {
        // The items are built when the menu first opens; before that there is nothing to disable.
        if (takeLandButton == null) {
            return;
        }
        takeLandButton.setEnabled(false);
        takeLandButton.setBackgroundResource(R.drawable.x8_btn_ai_takeoff_selector);
        returnButton.setEnabled(false);
        pointButton.setEnabled(false);
        routButton.setEnabled(true);
        autoPhotoButton.setEnabled(false);
        followButton.setEnabled(false);
        followHotspotButton.setEnabled(false);
        surroundButton.setEnabled(false);
        gravitationButton.setEnabled(false);
        tripodButton.setEnabled(false);
        aerialButton.setEnabled(false);
        fixedWingButton.setEnabled(false);
        headingLockButton.setEnabled(false);
        screwButton.setEnabled(false);
        sarButton.setEnabled(false);
        takeLandLabel.setEnabled(false);
        returnLabel.setEnabled(false);
        routLabel.setEnabled(true);
        followLabel.setEnabled(false);
        surroundLabel.setEnabled(false);
        pointLabel.setEnabled(false);
        autoPhotoLabel.setEnabled(false);
        screwLabel.setEnabled(false);
        gravitationLabel.setEnabled(false);
        sarLabel.setEnabled(false);
        aerialLabel.setEnabled(false);
        tripodLabel.setEnabled(false);
        headingLockLabel.setEnabled(false);
        fixedWingLabel.setEnabled(false);
        exitCurrentMode(false);
    }

    /**
     * Must run before any command path; confirmAiExit is the only method that checks flightHub for
     * null.
     */
    public void bindController(ControlSender controlSender, CommandSender sender) {
        this.flightHub = controlSender;
        this.commandSender = sender;
    }

    /**
     * aiCommander is used by every hide and mission callback; mainActivity is passed to each
     * page's attach.
     */
    public void bindActivity(X8sMainActivity activity, FlightEventListener commander) {
        aiCommander = commander;
        mainActivity = activity;
    }

    /**
     * Dispatch is by view id, each button id mapping to one start method.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.img_ai_take_land_off) {
            startTakeOffOrLand();
        } else if (viewId == R.id.img_ai_return_home) {
            startReturnHome();
        } else if (viewId == R.id.img_ai_point_to_point) {
            startPointToPoint();
        } else if (viewId == R.id.img_ai_rout) {
            startLineFlight();
        } else if (viewId == R.id.img_ai_auto_photo) {
            startAutoPhoto();
        } else if (viewId == R.id.img_ai_follow) {
            startFollow();
        } else if (viewId == R.id.img_ai_follow_to_hostpot) {
        } else if (viewId == R.id.img_ai_surround_to_point) {
            startSurround();
        } else if (viewId == R.id.x8_rl_main_ai_fly_blank) {
            // Passes true for both animate and silent, so the listener learns that the hide came
            // from the overlay.
            hideAiPanel(true, true);
        } else if (viewId == R.id.img_ai_tripod) {
            enterTripodMode();
        } else if (viewId == R.id.img_ai_aerial_photograph) {
            startAerialPhotograph();
        } else if (viewId == R.id.img_ai_fixed_wing) {
            startFixedWing();
        }  else if (viewId == R.id.img_ai_heading_lock) {
            startHeadingLock();
        } else if (viewId == R.id.img_ai_screw) {
            startScrew();
        } else if (viewId == R.id.img_ai_sar) {
            startSar();
        } else if (viewId == R.id.img_ai_fly_gravitation) {
            startGravitation();
        }
    }

    /**
     * show runs first, then the root and blank overlay become visible. ensureItemsView
     * inflates the list on the first show and refreshes item states on every show.
     */
    public void showAiPanel() {
        show();
        aiPanelRoot.setVisibility(View.VISIBLE);
        blankView.setVisibility(View.VISIBLE);
        ensureItemsView();
        // readyFlag means the content has already slid in, so a second show only refreshes item
        // states without animating again.
        if (!readyFlag) {
            Log.i("midaro", "showAiUi...........");
            readyFlag = true;
            //宽度未知时先等布局完成再执行滑入动画
            if (mode == 0) {
                // A mode of 0 means the content width has not been measured yet. Alpha 0 keeps the
                // content unseen at its resting place until the posted run measures it.
                slidingContentView.setAlpha(0.0f);
                // The posted run executes after layout, when getWidth returns the real size.
                slidingContentView.post(new Runnable() {
                    @Override
                    public void run() {
                        slidingContentView.setAlpha(1.0f);
                        // stateFlags keeps the root width and mode keeps the content width;
                        // hideAiPanel slides the content out to mode.
                        stateFlags = aiPanelRoot.getWidth();
                        mode = slidingContentView.getWidth();
                        slidingContentView.getHeight();
                        // Example: content 400 pixels wide starts at translationX 400, shifted
                        // right by its own width, and reaches 0 after 300 ms.
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(slidingContentView,
                                "translationX", mode, 0.0f);
                        objectAnimator.setDuration(300);
                        objectAnimator.start();
                    }
                });
            } else {
                // The width is already known from an earlier show, so the slide starts at once.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(slidingContentView,
                        "translationX", mode, 0.0f);
                objectAnimator.setDuration(300);
                objectAnimator.start();
            }
        }
    }

    /**
     * Called with true from updateItemStates when landing is ready, and with false from
     * disableAllItems. The take-off, fixed-wing, heading-lock, tripod, aerial, screw and SAR pages
     * are never closed here.
     */
    public void exitCurrentMode(boolean byChange) {
        switch (currentMode) {
            case AI_LINE_CONFIRM:
                // The line page stays open. With byChange it only has its flags turned off, and
                // the null check covers a call before bindView.
                if (byChange && lineController != null) {
                    lineController.applyFlags(false, false);
                }
                break;
            case AI_LANDING:
                resetAiItems();
                break;
            case AI_RETURN:
                resetAiItems();
                break;
            case AI_FOLLOW_CONFIRM:
                resetAiItems();
                break;
            case AI_POINT2POINT_CONFIRM:
                resetAiItems();
                break;
            case AI_SURROUNDPOINT_CONFIRM:
                resetAiItems();
                break;
            case AI_AUTO_PHOTO_CONFIRM:
                resetAiItems();
                break;
            case AI_FLY_GRAVITATION:
                resetAiItems();
                break;
            default:
                    break;
        }
    }
    /**
     * Only the return, heading-lock and fixed-wing pages receive snapshots, and only while open,
     * because currentMode names the open page.
     */
    public void onFlightDataUpdate(FlightStatus snapshot) {
        if (currentMode == AiMissionType.AI_RETURN) {
            returnController.onEvent(snapshot);
        } else if (currentMode == AiMissionType.AI_HEADINGLOCK) {
            headingLockController.onEvent(snapshot);
        } else if (currentMode == AiMissionType.AI_FIXEDWING) {
            fixedWingController.onEvent(snapshot);
        }
    }

    /**
     * Clears panelPending, and disables every item only when the list exists and the content has
     * slid in; a hidden or never-shown panel is left alone.
     */
    public void resetAiPanel() {
        panelPending = false;
        if (this.itemsView != null && readyFlag) {
            disableAllItems();
        }
    }
    //确保条目视图存在并可见，并刷新条目状态
    public void ensureItemsView() {
        // The list is only made visible when no page is open, so a show while a confirm page is up
        // keeps that page in front.
        if (currentMode == AiMissionType.ALL_ITEMS) {
            if (itemsView == null) {
                // A ViewStub can be inflated only once; the itemsView null check makes this branch
                // run a single time.
                View itemsRoot = itemsStub.inflate();
                // Views are looked up on the inflated root. Later null checks on itemsView or
                // takeLandButton rely on all of these fields being set together.
                itemsView = itemsRoot.findViewById(R.id.x8_rl_main_ai_fly_items);
                takeLandButton = itemsRoot.findViewById(R.id.img_ai_take_land_off);
                itemsScroll = itemsRoot.findViewById(R.id.sv_ai_items);
                returnButton = itemsRoot.findViewById(R.id.img_ai_return_home);
                pointButton = itemsRoot.findViewById(R.id.img_ai_point_to_point);
                routButton = itemsRoot.findViewById(R.id.img_ai_rout);
                autoPhotoButton = itemsRoot.findViewById(R.id.img_ai_auto_photo);
                followButton = itemsRoot.findViewById(R.id.img_ai_follow);
                followHotspotButton = itemsRoot.findViewById(R.id.img_ai_follow_to_hostpot);
                surroundButton = itemsRoot.findViewById(R.id.img_ai_surround_to_point);
                tripodButton = itemsRoot.findViewById(R.id.img_ai_tripod);
                aerialButton = itemsRoot.findViewById(R.id.img_ai_aerial_photograph);
                fixedWingButton = itemsRoot.findViewById(R.id.img_ai_fixed_wing);
                headingLockButton = itemsRoot.findViewById(R.id.img_ai_heading_lock);
                screwButton = itemsRoot.findViewById(R.id.img_ai_screw);
                gravitationButton = itemsRoot.findViewById(R.id.img_ai_fly_gravitation);
                sarButton = itemsRoot.findViewById(R.id.img_ai_sar);
                takeLandLabel = itemsRoot.findViewById(R.id.tv_ai_take_land_off);
                returnLabel = itemsRoot.findViewById(R.id.tv_ai_return_home);
                routLabel = itemsRoot.findViewById(R.id.tv_ai_rout);
                followLabel = itemsRoot.findViewById(R.id.tv_ai_follow);
                surroundLabel = itemsRoot.findViewById(R.id.tv_ai_surround_to_point);
                pointLabel = itemsRoot.findViewById(R.id.tv_ai_point_to_point);
                autoPhotoLabel = itemsRoot.findViewById(R.id.tv_ai_auto_photo);
                screwLabel = itemsRoot.findViewById(R.id.tv_ai_screw);
                gravitationLabel = itemsRoot.findViewById(R.id.tv_ai_fly_gravitation);
                sarLabel = itemsRoot.findViewById(R.id.tv_ai_sar);
                aerialLabel = itemsRoot.findViewById(R.id.tv_ai_aerial_photograph);
                tripodLabel = itemsRoot.findViewById(R.id.tv_ai_tripod);
                headingLockLabel = itemsRoot.findViewById(R.id.tv_ai_heading_lock);
                fixedWingLabel = itemsRoot.findViewById(R.id.tv_ai_fixed_wing);
                // Only the buttons get the click listener, so taps on the labels are not
                // dispatched.
                this.takeLandButton.setOnClickListener(this);
                this.returnButton.setOnClickListener(this);
                this.pointButton.setOnClickListener(this);
                this.autoPhotoButton.setOnClickListener(this);
                this.routButton.setOnClickListener(this);
                this.followButton.setOnClickListener(this);
                this.followHotspotButton.setOnClickListener(this);
                this.surroundButton.setOnClickListener(this);
                this.gravitationButton.setOnClickListener(this);
                this.tripodButton.setOnClickListener(this);
                this.aerialButton.setOnClickListener(this);
                this.fixedWingButton.setOnClickListener(this);
                this.headingLockButton.setOnClickListener(this);
                this.screwButton.setOnClickListener(this);
                this.sarButton.setOnClickListener(this);
            }
            itemsView.setVisibility(View.VISIBLE);
        }
        // This refresh runs even with a page open. With isGpsEnabled, the items follow drone state
        // and isDeviceConnected is passed as the stateChanged flag; otherwise every item but route
        // is disabled and most pages are closed.
        if (isGpsEnabled) {
            panelPending = true;
            updateItemStates(null, isDeviceConnected);
        } else {
            panelPending = false;
            disableAllItems();
        }
    }

    @Override
    public void bindView(View parent) {
        // Must run before initViews and before any show, since it finds every view used afterwards
        // and creates all fifteen page controllers.
        aiPanelRoot = parent.findViewById(R.id.x8_rl_main_ai_fly);
        blankView = parent.findViewById(R.id.x8_rl_main_ai_fly_blank);
        slidingContentView = parent.findViewById(R.id.rl_main_ai_fly_content);
        itemsStub = parent.findViewById(R.id.stub_ai_fly_items);
        confirmContainer = parent.findViewById(R.id.x8_main_ai_confirm_content);
        // Each run of bindView builds new controllers; none is attached until its start method
        // opens it.
        pointToPointController = new ConfigController();
        surroundController = new OverlayController();
        lineController = new StatusController();
        autoPhotoController = new VideoController();
        followController = new SensorController();
        takeOffController = new MarkerController();
        landingController = new CameraController();
        returnController = new FilterController();
        aerialController = new MapController();
        fixedWingController = new PanelController();
        headingLockController = new GimbalController();
        tripodController = new LabelController();
        screwController = new ToggleController();
        sarController = new AlertController();
        gravitationController = new RecordController();
    }

    /**
     * Sends setAerialPhotograph with 1 through requestTakeOff; startAerialPhotograph calls it when
     * the aerial confirm setting is off.
     */
    public void onFlyTapped() {
        requestTakeOff();
    }

    /**
     * Requests AI entry; on success the listener gets onSpeed(index) and the panel hides.
     */
    public void onItemIndexTapped(int index) {
        confirmItemIndex(index);
    }

    /** The AI-fly list is on screen (shown by showAiPanel, hidden at the end of its slide-out). */
    public boolean isShowing() {
        return aiPanelRoot != null && aiPanelRoot.getVisibility() == View.VISIBLE;
    }

    /** Heartbeat: while the list is shown, which items are enabled follows the drone's state. */
    public void updateHeart(AutoFcHeart heart, boolean changed) {
        // A hidden list is not refreshed; the next showAiPanel refreshes it through
        // ensureItemsView, and null is passed as the device data.
        if (isShowing()) {
            updateItemStates(null, changed);
        }
    }
}
