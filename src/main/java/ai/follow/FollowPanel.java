/*
 * Drives the follow execution overlay shown after a target is boxed. show() inflates the layout,
 * starts or stops AI tracking according to the initial DetectionState, sends voice code 0, builds
 * a 500 ms debounced speed stream, and then wires the controls in initViews(). The mode buttons
 * and the radio group update followMode and push it to the aircraft through ControlSender. The go
 * buttons either start or stop following, depending on subMode. onRelayChanged copies the
 * aircraft's flight mode and sub mode from DroneHub into shared fields, and those fields decide
 * button visibility, what the back button does and whether exiting also leaves surround. The exit
 * and completion paths hide the panel and report a done text built from followMode to the
 * StatusCallback.
 */
package ai.follow;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.ui.activity.X8sMainActivity;
import com.briritor.app.x8d.widget.DoubleButtonDialog;
import com.briritor.app.x8d.widget.SpeedBallView;
import com.briritor.app.x8d.widget.X8AiTipWithCloseView;
import com.briritor.widget.X8ToastUtil;

import io.reactivex.disposables.Disposable;

import app.ui.panel.StatusCallback;

import java.util.concurrent.TimeUnit;

import app.control2.ControlSender;
import app.control2.SdkCommandSender;

import app.ack.AckGetSingleIntB;
import app.ack.BaseMessage;
import app.ack.ShortValueAck;

import app.midaro.ui.AiTrackController;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.mapconfig.MapConfigurator;
import app.provider.ProviderHolder;
import app.state.DetectionState;
import app.ui.panel.OverlayPanel;
import app.util2.AppLog;
import app.core2.DroneHub;
import app.errors.ErrorMessages;
import io.reactivex.subjects.PublishSubject;

/**
 * X8D 智能跟随执行面板。
 * 继承 {@link OverlayPanel}，负责框选目标后的跟随执行界面：
 * <ul>
 *   <li>视图绑定：返回按钮、提示、跟随/环绕/锁定按钮、速度球、模式单选组、
 *       执行按钮、类型选择布局、暂停按钮</li>
 *   <li>任务状态初始化：根据 {@link DetectionState} 区分：
 *       <ul>
 *         <li>{@code IDLE} — 关闭 AI 追踪</li>
 *         <li>{@code RUNNING} — 通知监听器、开启 AI 追踪，未查询时从飞机查询跟随模式</li>
 *       </ul></li>
 *   <li>执行流程：执行按钮点击后发送跟随执行命令 → 成功后发送模式指令并置位
 *       {@code MapConfigurator.configReady}</li>
 *   <li>速度调节：速度球变化经 {@code progressSubject} 防抖 500ms 后发送</li>
 *   <li>退出流程：发送退出任务命令 → 成功后隐藏面板并显示完成反馈</li>
 *   <li>模式切换：跟随模式(0)/平行模式(1) ↔ 环绕模式(2)，环绕模式下显示速度球，跟随模式下显示模式单选组</li>
 * </ul>
 */
public class FollowPanel extends OverlayPanel implements View.OnClickListener, AiTrackController.AiTrackCallback, DoubleButtonDialog.ButtonClickListener {

    /** 跟随模式：跟随（0） */
    private static final int FOLLOW_MODE_FOLLOW = 0;
    /** 跟随模式：环绕（2） */
    private static final int FOLLOW_MODE_SURROUND = 2;

    // ========== UI 控件引用 ==========
    private ImageView backButton;                   // 顶部返回/关闭执行按钮
    private X8AiTipWithCloseView tipView;          // 顶部框选提示
    private TextView followButton;                 // 跟随模式选择按钮
    private TextView surroundButton;               // 环绕模式选择按钮
    private SpeedBallView speedBall;               // 环绕速度调节球
    private RadioGroup modeGroup;                  // 模式单选组（跟随/平行）
    private TextView goFollowButton;               // 跟随执行按钮
    private TextView goSurroundButton;             // 环绕执行按钮
    private TextView lockButton;                   // 目标锁定状态指示（仅切换选中状态）
    private View typeLayout;                       // 跟随类型选择布局
    private TextView stopButton;                   // 暂停按钮

    // ========== 模块状态 ==========
    private final X8sMainActivity activity;  // 主 Activity
    /** true — 跟随模式已查询或无需查询；false — 需查询跟随模式 */
    private boolean queried;
    /** true — 环绕速度查询已完成；false — 需进行环绕速度查询 */
    private boolean querySpeed;
    /** 任务当前状态（IDLE / RUNNING） */
    private DetectionState taskState;
    /** 当前飞行子模式 */
    private int subMode;
    /** 当前跟随模式（0=跟随, 1=平行, 2=环绕） */
    private int followMode;
    /** 当前环绕速度 */
    private int speed;
    /** 当前飞行模式 */
    private int flightMode;
    /** 状态变化监听器回调 */
    private StatusCallback modeListener;
    /** 速度防抖订阅句柄 */
    private Disposable progressSubscription;
    /** 环绕速度值流，500ms 防抖 */
    private PublishSubject<Integer> progressSubject;
    private int pendingSpeed = 0;

    /** 退出跟随时的确认对话框 */
    private DoubleButtonDialog setupTaskDialog;

    /** 上一次的跟随可追踪状态 */
    private Boolean lastFollowable;

    /**
     * 构造跟随面板。
     *
     * @param activity 主 Activity 引用
     * @param layoutView 布局根容器
     * @param taskState 任务初始状态
     * @param followMode 初始跟随模式
     */
    public FollowPanel(X8sMainActivity activity, View layoutView, DetectionState taskState, int followMode) {
        super(layoutView);
        // taskState is fixed here and is only read by show(), so a later task change does not
        // alter how the next show() initialises tracking.
        this.taskState = taskState;
        // This constructor value stays in use until a follow-mode query reply, a mode button or
        // the radio group replaces it.
        this.followMode = followMode;
        this.activity = activity;
    }

    // ========== 执行相关方法 ==========

    /**
     * 跟随模式发送命令的结果回调。
     */
    private static void logFollowModeCommand(int mode, CmdResult result, Object data) {
        // Only logs the mode and the success flag. A failed mode command leaves followMode as it
        // was already set locally.
        AppLog.info("AiFollow3", "sendFollowModeCmd=>" + mode + "," + result.success);
    }

    /**
     * 速度设置结果回调。
     */
    private static void logSpeedResult(CmdResult result, Object data) {
        // Logs only on success, printing data as received; failures pass silently.
        if (result.isSuccess()) {
            AppLog.info("AiFollow3", "设置跟随速度：" + data);
        }
    }

    // ========== UI 显示方法 ==========

    /**
     * 隐藏面板并向监听器报告"完成"文本。
     *
     * @param savedMode 随完成文本一并传给监听器的标记
     */
    private void showDoneMessage(boolean savedMode) {
        // Hides the panel and fires onStart before the text is built. The text depends only on
        // followMode: for example, 1 picks the parallel string, and any value outside 0 to 2
        // yields an empty text that is still reported.
        resetUi();
        String text;
        switch (followMode) {
            case FOLLOW_MODE_FOLLOW:
                text = String.format(getText(R.string.x8_ai_done), getText(R.string.x8_ai_fly_follow_normal));
                break;
            case FOLLOW_MODE_SURROUND:
                text = String.format(getText(R.string.x8_ai_done), getText(R.string.x8_ai_fly_follow_lockup));
                break;
            case 1:  // 平行
                text = String.format(getText(R.string.x8_ai_done), getText(R.string.x8_ai_fly_follow_parallel));
                break;
            default:
                text = "";
                break;
        }
        // The listener is optional here; without one, the text is built and then dropped.
        if (modeListener != null) {
            modeListener.onStatus(text, savedMode);
        }
    }

    /**
     * 显示退出跟随确认对话框，根据当前跟随模式显示不同文案。
     */
    public void showExitDialog() {
        // The mode name is passed to DoubleButtonDialog first and the exit message second, the
        // same slots GravitationPanel fills with its title and tip.
        String mode = getText(R.string.x8_ai_fly_follow_exit_msg);
        String msg;
        switch (followMode) {
            case FOLLOW_MODE_FOLLOW:
                msg = getText(R.string.x8_ai_fly_follow_normal);
                break;
            case FOLLOW_MODE_SURROUND:
                msg = getText(R.string.x8_ai_fly_follow_lockup);
                break;
            case 1:
                msg = getText(R.string.x8_ai_fly_follow_parallel);
                break;
            default:
                msg = "";
                break;
        }
        // A new dialog is built on every call and replaces the stored reference. Its right button
        // leads to onRightClick, which sends the exit command.
        setupTaskDialog = new DoubleButtonDialog(rootView.getContext(), msg, mode, this);
        setupTaskDialog.show();
    }

    /**
     * 更新按钮可见性，根据当前飞行模式和子模式决定显隐。
     */
    private void updateButtonVisibility() {
        // Outside flight mode 11, the stop button is hidden and subMode is forced to 0. The go
        // buttons' click handlers test subMode == 4, so they will then start following rather than
        // stop it.
        if (flightMode != 11) {
            stopButton.setVisibility(View.INVISIBLE);
            subMode = 0;
            return;
        }
        tipView.setVisibility(View.GONE);
        // Sub mode 2 shows only the stop button and dims the speed ball and radio group to 40 %
        // opacity. Sub mode 4 restores full opacity and shows the go button that matches
        // followMode. Any other sub mode leaves visibility unchanged.
        if (subMode == 2) {
            goFollowButton.setVisibility(View.INVISIBLE);
            goSurroundButton.setVisibility(View.INVISIBLE);
            stopButton.setVisibility(View.VISIBLE);
            speedBall.setAlpha(0.4f);
            modeGroup.setAlpha(0.4f);
        } else if (subMode == 4) {
            stopButton.setVisibility(View.INVISIBLE);
            speedBall.setAlpha(1.f);
            modeGroup.setAlpha(1.f);
            if (followMode == 0 || followMode == 1) {
                goFollowButton.setVisibility(View.VISIBLE);
                goSurroundButton.setVisibility(View.INVISIBLE);
            } else {
                goSurroundButton.setVisibility(View.VISIBLE);
                goFollowButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 隐藏面板，并触发监听器的 onStart 回调。
     */
    private void resetUi() {
        // hide() also stops AI tracking and disposes the speed subscription, so every done or exit
        // path tears those down before onStart is reported.
        hide();
        if (modeListener != null) {
            modeListener.onStart();
        }
    }

    // ========== 查询订阅 ==========

    /**
     * 通过 SDK 指令发送器发送指令码。
     */
    private void sendMode(int mode) {
        // The callback is null, so the outcome of the voice code is never observed.
        SdkCommandSender.getInstance().sendVoiceCode(mode, null);
    }

    /**
     * 发送跟随执行命令到飞机，成功后发送当前跟随模式指令。
     */
    private void executeFollow() {
        // onExecuteResult sends the mode only after the start succeeds, so the aircraft receives
        // followMode once follow execution has begun.
        ControlSender.getInstance().startFollow((result, errorObj) -> onExecuteResult(result, errorObj));
    }

    /**
     * 发送跟随模式指令（跟随/平行/环绕）。
     *
     * @param mode 目标跟随模式
     */
    private void sendFollowMode(int mode) {
        // The lambda captures mode, so the log shows the value actually sent even if followMode
        // changes before the reply arrives.
        ControlSender.getInstance().setFollowMode(mode,
                (result, data) -> logFollowModeCommand(mode, result, data));
    }

    /**
     * 获取环绕速度。
     */
    private void subscribeSpeedState() {
        // The reply goes to onSpeedReceived, which sets querySpeed only on success; a failed query
        // leaves the flag false.
        ControlSender.getInstance().querySpeed((ResultCallback<ShortValueAck>) (result, data) -> onSpeedReceived(result, data));
    }

    /**
     * 获取跟随模式。
     */
    private void subscribeFollowMode() {
        // Called from show() only while the task is RUNNING and the mode has not yet been queried.
        // The reply may replace the constructor's followMode.
        ControlSender.getInstance().queryFollowMode((ResultCallback<AckGetSingleIntB>) (result, ack) -> onFollowModeReceived(result, ack));
    }

    // ========== 逻辑回调 ==========

    /**
     * 为任务控制器设置一个空的结果监听器。
     */
    private void resetTaskListener() {
        // Installs a listener that ignores every result; onTouchEnd calls this.
        activity.getControlSender().setResultListener(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
            }
        });
    }

    /**
     * 任务正常退出后执行清理。
     */
    private void onTaskExited() {
        // Reports the done text with the flag false, which is the same outcome as showDone().
        showDoneMessage(false);
    }

    /**
     * 跟随模式查询结果回调。
     */
    private void onFollowModeReceived(CmdResult result, AckGetSingleIntB data) {
        // On failure nothing changes, and queried stays false, so the next show() in the RUNNING
        // state asks again.
        if (result.isSuccess()) {
            queried = true;
            followMode = data.getIntValue();
            AppLog.info("AiFollow3", "getFollowModeCmd:" + followMode);
            // 如果跟随模式是环绕(2) 且 速度还未查询则触发速度查询
            if (followMode == 2 && !querySpeed) {
                subscribeSpeedState();
            }
        }
    }

    /**
     * 环绕速度查询结果回调。
     */
    private void onSpeedReceived(CmdResult result, ShortValueAck data) {
        // The value goes straight into speed and the speed ball, without passing through the
        // debounced stream.
        if (result.isSuccess()) {
            querySpeed = true;
            speed = data.getValue();
            AppLog.info("AiFollow3", "获取环绕速度：" + speed);
            speedBall.setSpeed(speed);
        }
    }

    /**
     * 跟随按钮点击，切换为跟随模式。
     */
    private void onTrackSelected(View view) {
        // Clicking an already selected button does nothing, so the mode command is sent once per
        // switch. If rb_track was not already checked, check() also fires the radio group
        // listener, which sets followMode to 0 and sends the mode a second time.
        if (!view.isSelected()) {
            followMode = FOLLOW_MODE_FOLLOW;
            modeGroup.check(R.id.rb_track);
            surroundButton.setSelected(false);
            // The go-follow button is made visible here only outside flight mode 11. In mode 11,
            // updateButtonVisibility decides it from subMode.
            if (flightMode != 11) {
                goFollowButton.setVisibility(View.VISIBLE);
            }
            modeGroup.setVisibility(View.VISIBLE);
            sendFollowMode(followMode);
            goSurroundButton.setVisibility(View.INVISIBLE);
            speedBall.setVisibility(View.GONE);
            view.setSelected(true);
        }
    }

    /**
     * 环绕按钮点击，切换为环绕模式。
     */
    private void onSurroundSelected(View view) {
        if (!view.isSelected()) {
            followMode = FOLLOW_MODE_SURROUND;
            // As with follow, only outside flight mode 11 does this handler reveal the surround go
            // button.
            if (flightMode != 11) {
                goSurroundButton.setVisibility(View.VISIBLE);
            }
            followButton.setSelected(false);
            speedBall.setVisibility(View.VISIBLE);
            sendFollowMode(followMode);
            // The ball and the speed field are reset to 0 on entering surround, dropping any speed
            // from an earlier query.
            speedBall.setSpeed(0);
            speed = 0;
            modeGroup.setVisibility(View.GONE);
            goFollowButton.setVisibility(View.INVISIBLE);
            view.setSelected(true);
        }
    }

    /**
     * 环绕速度变更回调。进度映射到 [-4, 4]，乘以 100 后取反，经防抖后发送到飞机。
     */
    private void onSpeedRateChanged(float value) {
        // Worked example: progress 0.5 gives (4 − 4) × 100 = 0. Progress 0.25 gives −200, then 200
        // after negation. Progress 0 gives 400 and progress 1 gives −400. The int cast truncates
        // before the sign flip.
        speed = (int) ((value * 8 - 4) * 100) * -1;
        AppLog.info("AiFollow3", "设置环绕速度：" + speed);
        // Each change is pushed into the stream, and sendSpeedCommand runs only after 500 ms with
        // no newer value, so a drag sends just its final speed. progressSubject exists because
        // show() creates it before initViews() registers this listener.
        progressSubject.onNext(speed);
    }

    /**
     * 执行跟随命令的结果回调。
     */
    private void onExecuteResult(CmdResult result, Object data) {
        // On success the current mode is resent and MapConfigurator.configReady is set. On failure
        // with a payload, its error code is turned into a toast; a failure with null data is only
        // logged.
        AppLog.info("AiFollow3", "sendFollowExecuteCmd=>" + result.getMsgRpt());
        if (result.isSuccess()) {
            sendFollowMode(followMode);
            MapConfigurator.configReady = true;
        } else if (data != null) {
            // On failure, any non-null data is expected to be a BaseMessage.
            BaseMessage error = (BaseMessage) data;
            String msg = ErrorMessages.getErrorMessage(context, error.getErrorCode());
            X8ToastUtil.showToast(context, msg, Toast.LENGTH_SHORT);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initViews() {
        // Views come from show(), which calls this last; before the layout is inflated, no
        // listeners are attached.
        if (contentView == null) return;

        // 顶部返回按钮
        backButton.setOnClickListener(this);

        // 跟随按钮点击
        followButton.setOnClickListener((view) -> onTrackSelected(view));

        // 环绕按钮点击
        surroundButton.setOnClickListener((view) -> onSurroundSelected(view));

        // 跟随执行/取消
        goFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The radio group is shown on every go-follow click, whether the click starts or
                // stops following.
                modeGroup.setVisibility(View.VISIBLE);
                // Sub mode 4 stops following, with no callback. Any other sub mode, including the
                // 0 forced outside flight mode 11, starts following through executeFollow.
                if (subMode == 4) {
                    ControlSender.getInstance().stopFollow(null);
                } else {
                    executeFollow();
                }
            }
        });

        // 模式单选变更：切换跟随/平行模式并发送模式指令
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id other than the two radio buttons leaves followMode unchanged but still
                // sends it. Resetting alpha undoes the 0.4 dimming applied in sub mode 2.
                if (checkedId == R.id.rb_track) {
                    followMode = FOLLOW_MODE_FOLLOW;
                } else if (checkedId == R.id.rb_parallel) {
                    followMode = 1;
                }
                modeGroup.setAlpha(1.0f);
                sendFollowMode(followMode);
            }
        });

        // 环绕执行/取消
        goSurroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same start-or-stop rule as the follow go button, but the radio group's
                // visibility is left alone.
                if (subMode == 4) {
                    ControlSender.getInstance().stopFollow(null);
                } else {
                    executeFollow();
                }
            }
        });

        // 暂停跟随
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the result flag is logged. The buttons change on the next onRelayChanged,
                // not here.
                ControlSender.getInstance().pauseFollow((result, data) -> logPause(result, data));
            }

            private static void logPause(CmdResult result, Object data) {
                AppLog.info("AiFollow3", "暂停执行跟随：" + result.success);
            }
        });

        // 环绕速度调节监听
        speedBall.setOnProgressRateListener((v) -> onSpeedRateChanged(v));

        // 模式组触摸恢复透明度
        modeGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the radio buttons still handle the touch; the touch only
                // removes any dimming.
                modeGroup.setAlpha(1.0f);
                return false;
            }
        });
    }

    // ========== 业务方法 ==========

    /**
     * 显示面板：加载布局、按任务状态初始化并绑定控件。
     */
    @Override
    public void show() {
        // readyFlag gates onRelayChanged and stays true until hide() clears it.
        readyFlag = true;
        // The layout is attached to rootView, and bindViews sets the back button and tip that
        // initViews needs.
        bindViews(contentView = LayoutInflater.from(rootView.getContext())
                .inflate(R.layout.x8d_ai_follow3_execute_layout, (ViewGroup) rootView, true));

        // 初始化任务状态驱动的行为
        if (taskState == DetectionState.IDLE) {
            // In IDLE no follow-mode query is needed, so queried is set to skip it and tracking
            // starts with false.
            queried = true;
            activity.getAiTrackController().startTrack(false);
        } else if (taskState == DetectionState.RUNNING) {
            // modeListener must be set before show() in the RUNNING state, because it is called
            // here without a null check.
            modeListener.onStop();
            activity.getAiTrackController().startTrack(true);
            if (!queried) {
                subscribeFollowMode();  // 查询跟随模式
            }
        }

        // 注册 AI 回调
        activity.getAiTrackController().setCallback(this);
        // Voice code 0 is sent on every show, whatever the task state.
        sendMode(0);
        // 提示不支持对焦模式
        X8ToastUtil.showToast(context, R.string.x8d_not_support_focus_mode, Toast.LENGTH_SHORT);

        // The remaining views are looked up only after super.show(), while backButton and tipView
        // were already bound by bindViews.
        super.show();

        // 初始化防抖速度控制订阅
        progressSubject = PublishSubject.create();
        // A fresh subject and subscription are made on each show, and hide() disposes the
        // subscription. Each debounced value becomes exactly one setSpeed command.
        progressSubscription = progressSubject.debounce(500, TimeUnit.MILLISECONDS)
                .subscribeOn(ProviderHolder.getSecondary())
                .subscribe((value) -> sendSpeedCommand(value.intValue()));

        speedBall = (SpeedBallView) contentView.findViewById(R.id.speed_ball_view);
        followButton = (TextView) contentView.findViewById(R.id.tv_follow);
        lockButton = (TextView) contentView.findViewById(R.id.tv_lock);
        surroundButton = (TextView) contentView.findViewById(R.id.tv_surround);
        goFollowButton = (TextView) contentView.findViewById(R.id.tv_go_follow);
        goSurroundButton = (TextView) contentView.findViewById(R.id.tv_go_surround);
        typeLayout = contentView.findViewById(R.id.layout_follow_type);
        stopButton = (TextView) contentView.findViewById(R.id.tv_stop);
        modeGroup = (RadioGroup) contentView.findViewById(R.id.rg_follow_mode);

        // All action views start hidden. setFollowing, the mode buttons and updateButtonVisibility
        // reveal them later.
        typeLayout.setVisibility(View.GONE);
        goFollowButton.setVisibility(View.INVISIBLE);
        stopButton.setVisibility(View.INVISIBLE);
        goSurroundButton.setVisibility(View.INVISIBLE);
        modeGroup.setVisibility(View.GONE);
        speedBall.setVisibility(View.GONE);

        // Listeners are attached last, once every view field and progressSubject exist.
        initViews();
    }

    /**
     * 面板隐藏时调用。
     */
    @Override
    public void hide() {
        // Disposing the subscription drops any speed still waiting in the 500 ms window.
        super.hide();
        readyFlag = false;
        // 停止 AI 追踪
        activity.getAiTrackController().stopTrack();
        // 清理防抖订阅
        if (progressSubscription != null) {
            progressSubscription.dispose();
        }
    }

    /**
     * 速度变更最终回调（防抖后触发）。
     */
    private void sendSpeedCommand(int speed) {
        // Receives the debounced value. The parameter shadows the speed field, and the field is
        // not touched here.
        ControlSender.getInstance().setSpeed(speed,
                (result, data) -> logSpeedResult(result, data));
    }

    // ========== ButtonClickListener 实现 ==========

    @Override
    public void onLeftClick() { }

    @Override
    public void onRightClick() {
        // The dialog's right button confirms the exit; the left button does nothing.
        sendExitCommand();
    }

    /**
     * 连接状态变化回调：已连接时按当前模式更新按钮，断开时显示完成反馈。
     */
    @Override
    public void onRelayChanged(boolean relay) {
        // Ignored between hide() and the next show(). Flight mode and sub mode are refreshed from
        // DroneHub on every relay change, and these fields also steer onClick and sendExitCommand.
        if (!readyFlag) return;
        subMode = DroneHub.getInstance().getAircraft().getSubMode();
        flightMode = DroneHub.getInstance().getAircraft().getFlightMode();
        if (relay) {
            updateButtonVisibility();
        } else {
            // Losing relay ends the panel with the done text, the same as a finished task.
            showDone();
        }
    }

    /**
     * 执行完成反馈：重置 UI 并显示任务结果文本。
     */
    public void showDone() {
        // Uses the same text selection as showDoneMessage, but always reports the flag as false.
        resetUi();
        String text;
        switch (followMode) {
            case FOLLOW_MODE_FOLLOW:  // 跟随
                text = String.format(getText(R.string.x8_ai_done), getText(R.string.x8_ai_fly_follow_normal));
                break;
            case FOLLOW_MODE_SURROUND:  // 环绕
                text = String.format(getText(R.string.x8_ai_done), getText(R.string.x8_ai_fly_follow_lockup));
                break;
            case 1:  // 平行
                text = String.format(getText(R.string.x8_ai_done), getText(R.string.x8_ai_fly_follow_parallel));
                break;
            default:
                text = "";
                break;
        }
        if (modeListener != null) {
            modeListener.onStatus(text, false);
        }
    }

    @Override
    public void onReset() { }

    @Override
    public void onMove(float left, float right, float top, float bottom, int viewWidth, int viewHeight) { }

    @Override
    public void onLost() { }

    @Override
    public void onTouchEnd() {
        // When a touch ends, the activity's ControlSender gets a result listener that ignores
        // results.
        resetTaskListener();
    }

    @Override
    public void onClick(View view) {
        // Only the back button is routed here. In flight mode 11 the user confirms through a
        // dialog first; otherwise the exit is sent at once.
        if (view.getId() == R.id.img_ai_follow_back) {
            if (flightMode == 11) {
                showExitDialog();
            } else {
                sendExitCommand();
            }
        }
    }

    /**
     * 执行退出命令流程。
     * <p>
     * 发送任务退出 → 成功后清理 UI/订阅 → 停 AI 追踪 →
     * 显示"执行完成"反馈
     */
    public void sendExitCommand() {
        Log.e("AiFollow3", "sendExitCmd:");
        // In flight mode 11 an exit-surround command goes out first with its result ignored, and
        // exitTask is sent right after without waiting for it.
        if (flightMode == 11) {
            ControlSender.getInstance().exitSurround(new ResultCallback() {
                @Override
                public void onResult(CmdResult result, Object data) {
                }
            });
        }
        ControlSender.getInstance().exitTask(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                // Only a successful exit hides the panel and reports done; on failure the panel
                // stays as it is.
                if (result.isSuccess()) {
                    onTaskExited();
                    AppLog.info("AiFollow3", "taskExit============:");
                }
            }
        });
    }

    /**
     * 显示完成信息（参数为 1 时标记为 true）并退出任务。
     */
    public void onFollowModeChanged(int mode) {
        // Mode 1 becomes the true flag. The panel is hidden and reported before the exit command
        // is sent, and that command's result is ignored.
        boolean savedMode = mode == 1;
        showDoneMessage(savedMode);
        clearTask();
    }

    @Override
    public void bindView(View view) { }

    /**
     * 发送退出任务命令，忽略结果。
     */
    public void clearTask() {
        // The reply is ignored, and panel state is not touched by this call.
        ControlSender.getInstance().exitTask(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
            }
        });
    }

    // ========== 监听回调 ==========

    /**
     * 设置模式切换状态监听器。
     *
     * @param listener 状态回调，用于向上报告面板状态变化
     */
    public void setModeListener(StatusCallback listener) {
        this.modeListener = listener;
    }

    public void clearState() {
    }

    // ========== UI 初始化 ==========

    /**
     * 绑定布局中的控件，包括顶栏返回按钮和提示文字。
     */
    public void bindViews(View view) {
        // Called from show() with the inflated layout. The tip starts visible with the box-select
        // text until setFollowing(true) or flight mode 11 hides it.
        backButton = (ImageView) view.findViewById(R.id.img_ai_follow_back);
        tipView = (X8AiTipWithCloseView) view.findViewById(R.id.content_tip);
        tipView.setVisibility(View.VISIBLE);
        tipView.setTipText(getText(R.string.ai_follow3_box_select));
    }

    /**
     * 目标锁定状态变化：锁定时启用执行按钮并显示类型选择布局，否则禁用执行按钮。
     *
     * @param isFollowing true 表示当前已锁定目标
     */
    @Override
    public void setFollowing(boolean isFollowing) {
        // The flag is stored even before the layout exists; view updates happen only once show()
        // has set contentView.
        lastFollowable = isFollowing;
        if (contentView == null) return;
        // A lock reveals the type layout, but losing the lock does not hide it again. A loss only
        // disables both go buttons.
        if (isFollowing) {
            tipView.setVisibility(View.GONE);
            lockButton.setSelected(true);
            goFollowButton.setEnabled(true);
            goSurroundButton.setEnabled(true);
            typeLayout.setVisibility(View.VISIBLE);
        } else {
            lockButton.setSelected(false);
            goFollowButton.setEnabled(false);
            goSurroundButton.setEnabled(false);
        }
    }
}
