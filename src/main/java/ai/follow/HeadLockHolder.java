/*
 * Drives the on-screen panel for a heading-lock flight task: open() inflates and wires the views,
 * heading updates turn the arrow and the angle text, and a slide-in side panel lets the user
 * confirm a new angle. Leaving the task goes through a confirm dialog whose right button sends the
 * exit command. Only a successful reply stops the aircraft, hides the panel and reports
 * onRecording(true) to the listener. Losing the relay while locked takes the same stop-and-hide
 * path but reports onRecording(false). The listener and the command sender are set from outside
 * and must be in place before open() and before any exit or confirm click.
 */
package ai.follow;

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

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.ui.activity.X8sMainActivity;
import com.briritor.app.x8d.widget.DoubleButtonDialog;

import app.ack.FlightStatus;
import app.control2.CommandSender;
import app.core2.DroneHub;
import app.geo.BitmapCache;
import app.mapconfig.MapConfigurator;
import app.ui.panel.OverlayPanel;
import app.ui.panel.RecordCallback;

/**
 * Overlay panel for the heading-lock task. `locked` is true from open() until hide(), and only
 * then do relay changes cancel the task.
 */
public class HeadLockHolder extends OverlayPanel implements View.OnClickListener, DoubleButtonDialog.ButtonClickListener {
    private ImageView followBackImage;//退出任务
    private ImageView lockAngleImage; //角度图片
    private ImageView lockBgImage; //角度背景图片
    private ImageView changeAngleImage; //更改角度
    private View smallFlag; //提示按钮
    private TextView tipText; //任务提示文字
    private X8sMainActivity mainActivity;
    private View smallFlagBottom; //底部的调角度按钮
    protected boolean locked; //是否锁定
    private DoubleButtonDialog confirmDialog;
    /**
     * Starts from the configured slide distance at construction; showNextPanel() refreshes it so
     * hideNextPanel() slides back by the same amount it last slid in.
     */
    protected int translationDistance= MapConfigurator.panelSlideDistance;
    private RecordCallback headLockListener;
    private View headLockNext;
    private Button confirmButton;
    private View nextBlank;
    private TextView lockAngleText;
    private String tipFormat;
    /**
     * True while the side panel is slid in; it guards both slide animations so repeated clicks do
     * not replay them.
     */
    private boolean panelOpen;
    private CommandSender commandSender;


    public HeadLockHolder(X8sMainActivity mainActivity, View view) {
        super(view);
        this.mainActivity = mainActivity;
    }

    /**
     * Shared tail of both exit paths. hide() clears locked first, so a relay drop after this point
     * no longer triggers cancelLock(); the listener is then told through onStart().
     */
    private void resetLock(){
        hide();
        if (headLockListener!=null){
            headLockListener.onStart();
        }
    }

    /**
     * Reached only from a successful exit reply through onExitConfirmed(). The aircraft is stopped
     * before the panel goes away, and onRecording(true) marks a normal end, unlike cancelLock(),
     * which reports false.
     */
    private void completeLock(){
        DroneHub.getInstance().getAircraft().stop();
        resetLock();
        if (headLockListener!=null){
            headLockListener.onRecording(true);
        }
    }

    @Override
    public void initViews() {

    }




    @Override
    public void hide() {
        locked=false;
        super.hide();
    }

    //监听飞机连接状态
    @Override
    public void onRelayChanged(boolean connected) {
        if (locked&&!connected){
            cancelLock();
        }
    }

    @Override
    public void open() {
        locked=true;
        // With attachToRoot set to true, inflate() returns rootView itself, so the contentView and
        // rootView lookups below search the same view tree.
        contentView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8d_ai_head_lock_excute_layout,(ViewGroup) rootView ,true);
        followBackImage = contentView.findViewById(R.id.img_ai_follow_back);
        headLockNext=rootView.findViewById(R.id.v_x8_head_lock_next);
        // Consuming every touch keeps taps on the side panel from falling through to views beneath
        // it.
        headLockNext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        nextBlank=rootView.findViewById(R.id.x8_head_lock_next_blank);
        changeAngleImage=contentView.findViewById(R.id.img_change_angle);
        lockBgImage=rootView.findViewById(R.id.img_lock_bg);
        lockAngleImage=rootView.findViewById(R.id.img_lock_angle);
        lockBgImage.setImageBitmap(BitmapCache.getCachedBitmap( rootView.getContext(), R.drawable.x8_img_head_lock_bg));
        lockAngleImage.setImageBitmap(BitmapCache.getCachedBitmap( rootView.getContext(), R.drawable.x8_img_head_lock_arrow));
        smallFlagBottom=contentView.findViewById(R.id.rl_flag_small_bottom);
        smallFlag=contentView.findViewById(R.id.rl_flag_small);
        tipText=contentView.findViewById(R.id.tv_task_tip);
        // No null check here, so setListener() must be called before open().
        headLockListener.onStop();
        followBackImage.setOnClickListener(this);
        changeAngleImage.setOnClickListener(this);
        nextBlank.setOnClickListener(this);
        confirmButton=rootView.findViewById(R.id.btn_ai_follow_confirm_ok);
        confirmButton.setOnClickListener(this);
        smallFlag.setOnClickListener(this);
        lockAngleText=rootView.findViewById(R.id.tv_lock_angle);
        tipFormat= rootView.getContext().getString(R.string.x8_ai_heading_lock_tip3);
        // The arrow and the text start at 60 degrees until the first onHeadingChanged() replaces
        // them; tipFormat is kept for those later updates.
        lockAngleText.setText(String.format(tipFormat,60f));
        lockAngleImage.setRotation(60);
        super.open();
    }

    @Override
    public void bindView(View rootView) {

    }

    @Override
    public void onLeftClick() {

    }

    @Override
    public void onRightClick() {
        // The right button of the exit confirmation sends the exit command; the panel stays until
        // the reply succeeds.
        sendExitCommand();
    }

    public void hideNextPanel() {
        // nextBlank and the full-screen state are reset on every call, even when the panel is
        // already closed; only the slide-out is skipped then.
        nextBlank.setVisibility(View.GONE);
        if (panelOpen){
            panelOpen=false;
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(headLockNext, "translationX", 0,translationDistance);
            objectAnimator.setDuration(300L);
            objectAnimator.start();
            // The views are hidden only when the 300 ms slide-out ends, so the panel stays visible
            // while it moves off screen; the bottom flag returns at the same moment.
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    headLockNext.setVisibility(View.GONE);
                    smallFlagBottom.setVisibility(View.VISIBLE);
                }
            });
        }
        mainActivity.setFullScreenState(false);
    }

    /**
     * Called when the relay drops while locked. It stops the aircraft and ends the task like
     * completeLock(), but reports onRecording(false).
     */
    public void cancelLock() {
        DroneHub.getInstance().getAircraft().stop();
        resetLock();
        if (headLockListener!=null){
            headLockListener.onRecording(false);
        }
    }

    public void showNextPanel() {
        // Made visible before the slide so the move from translationDistance to 0 can be seen.
        // INVISIBLE on the bottom flag keeps its layout space.
        headLockNext.setVisibility(View.VISIBLE);
        nextBlank.setVisibility(View.VISIBLE);
        if (!panelOpen){
            panelOpen=true;
            translationDistance=MapConfigurator.panelSlideDistance;
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(headLockNext, "translationX", translationDistance,0);
            objectAnimator.setDuration(300L);
            objectAnimator.start();
            smallFlagBottom.setVisibility(View.INVISIBLE);
        }
        mainActivity.setFullScreenState(true);
    }

    public void setCommandSender(CommandSender commandSender) {
        this.commandSender = commandSender;
    }

    public void setListener(RecordCallback headLockListener) {
        this.headLockListener = headLockListener;
    }

    public void sendExitCommand() {
        //停止锁头
        commandSender.exitHeadingLock((result, ack) -> {
            if (result.isSuccess()){
                onExitConfirmed();
            }
        });
    }


    public void showExitDialog() {
           // A new dialog is built on each call with this holder as its button listener, so
           // onRightClick() receives the confirmation.
           confirmDialog = new DoubleButtonDialog(rootView.getContext(), rootView.getContext().getString(R.string.x8_ai_fixedwing_exite_title),
                   rootView.getContext().getString(R.string.x8_ai_heading_lock_tip5), this);
            confirmDialog.show();
    }

    /**
     * Views exist only after open(), so heading updates must not arrive before it.
     */
    public void onHeadingChanged(FlightStatus status) {
        // Raw heading degrees drive both the text and the arrow; for a heading of 90 the arrow is
        // turned 90 degrees from its drawable.
        float heading = status.getHeading()  ;
        lockAngleText.setText(String.format(tipFormat,  heading));
        lockAngleImage.setRotation(heading );
    }

    public void onExitConfirmed() {
        completeLock();
    }

    public void sendHideCommand() {
        // The side panel closes only after the aircraft accepts the confirm command; a failed
        // reply leaves it open.
        commandSender.confirmHeadingLock((result, ack) -> {
            if (result.isSuccess()){
                hideNextPanel();
            }
        });
    }

    @Override
    public void onClick(View v) {
          // Clicks are routed by view id; rl_flag_small toggles the tip text between VISIBLE and
          // GONE.
          int id = v.getId();
          if (id==R.id.img_ai_follow_back){
              showExitDialog();
          }else if (id==R.id.img_change_angle){
              showNextPanel();
          }else if (id==R.id.x8_head_lock_next_blank){
              hideNextPanel();
          }else if (id==R.id.btn_ai_follow_confirm_ok) {
              sendHideCommand();
          }else if (id==R.id.rl_flag_small){
              if (tipText.getVisibility()==View.VISIBLE){
                  tipText.setVisibility(View.GONE);
              }else {
                  tipText.setVisibility(View.VISIBLE);
              }
          }
    }

}
