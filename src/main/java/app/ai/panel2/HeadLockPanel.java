/*
 * Drives the heading-lock task screen. onShow inflates the layout into rootView, wires the views,
 * shows a starting heading of 60 and calls the listener's onOff. Taps go through onClick: the back
 * icon opens an exit dialog, the adjust icon slides the side panel in, the blank area slides it
 * out, and the confirm button sends a confirm request that slides the panel out on success. A
 * successful exit request or a lost connection resets the aircraft's AI state and the panel, calls
 * the listener's onOn, then onToggle with true for an exit or false for a cancel. headLockShown
 * and panelOpen are the state these paths share, and setListener and setController must be called
 * before onShow and before any tap.
 */
package app.ai.panel2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.ui.activity.X8sMainActivity;
import com.briritor.app.x8p.widget.CustomDoubleDialog;

import app.ack.FlightStatus;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.callbacks.ToggleCallback2;
import app.callbacks.VisibilityPanel;
import app.control2.CommandSender;
import app.core2.DroneHub;
import app.image.BitmapCache;
import app.mapconfig.MapConfigurator;

/**
 * 无人机航向锁定任务面板 - 管理航向锁定状态、UI 交互和任务控制。
 */
public class HeadLockPanel extends VisibilityPanel implements View.OnClickListener,CustomDoubleDialog.ButtonClickListener{
    /**
     * The side panel that slides in and out horizontally. Its touch listener in onShow consumes
     * every touch on it.
     */
    private View lockLayout;            //侧边面板
    /**
     * Hidden as soon as the side panel starts sliding in, and shown again only when the slide-out
     * animation has ended.
     */
    private View flagSmallBottom;       //底部图标
    /**
     * Horizontal offset of the hidden side panel, in pixels because it feeds translationX.
     * slideInPanel reloads it from MapConfigurator, and slideOutPanel uses that same value.
     */
    protected int slideDistance = MapConfigurator.panelSlideDistance; //滑入距离

    /**
     * Guards both animations, so a repeated slide-in or slide-out does not run the animation
     * again.
     */
    private boolean panelOpen;          //是否面板打开标志
    /**
     * Visible only while the side panel is open. Tapping it slides the panel out.
     */
    private View nextBlankView;         //点击空白
    /**
     * Used by checkLockAndConfirm and requestSlideOut without a null check, so setController must
     * be called before either of them runs.
     */
    private CommandSender controller;
    /**
     * Gets onOff on show, onOn on every reset through resetPanel, and onToggle with true after an
     * exit or false after a cancel.
     */
    private ToggleCallback2 listener;
    private X8sMainActivity mainActivity;


    private ImageView followBackView;           //返回
    private ImageView changeAngleView;          //设置面板打开按钮
    private ImageView lockBgView;               //背景图片
    private ImageView lockArrowView;            //航向图片
    private TextView tipText;                   //提示
    private TextView angleText;                 //角度
    private Button confirmButton;               //确认按钮
    private String angleFormat;                 //角度格式文本
    /**
     * True from onShow until reset.
     */
    protected boolean headLockShown;            //航向锁定状态标志

    /**
     * A new dialog is created on each showExitDialog call, and this panel receives its button
     * clicks.
     */
    private CustomDoubleDialog exitDialog; //退出确认弹窗
    /**
     * Tapping it shows or hides tipText.
     */
    private View flagSmall;     //底部button

    /**
     * The view goes to VisibilityPanel. The activity is used only to switch fullscreen state when
     * the side panel slides.
     */
    public HeadLockPanel(X8sMainActivity mainActivity, View view) {
        super(view);
        this.mainActivity = mainActivity;
    }

    /**
     * 重置面板并通知监听者
     */
    private void resetPanel() {
        // reset clears headLockShown before the listener hears onOn. A later forced hide
        // therefore does not call cancelLock a second time.
        reset();
        // Null-checked here, unlike the onOff call in onShow.
        if (listener != null) listener.onOn();
    }

    /**
     * The drone's connection changed.
     */
    @Override
    public void onConnectionChanged(boolean connected) {
        // A lost link cancels the lock.
        if(headLockShown&&!connected){
            // Takes the same path as a user cancel: the AI state is reset and the listener gets
            // onToggle(false).
            cancelLock();
        }
    }
    /**
     * 完成航向锁定操作后的统一处理
     */
    private void finishLock() {
        // The aircraft's AI state is reset first, then the panel and its flag, and only then is
        // the listener told.
        DroneHub.getInstance().getAircraft().resetAiState();
        resetPanel();
        // true separates a confirmed exit from cancelLock, which passes false.
        if (listener != null) listener.onToggle(true);
    }

    /**
     * Left empty because every view is looked up in onShow instead.
     */
    @Override
    public void initViews() {
    }

    /**
     * 重置收起面板
     */
    @Override
    public void reset() {
        // Once this is false, onConnectionChanged stops cancelling the task.
        headLockShown= false;
        super.reset();
    }
    /**
     * 控件绑定，业务逻辑
     */
    @Override
    public void onShow() {
        // Set before any view work, so a connection loss reported during or after onShow cancels
        // the task.
        headLockShown= true;
        // With attachToRoot true, LayoutInflater returns the root, so panelView is rootView and
        // lookups on either search the same tree.
        panelView =LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8s21_ai_head_lock_excute_layout, (ViewGroup) rootView,true);

        //左上角返回
        followBackView= panelView.findViewById(R.id.img_ai_follow_back);
        //拦截面板上的触摸事件
        lockLayout = rootView.findViewById(R.id.v_x8_head_lock_next);
        lockLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        nextBlankView= rootView.findViewById(R.id.x8_head_lock_next_blank);
        //调整按钮
        changeAngleView= panelView.findViewById(R.id.img_change_angle);
        //背景图片
        lockBgView = (ImageView)rootView.findViewById(R.id.img_lock_bg);
        lockArrowView = (ImageView)rootView.findViewById(R.id.img_lock_angle);
        // Both images are loaded through BitmapCache by resource id, not through the layout.
        lockBgView.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_img_head_lock_bg));
        lockArrowView.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(),R.drawable.x8_img_head_lock_arrow));

        //底部打开按钮
        flagSmallBottom= panelView.findViewById(R.id.rl_flag_small_bottom);
        // flagSmall is the tap target that toggles the tip. flagSmallBottom is the icon that hides
        // and shows with the side panel.
        flagSmall = panelView.findViewById(R.id.rl_flag_small);
        tipText=panelView.findViewById(R.id.tv_task_tip);
        // There is no null check here, so setListener must be called before onShow.
        listener.onOff();
        followBackView.setOnClickListener(this);
        changeAngleView.setOnClickListener(this);
        nextBlankView.setOnClickListener(this);
        confirmButton=(Button)rootView.findViewById(R.id.btn_ai_follow_confirm_ok);
        confirmButton.setOnClickListener(this);
        flagSmall.setOnClickListener(this);
        angleText=(TextView)rootView.findViewById(R.id.tv_lock_angle);
        // The format string must take one float argument, because String.format throws on a
        // specifier that does not match a float.
        angleFormat = rootView.getContext().getString(R.string.x8_ai_heading_lock_tip3);
        // A fixed 60 is shown until the first updateAngleText call, and the arrow is rotated to
        // the same value so the text and the arrow agree.
        angleText.setText(String.format(angleFormat, 60.0f));
        lockArrowView.setRotation(60.0f);

        // The base onShow runs only after every view and listener is bound.
        super.onShow();
    }
    /**
     * The dialog's left button sends nothing, so the task goes on.
     */
    @Override
    public void onLeftClick() {

    }
    // 确定按钮点击事件
    @Override
    public void onRightClick() {
        // The dialog's right button sends the exit request. The task ends only if the drone
        // reports success.
        checkLockAndConfirm();
    }

    /**
     * 执行侧边面板滑出操作
     */
    public void slideOutPanel() {
        // Hidden even when the panel is already closed, and fullscreen is turned off below in
        // either case.
        nextBlankView.setVisibility(View.GONE);
        if (panelOpen) {
            panelOpen = false;
            // Moves the panel from its resting place by slideDistance. It is set to GONE only when
            // the 300 ms animation ends.
            ObjectAnimator animator = ObjectAnimator.ofFloat(lockLayout, "translationX", 0, slideDistance);
            animator.setDuration(300);
            animator.start();
            // The listener is added after start, which still works because the end is reported on
            // a later frame.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    lockLayout.setVisibility(View.GONE);
                    flagSmallBottom.setVisibility(View.VISIBLE);
                }
            });
        }
        // Runs even when panelOpen was already false.
        mainActivity.setFullscreenState(false);
    }

    /**
     * 取消航向锁定操作
     */
    public void cancelLock() {
        // Public so the connection handler and other callers can cancel. The order matches
        // finishLock.
        DroneHub.getInstance().getAircraft().resetAiState();
        resetPanel();
        if (listener != null) listener.onToggle(false);
    }

    /**
     * 执行侧边面板滑入操作
     */
    public void slideInPanel() {
        //滑入动画
        lockLayout.setVisibility(View.VISIBLE);
        // Both views are made visible before the panelOpen check, so a repeated call keeps them
        // shown without animating again.
        nextBlankView.setVisibility(View.VISIBLE);
        if (!panelOpen) {
            panelOpen = true;
            // Reloaded so a changed configuration is used both here and in the next slide-out.
            slideDistance = MapConfigurator.panelSlideDistance;
            // Starts slideDistance off its place and comes to 0, the reverse of slideOutPanel.
            ObjectAnimator animator = ObjectAnimator.ofFloat(lockLayout, "translationX", slideDistance, 0);
            animator.setDuration(300);
            animator.start();

            // Hidden at once, while slide-out shows it again only after its animation ends.
            flagSmallBottom.setVisibility(View.INVISIBLE);
        }

        // Turned on even when the panel was already open.
        mainActivity.setFullscreenState(true);
    }

    public void setController(CommandSender controller){
        this.controller = controller;
    }
    public void setListener(ToggleCallback2 listener) {this.listener = listener;}
    /**
     * 退出确认后发送指令，成功后结束任务
     */
    public void checkLockAndConfirm(){
        // Only a successful result ends the task. A failed result leaves the panel and the flag as
        // they are, with no message.
        controller.requestExit(new ResultCallback(){
            @Override
            public void onResult(CmdResult result, Object data) {
                //点击后的不同结果处理
                if(result.isSuccess()){
                    onLockConfirmed();
                }
            }
        });
    }
    /**
     * 显示退出确认窗口
     */
    public  void showExitDialog(){
        // Both the title and the message are string resources read from the root view's context.
        String title =rootView.getContext().getString(R.string.x8_ai_fixedwing_exite_title);
        String exitAiValue= rootView.getContext().getString(R.string.x8_ai_heading_lock_tip5);
        exitDialog=new CustomDoubleDialog(rootView.getContext(), title, exitAiValue,this);
        exitDialog.show();
    }

    /**
     * 根据飞行状态更新航向角度显示及图片旋转角度
     */
    public  void updateAngleText(FlightStatus satus) {
        // The same heading value sets both the text and the arrow. View.setRotation takes degrees.
        float angle = satus.getHeading();
        // Must run after onShow, because angleFormat and the views are assigned there.
        angleText.setText(String.format(angleFormat, angle));
        lockArrowView.setRotation(angle);
    }

    /**
     * 指令成功后回调 - 结束任务并通知监听者
     */
    public  void onLockConfirmed( ) {
        finishLock();
    }
    /**
     * 发送确认指令，成功后收起侧边面板
     */
    public void requestSlideOut(){
        // A failed result leaves the side panel open.
        controller.requestConfirm(new ResultCallback(){
            @Override
            public void onResult(CmdResult result, Object data) {
                //点击后的不同结果处理
                if(result.isSuccess()){
                    slideOutPanel();
                }
            }
        });
    }

    /**
     * Left empty because view binding happens in onShow.
     */
    @Override
    public void bindView(View view) {
    }


    @Override
    public void onClick(View view) {
        // Matches by view id. Taps on any other id do nothing.
        if(view.getId() == R.id.img_ai_follow_back){
            showExitDialog();
        }else if(view.getId() == R.id.img_change_angle){
            slideInPanel();
        }else if(view.getId() == R.id.x8_head_lock_next_blank){
            slideOutPanel();
        }else if(view.getId() == R.id.btn_ai_follow_confirm_ok){
            requestSlideOut();
        }else if(view.getId() == R.id.rl_flag_small){
            // Toggles between VISIBLE and GONE. An INVISIBLE tip becomes VISIBLE.
            if(tipText.getVisibility() == View.VISIBLE) {
                tipText.setVisibility(View.GONE);
            }else {
                tipText.setVisibility(View.VISIBLE);
            }
        }
    }
}
