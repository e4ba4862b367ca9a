/*
 * Runs the gravitation overlay. show() inflates the layout and, depending on the GravitationState
 * passed in, either starts AI tracking idle with the next button shown or, when RUNNING, hides
 * that button, queries the target and draws its circle on the map. The next button slides in a
 * settings panel driven by MainScreenController, whose LifecycleCallback closes it again and, on
 * onStop, moves the state to RUNNING. While IDLE, flight-status updates query the target whenever
 * distance or heading changes. A relay loss moves RUNNING to RUNNING_DISCONNECT, and later status
 * updates query again until RUNNING is restored. Every command goes through the ControlSender
 * given to setFlightService.
 */
package ai.follow;

import app.ack.GravitationParamAck;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.ui.activity.X8sMainActivity;
import com.briritor.app.x8d.widget.DoubleButtonDialog;
import com.briritor.app.x8d.widget.X8AiTipWithCloseView;
import com.briritor.widget.X8ToastUtil;

import app.ui.panel.LifecycleCallback;
import app.ui.panel.OverlayPanel;
import app.ui.panel.ToggleViewCallback;

import app.control2.SdkCommandSender;
import app.control2.ControlSender;

import app.ack.FlightStatus;

import app.midaro.ui.AiTrackController;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.controller.MainScreenController;
import app.core2.DroneHub;
import app.mapconfig.MapConfigurator;

/**
 * X8D AI 重力跟随面板。
 * 包含返回按钮、"下一步"按钮、提示，以及从右侧滑入的设置面板。
 *
 * <p>状态：IDLE（待机，显示"下一步"按钮），RUNNING（执行中），
 * RUNNING_DISCONNECT（执行中连接断开）</p>
 */
public class GravitationPanel extends OverlayPanel implements View.OnClickListener, DoubleButtonDialog.ButtonClickListener, AiTrackController.AiTrackCallback {

    /** 滑动动画平移距离 */
    private int contentOffset;
    /** 环绕背景图 */
    private ImageView surroundBg;
    /** 重力参数（由飞机返回） */
    private GravitationParamAck target;
    /** 设置面板是否已展开 */
    protected boolean panelOpen;

    /** 当前重力跟随状态（IDLE / RUNNING / RUNNING_DISCONNECT） */
    private GravitationState state = GravitationState.IDLE;
    /** 返回按钮 */
    private ImageView backButton;
    /** "下一步"按钮 */
    private ImageView nextButton;
    /** 提示控件 */
    private X8AiTipWithCloseView tipView;
    /** 设置面板内容容器 */
    private View nextContent;
    /** 底部栏 */
    private View bottomBar;
    /** 设置面板控制器 */
    private MainScreenController sliderHelper;
    /** 面板状态回调 */
    private ToggleViewCallback panelListener;

    /** 设置面板回调（onStop 时状态转为 RUNNING 并关闭设置面板） */
    private LifecycleCallback stateListener = new LifecycleCallback() {
        @Override
        public void onStart() {
            // Tapping the blank mask calls this directly. The panel closes with the next button
            // and tip shown again, and the background follows the full-screen state.
            hidePanel(true);
            // 更新环绕背景可见性
            if (activity.getMapVideoController().isFullScreen()) {
                surroundBg.setVisibility(View.VISIBLE);
            } else {
                surroundBg.setVisibility(View.GONE);
            }
        }

        @Override
        public void onStop() {
            // Closing via onStop keeps the next button and tip hidden and marks the task RUNNING.
            // panelListener must already be set, because it is called without a null check.
            hidePanel(false);
            // 更新环绕背景可见性
            if (activity.getMapVideoController().isFullScreen()) {
                surroundBg.setVisibility(View.VISIBLE);
            } else {
                surroundBg.setVisibility(View.GONE);
            }
            // 状态转为 RUNNING 并同步 UI
            nextButton.setVisibility(View.GONE);
            state = GravitationState.RUNNING;
            tipView.setVisibility(View.GONE);
            panelListener.onUpdate();
        }

        @Override
        public void onPause() {
        }
    };

    /** SDK 指令发送器，传给设置面板 */
    private SdkCommandSender commandSender;
    /** 重力跟随退出确认对话框 */
    private DoubleButtonDialog gravitationDialog;
    /** 空白遮罩层，点击后关闭设置面板 */
    private View blankView;
    /** 最后一次处理的飞行距离 */
    private double lastDistance;
    /** 最后一次处理的航向角 */
    private double lastHeading;
    /** 飞行控制服务 */
    private ControlSender commandService;
    /** X8sMainActivity 引用 */
    private final X8sMainActivity activity;

    /**
     * 构造重力跟随面板。
     */
    public GravitationPanel(X8sMainActivity activity, View layoutView, GravitationState state) {
        // The IDLE default on the field is replaced by this constructor argument.
        super(layoutView);
        this.activity = activity;
        this.state = state;
    }

    /**
     * 设置传给设置面板的 SDK 指令发送器。
     */
    public void setCommandSender(SdkCommandSender sender) {
        commandSender = sender;
    }

    /**
     * 设置飞行控制服务。
     */
    public void setFlightService(ControlSender service) {
        // This service must be set before show() or any exit, query or cancel, since every command
        // in this class goes through it.
        commandService = service;
    }

    /**
     * 设置面板状态回调。
     */
    public void setPanelListener(ToggleViewCallback listener) {
        panelListener = listener;
    }

    /**
     * 初始化控件事件监听器。
     */
    @Override
    public void initViews() {
        if (contentView == null) return;
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        blankView.setOnClickListener(this);
    }

    @Override
    public void bindView(View view) {
    }

    public void sendCancel() {
        // The reply is checked but nothing follows either way; this runs on every onTouchEnd.
        commandService.sendCancel(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                }
            }
        });
    }

    /**
     * 关闭设置面板。
     *
     * @param go2Next true 时重新显示"下一步"按钮和提示，false 时隐藏它们
     */
    private void hidePanel(final boolean go2Next) {
        // Does nothing when the panel is already closed, so a second close request has no effect.
        if (panelOpen) {
            panelOpen = false;
            // 向右移动动画，实现关闭效果
            ObjectAnimator animator = ObjectAnimator.ofFloat(nextContent, "translationX", 0, contentOffset);
            animator.setDuration(300);
            animator.start();
            // The end callback hides the mask and the content, removes all children of nextContent
            // (which must be a ViewGroup) and brings back the back button and bottom bar.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    nextContent.setVisibility(View.GONE);
                    blankView.setVisibility(View.GONE);
                    ((ViewGroup) nextContent).removeAllViews();
                    backButton.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                    // go2Next is true when the user dismissed the panel through onStart, and false
                    // when onStop started the task.
                    if (go2Next) {
                        nextButton.setVisibility(View.VISIBLE);
                        tipView.setVisibility(View.VISIBLE);
                    } else {
                        nextButton.setVisibility(View.GONE);
                        tipView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * 弹出设置面板。
     */
    private void showPanel() {
        // The views are swapped and the controller is set up again on every call, but the slide-in
        // runs only when the panel is not already open.
        blankView.setVisibility(View.VISIBLE);
        nextContent.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        // 设置面板显示后隐藏背景，在复位后恢复
        surroundBg.setVisibility(View.GONE);
        // 初始化滑动控制器
        sliderHelper.initWithListener(activity, nextContent, commandSender);
        // updateTrack hands the controller stateListener, so its onStart and onStop close this
        // panel.
        sliderHelper.updateTrack(stateListener, commandService);
        if (!panelOpen) {
            panelOpen = true;
            // The offset is read from MapConfigurator on each open and reused by hidePanel for the
            // slide-out.
            contentOffset = MapConfigurator.panelSlideDistance;
            ObjectAnimator animator = ObjectAnimator.ofFloat(nextContent, "translationX", contentOffset, 0);
            animator.setDuration(300);
            animator.start();
        }
    }

    /**
     * 更新环绕背景可见性：true 时隐藏，false 时显示。
     */
    public void updateSurroundBg(boolean visible) {
        if (contentView == null) return;
        // The parameter is inverted: true hides the background and false shows it. Does nothing
        // before show().
        surroundBg.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * 退出任务，成功后隐藏面板并回到待机。
     */
    private void stopGravitation() {
        // Only a successful exit hides the panel, resets the state to IDLE and reports onHide; a
        // failure keeps the current state and views.
        commandService.exitTask(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess()) {
                    hide();
                    state = GravitationState.IDLE;
                    if (panelListener != null) {
                        panelListener.onHide();
                    }
                }
            }
        });
    }

    /**
     * 隐藏面板（停止 AI 追踪并清理地图标记）。
     */
    @Override
    public void hide() {
        // Besides the base hide, tracking stops and the map circle is hidden and cleared, so a
        // later show starts with no circle.
        super.hide();
        activity.getAiTrackController().stopTrack();
        activity.getMapVideoController().getMapView().getAiOverlay().hideCircle();
        activity.getMapVideoController().getMapView().getAiOverlay().clearCircle();
    }

    /** 连接状态变化：断开时标记为断连并隐藏面板。 */
    @Override
    public void onRelayChanged(boolean connected) {
        super.onRelayChanged(connected);
        if (!connected) {
            // Only a running task becomes RUNNING_DISCONNECT on disconnect. After that, location
            // updates drive the resume.
            if (state == GravitationState.RUNNING) {
                state = GravitationState.RUNNING_DISCONNECT;
            }
            // The panel hides on every disconnect, and an IDLE state stays IDLE.
            hide();
        }
    }

    /**
     * 查询目标参数，成功后将相机移到飞机当前位置。
     */
    private void queryTarget() {
        // The ack is stored in target before drawing, because moveToCurrentPosition reads its
        // altitude.
        commandService.queryTarget(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.success) {
                    target = (GravitationParamAck) data;
                    moveToCurrentPosition();
                }
            }
        });
    }

    /**
     * 显示面板：加载布局、绑定控件并按状态初始化。
     */
    @Override
    public void show() {
        // Views are looked up right after inflating. The next button starts disabled until
        // onTouchEnd enables it.
        contentView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8d_ai_gravitation_layout, (ViewGroup) rootView, true);
        nextButton = (ImageView) contentView.findViewById(R.id.img_ai_gravitation_follow_next);
        backButton = (ImageView) contentView.findViewById(R.id.img_ai_gravitation_follow_back);
        tipView = (X8AiTipWithCloseView) contentView.findViewById(R.id.v_gravitation_content_tip);
        blankView = contentView.findViewById(R.id.x8_main_ai_gravitation_next_blank);
        nextContent = contentView.findViewById(R.id.x8_main_ai_gravitation_next_content);
        bottomBar = contentView.findViewById(R.id.rl_flag_gravitation_bottom);
        surroundBg = (ImageView) contentView.findViewById(R.id.img_ai_gravitation_suround_bg);
        tipView.setTipText(rootView.getContext().getString(R.string.x8_ai_fly_gravitation_tip4));
        nextButton.setEnabled(false);
        sliderHelper = new MainScreenController();
        if (activity.getMapVideoController().isFullScreen()) {
            surroundBg.setVisibility(View.VISIBLE);
        } else {
            surroundBg.setVisibility(View.GONE);
        }
        // The map view is reset and the AI callback registered before tracking starts, so
        // onTouchEnd reaches this panel.
        activity.getMapVideoController().getMapView().reset();
        activity.getAiTrackController().setCallback(this);
        // RUNNING_DISCONNECT matches neither branch: the buttons keep their layout defaults and
        // tracking is not started here.
        if (state == GravitationState.RUNNING) {
            nextButton.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            // panelListener must be set before show() in the RUNNING state.
            panelListener.onUpdate();
            moveToQueriedTarget();
            activity.getAiTrackController().startTrack(true);
        } else if (state == GravitationState.IDLE) {
            nextButton.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.VISIBLE);
            activity.getAiTrackController().startTrack(false);
        }
        // initViews runs after every view field is bound, and super.show() comes last.
        initViews();
        super.show();
    }

    public void showGravitationDialog() {
        // The dialog is built once and reused; its right button leads to onRightClick.
        if (gravitationDialog == null) {
            String title = rootView.getContext().getString(R.string.x8_ai_fly_gravitation_dialog_title);
            String tip = rootView.getContext().getString(R.string.x8_ai_fly_gravitation_dialog_tip);
            gravitationDialog = new DoubleButtonDialog(rootView.getContext(), title, tip, this);
        }
        gravitationDialog.show();
    }

    @Override
    public void setFollowing(boolean isFollowing) {
    }

    @Override
    public void onLeftClick() {
    }

    @Override
    public void onRightClick() {
        // Confirming the dialog exits the task. Only if that succeeds while the state is still
        // RUNNING is the gravitation command sent, and that path ends in notifyPanelClosed(false).
        commandService.exitTask(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.isSuccess() && state == GravitationState.RUNNING) {
                    startGravitation();
                }
            }
        });
    }

    /**
     * Choice 1 passes true to setVisibleState. Any other value stops the task and asks the
     * listener to show through onShow.
     */
    public void onFinishChoice(int choice) {
        // Choice 1 goes through notifyPanelClosed(true), which issues the exitTask itself.
        if (choice == 1) {
            notifyPanelClosed(true);
        } else {
            stopGravitation();
            if (panelListener != null) {
                panelListener.onShow();
            }
        }
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onMove(float left, float right, float top, float bottom, int viewWidth, int viewHeight) {
    }

    @Override
    public void onLost() {
    }

    @Override
    public void onTouchEnd() {
        // Ending a touch unlocks the next button and sends a cancel whose result does nothing.
        nextButton.setEnabled(true);
        sendCancel();
    }

    /**
     * 发送重力跟随指令，成功后回到待机，失败时提示，最后通知面板关闭。
     */
    private void startGravitation() {
        commandService.startGravitation(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.success) {
                    // Both outcomes end in notifyPanelClosed(false), which exits the task again
                    // and hides the panel on success.
                    state = GravitationState.IDLE;
                } else {
                    // The toast uses the layout's context and the result's own description text.
                    X8ToastUtil.showToast(contentView.getContext(), result.getDescription(), Toast.LENGTH_SHORT);
                }
                notifyPanelClosed(false);
            }
        });
    }

    /**
     * 按钮点击事件。
     */
    @Override
    public void onClick(View v) {
        // Three ids are handled. Next opens the settings panel; back asks first while RUNNING and
        // otherwise exits at once; the blank mask closes the panel as a user dismissal.
        int id = v.getId();
        if (id == R.id.img_ai_gravitation_follow_next) {
            showPanel();
        } else {
            if (id == R.id.img_ai_gravitation_follow_back) {
                if (state == GravitationState.RUNNING) {
                    showGravitationDialog();
                } else {
                    stopGravitation();
                }
            } else {
                if (id == R.id.x8_main_ai_gravitation_next_blank) {
                    stateListener.onStart();
                }
            }
        }
    }

    /**
     * 飞行状态更新回调。
     */
    public void onLocationChanged(FlightStatus status) {
        // Either distance or heading must differ from the last handled values. A change in only
        // one, such as heading 10 to 12 with distance still 5.0, also triggers a query. Both start
        // at 0.0.
        if (state == GravitationState.IDLE && (lastDistance != status.getDistance() || lastHeading != status.getHeading())) {
            // Both last values are updated before the query, so a failed query is not repeated
            // until the position changes again.
            lastHeading = status.getHeading();
            lastDistance = status.getDistance();
            queryTarget();
        }
        // Every update in RUNNING_DISCONNECT sends another query, until one succeeds and sets
        // RUNNING.
        if (state == GravitationState.RUNNING_DISCONNECT) {
            resumeGravitation();
        }
    }

    /**
     * 退出任务并通知面板关闭状态。
     *
     * @param selectMode 传给面板回调的可见状态
     */
    private void notifyPanelClosed(boolean selectMode) {
        // The exit runs asynchronously, while the visible state is reported immediately, before
        // the exit result is known.
        stopGravitation();
        if (panelListener != null) {
            panelListener.setVisibleState(selectMode);
        }
    }

    /**
     * 移动相机到飞机当前位置（使用查询到的目标高度）。
     */
    private void moveToCurrentPosition() {
        // Uses the aircraft's live position and heading with 90 added (heading 30 becomes 120),
        // plus the altitude from the stored target, which queryTarget must have set first.
        activity.getMapVideoController().getMapView().getAiOverlay().drawCircle(
                DroneHub.getInstance().getAircraft().getLatitude(),
                DroneHub.getInstance().getAircraft().getLongitude(),
                target.getAltitude(),
                DroneHub.getInstance().getAircraft().getHeading() + 90.0f);
    }

    /**
     * 移动相机到指定目标坐标。
     */
    private void moveToTarget(GravitationParamAck target) {
        // Uses the start point and start nose heading from the ack, also offset by 90, so 270
        // becomes 360.
        activity.getMapVideoController().getMapView().getAiOverlay().drawCircle(
                target.getStartLat(),
                target.getStartLng(),
                target.getAltitude(),
                target.getStartNosePoint() + 90.0f);
    }

    /**
     * 恢复重力跟随（执行中断连后重新定位）。
     */
    private void resumeGravitation() {
        // Sends the same query as moveToQueriedTarget, but also returns the state to RUNNING on
        // success.
        commandService.queryTarget(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.success) {
                    state = GravitationState.RUNNING;
                    moveToTarget((GravitationParamAck) data);
                }
            }
        });
    }

    /**
     * 查询目标参数，成功后移动相机到目标位置。
     */
    private void moveToQueriedTarget() {
        // Called only by show() in the RUNNING state; the state is left as it is.
        commandService.queryTarget(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.success) {
                    moveToTarget((GravitationParamAck) data);
                }
            }
        });
    }

    /**
     * 重力跟随任务状态枚举。
     */
    public enum GravitationState {
        /**
         * 待机状态 — 显示"下一步"按钮。
         */
        IDLE,
        /**
         * 任务执行中。
         */
        RUNNING,
        /**
         * 执行中连接断开 — 等待重新定位。
         */
        RUNNING_DISCONNECT
    }
}
