/*
 * Settings panel for obstacle avoidance, with a two-tab action selector, a radar-display switch
 * and an avoidance-sound switch. Tab 0 turns avoidance on in brake mode after a confirmation
 * dialog, and tab 1 turns it off. Both go through request9C, and the reply re-selects the tab. The
 * aircraft's avoidance-state observer, registered while attached, drives the images and the tab.
 * Switch changes are saved to SPStoreManager and announced as KeyValue events on EventBus.
 */
package com.briritor.app.x8d.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.briritor.app.x8d.R;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.SwitchButton;
import com.briritor.widget.X8ToastUtil;

import app.base.KeyValue;
import app.control2.CommandSender;
import app.control2.ExtendedSender;
import app.core.AppContextHolder;
import app.core2.DroneHub;
import app.util2.AppLog;

import app.data.LampRepository;

import org.greenrobot.eventbus.EventBus;

public class AvoidanceObstaclesSettingsView extends FrameLayout{

    /**
     * 关闭
     */
    private final static int AVOIDANCE_CLOSE = 0;

    /**
     * 制动悬停
     */
    private final static int AVOIDANCE_BRAKE = 1;

    /**
     * 绕行
     */
    private final static int AVOIDANCE_BYPASS = 2;

    private final static String CLS_NAME = "AvoidanceObstaclesSettingsView";
    private ImageView returnButton;
    private X8TabHost actionTabHost;
    private SwitchButton radarSwitch;
    private SwitchButton soundSwitch;
    private ImageView avoidStateImage;
    private ImageView avoidPicImage;


    private int avoidState;
    private ReturnListener listener;

    public AvoidanceObstaclesSettingsView(Context context) {
        super(context);
        initViews(context);
    }

    public AvoidanceObstaclesSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * The tab and toast change only on a successful reply, but the closed notification is sent at
     * once, without waiting for that reply.
     */
    private void closeAvoidance() {
        CommandSender.getInstance().request9C(AVOIDANCE_CLOSE, (result, bean) -> {
            AppLog.info(CLS_NAME, "关闭避障返回：" + result);
            if (result.success) {
                actionTabHost.setSelect(1);
                X8ToastUtil.showToast(getContext(),  R.string.x8s21_close_avoidance_tips, Toast.LENGTH_SHORT);
            }
        });
        ExtendedSender.getInstance().notifyAvoidanceClosed(null);
    }

    /**
     * Reached from the dialog's confirm button. In sport mode it first sends requestD0(8, 0) and
     * turns avoidance on only if that succeeds. The enabled notification is sent before either
     * reply arrives.
     */
    private void disableAvoidance() {
        if (DroneHub.getInstance().getAircraft().isSportMode()) {
            CommandSender.getInstance().requestD0(8, 0, ((result, bean) -> {
                AppLog.info(CLS_NAME, "切换到普通档=>" + result.success);
                if (result.success) {
                    enableAvoidance();
                }
            }));
        } else {
            enableAvoidance();
        }
        ExtendedSender.getInstance().notifyAvoidanceEnabled(null);
    }

    private void initViews(Context context) {
        // attachToRoot is true, so the returned view is this layout itself.
        View view = LayoutInflater.from(context).inflate(R.layout.x8d_main_fc_avoidance_setting, this, true);
        returnButton = view.findViewById(R.id.img_return);
        actionTabHost = view.findViewById(R.id.th_avoidance_action);
        radarSwitch = view.findViewById(R.id.swb_show_radar);
        soundSwitch = view.findViewById(R.id.swb_toggle_sound);
        avoidStateImage = view.findViewById(R.id.img_avoid_state);
        avoidPicImage = view.findViewById(R.id.iv_avoid_pic);

        returnButton.setOnClickListener(this::onReturnClick);
        actionTabHost.setOnSelectListener(this::onSelectAvoidanceAction);
        radarSwitch.setOnSwitchListener(this::onRadarSwitchChanged);
        soundSwitch.setOnSwitchListener(this::onSoundSwitchChanged);

        // Both switches default to on when nothing has been stored yet.
        radarSwitch.setSwitchState(SPStoreManager.getInstance().getBoolean("x8d_show_radar", true));
        soundSwitch.setSwitchState(SPStoreManager.getInstance().getBoolean("x8d_avoidance_sound_switch", true));
    }

    private void onReturnClick(View view) {
        if (listener != null) {
            listener.onReturnClicked();
        }
    }

    /**
     * Index 0 is the brake (on) tab and any other index means off. Selecting the current tab again
     * does nothing.
     */
    private void onSelectAvoidanceAction(int index, String text, int lastIndex) {
        if (lastIndex == index) return;
        if (index == 0) {
            // With five columns, the tab is reverted at once, and sport mode blocks the change
            // with a toast. Otherwise the confirmation dialog decides.
            if(AppContextHolder.columnCount == 5){
                actionTabHost.setSelect(lastIndex);
                if(DroneHub.getInstance().getAircraft().isSportMode()){
                    X8ToastUtil.showToast(getContext(),  R.string.x8s21_avoid_not_support_sport, Toast.LENGTH_SHORT);
                    return;
                }
            }
            showBrakeStopDialog(lastIndex);
        } else {
            closeAvoidance();
        }
    }

    /**
     * The callback's flag is treated as the state before the tap, so the new state is !on. The
     * radar is shown only when the new state is on and avoidance is not closed.
     */
    private void onRadarSwitchChanged(View view, boolean on) {
        AppLog.info(CLS_NAME, "ON:" + on);
        radarSwitch.setSwitchState(!on);
        if (avoidState == AVOIDANCE_CLOSE || on) {
            EventBus.getDefault().post(new KeyValue<>("x8d_toggle_show_radar", false));
        } else {
            EventBus.getDefault().post(new KeyValue<>("x8d_toggle_show_radar", true));
        }
        SPStoreManager.getInstance().saveBoolean("x8d_show_radar", !on);
    }

    /**
     * Uses the same inversion as the radar switch: !on is the new state, which is shown, stored
     * and broadcast.
     */
    private void onSoundSwitchChanged(View view, boolean on) {
        soundSwitch.setSwitchState(!on);
        SPStoreManager.getInstance().saveBoolean("x8d_avoidance_sound_switch", !on);
        EventBus.getDefault().post(new KeyValue<>("x8d_toggle_avoidance_sound", !on)); // 切换避障声音
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies the current state before registering, so the panel is correct before the first
        // change arrives.
        applyAvoidanceState(DroneHub.getInstance().getAircraft().getAvoidanceState());
        DroneHub.getInstance().getAircraft().avoidanceStateObservers.register(stateCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters the same instance that was registered, so the aircraft stops calling back
        // into a detached view.
        DroneHub.getInstance().getAircraft().avoidanceStateObservers.unregister(stateCallback);
    }

    /**
     * Held in a field because each evaluation of a method reference can make a new object, and
     * register and unregister must get the same one.
     */
    private final LampRepository.AvoidanceConsumer stateCallback = this::applyAvoidanceState;

    /**
     * Bypass updates the images but leaves the tab as it is. Unknown values change nothing visible
     * but are still stored in avoidState, which the radar switch reads.
     */
    private void applyAvoidanceState(int state) {
        if (state == AVOIDANCE_CLOSE) {
            avoidStateImage.setImageResource(R.drawable.x8s21_ic_avoidance_close);
            avoidPicImage.setImageResource(R.drawable.x8s21_ic_avoidance_close_hint);
            actionTabHost.setSelect(1);
        } else if (state == AVOIDANCE_BRAKE) {
            avoidStateImage.setImageResource(R.drawable.x8s21_ic_avoidance_brake_stop);
            avoidPicImage.setImageResource(R.drawable.x8s21_ic_avoidance_brake_stop_hint);
            actionTabHost.setSelect(0);
        } else if (state == AVOIDANCE_BYPASS) {
            avoidStateImage.setImageResource(R.drawable.x8s21_ic_avoidance_surround);
            avoidPicImage.setImageResource(R.drawable.x8s21_ic_avoidance_surround_hint);
        }
        this.avoidState = state;
    }

    /**
     * The tab has already moved to the new choice here. Declining, cancelling or dismissing puts
     * it back to lastWidget.
     */
    private void showBrakeStopDialog( int lastWidget) {
        Context context = getContext();
        String tip1 = context.getString(R.string.x8s21_avoid_brake_stop);
        String tip2 = context.getString(R.string.x8s21_avoid_brake_stop_tips);
        DoubleButtonDialog dialog = new DoubleButtonDialog(getContext(), tip1, tip2, new DoubleButtonDialog.ButtonClickListener() {
            @Override
            public void onLeftClick() {
                actionTabHost.setSelect(lastWidget);
            }

            @Override
            public void onRightClick() {
                disableAvoidance();
            }
        });
        dialog.setOnCancelListener(dialogInterface -> {
            actionTabHost.setSelect(lastWidget);
        });
        dialog.setOnDismissListener(dialogInterface -> {
            actionTabHost.setSelect(lastWidget);
        });
        dialog.show();
    }

    /**
     * Success selects the brake tab and failure falls back to the off tab, so the selector
     * reflects the command result.
     */
    private void enableAvoidance() {
        CommandSender.getInstance().request9C(AVOIDANCE_BRAKE, (result, bean) -> {
            AppLog.info(CLS_NAME, "打开避障返回：" + result);
            if (result.success) {
                actionTabHost.setSelect(0);
            } else {
                actionTabHost.setSelect(1);
            }
        });
    }

    /**
     * Only the action tabs and the radar switch are affected. The sound switch stays usable.
     */
    public void setEnable(boolean on) {
        actionTabHost.setEnabled(on);
        radarSwitch.setEnabled(on);
    }

    public void setListener(ReturnListener listener) {
        this.listener = listener;
    }

    /**
     * Changes only what the switch shows. Nothing is stored or posted.
     */
    public void setRadarOn(boolean radarOn) {
        radarSwitch.setSwitchState(radarOn);
    }

    public interface ReturnListener {
        void onReturnClicked();
    }
}
