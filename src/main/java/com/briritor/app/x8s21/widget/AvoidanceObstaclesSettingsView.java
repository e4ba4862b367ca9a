/*
 * Settings panel for obstacle avoidance: it mirrors the flight controller's avoidance mode into
 * two state images and a tab selector, and sends mode changes back through FcController. While
 * attached it observes the shared avoidance-mode observable, so updateState runs on attach and on
 * every later change, keeping currentMode current. Tab 0 goes through a confirmation dialog before
 * requesting action 1; any other tab requests action 0 directly, and the tab only moves after a
 * successful result. The radar switch saves its choice and broadcasts whether the radar overlay
 * should show, which is allowed only when currentMode is not 0.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.briritor.app.x8s21.R;
import com.briritor.kernel.base.EventMessage;
import com.briritor.kernel.connect.callback.CommandResult;
import com.briritor.kernel.connect.callback.ResultCallback;
import com.briritor.kernel.observer.StateObservable;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.kernel.utils.LogUtil;
import com.briritor.widget.SwitchButton;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.controller.FcController;
import com.briritor.x8sdk.manager.CameraStateHolder;

import org.greenrobot.eventbus.EventBus;

public class AvoidanceObstaclesSettingsView extends FrameLayout {
    private ImageView returnButton;
    private X8TabHost tabHost;
    private SwitchButton radarSwitch;
    private BackListener listener;
    private ImageView avoidStateView;
    private ImageView avoidPicView;
    /**
     * Last mode passed to updateState; the radar switch reads it to decide whether showing the
     * radar is allowed.
     */
    private int currentMode;

    public AvoidanceObstaclesSettingsView(Context context ) {
        super(context );

        initViews(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The current mode is applied before subscribing so the images and tab are right even if
        // no change ever arrives.
        updateState(CameraStateHolder.getInstance().getFcState().getAvoidanceMode());
        CameraStateHolder.getInstance().getFcState().avoidanceModeObservable.addObserver(radarCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the subscribe in onAttachedToWindow so a detached view stops receiving mode
        // updates.
        CameraStateHolder.getInstance().getFcState().avoidanceModeObservable.removeObserver(radarCallback);
    }
    //避障模式变化
    private final StateObservable.Observer radarCallback = newState -> updateState(newState);

    /**
     * Only the tab selector and the radar switch are affected; the return button stays clickable.
     */
    public void setEnable(boolean enable) {
        tabHost.setEnabled(enable);
        radarSwitch.setEnabled(enable);
    }

    public interface BackListener {
        void onBack();
    }

    public void setListener(BackListener l) {
        listener = l;
    }

    public void setRadarOn(boolean on) {
        radarSwitch.setSwitchState(on);
    }

    /**
     * Mode 0 shows the closed images and selects tab 1, mode 1 shows brake-stop images and selects
     * tab 0, and mode 2 shows surround images but leaves the tab as it was; any other value
     * changes no views yet is still stored in currentMode.
     */
    private void updateState(int newState){

        if (newState == 0) {
            avoidStateView.setImageResource(R.drawable.x8s21_ic_avoidance_close);
            avoidPicView.setImageResource(R.drawable.x8s21_ic_avoidance_close_hint);
            tabHost.setSelect(1);
        }else if (newState == 1) {
            avoidStateView.setImageResource(R.drawable.x8s21_ic_avoidance_brake_stop);
            avoidPicView.setImageResource(R.drawable.x8s21_ic_avoidance_brake_stop_hint);
            tabHost.setSelect(0);
        }else if(newState == 2){
            avoidStateView.setImageResource(R.drawable.x8s21_ic_avoidance_surround);
            avoidPicView.setImageResource(R.drawable.x8s21_ic_avoidance_surround_hint);
        }
        currentMode = newState;

    }

    private void initViews(Context context ) {
        //inflate布局
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_main_fc_avoidance_setting, this,true);

        returnButton = (ImageView) view.findViewById(R.id.img_return);
        tabHost = (X8TabHost) view.findViewById(R.id.th_avoidance_action);
        radarSwitch = (SwitchButton) view.findViewById(R.id.swb_show_radar);
        avoidStateView = view.findViewById(R.id.img_avoid_state);
        avoidPicView = view.findViewById(R.id.iv_avoid_pic);

        //返回按钮
        returnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {

                    listener.onBack();
                }
            }
        });
        //切换模式
        tabHost.setOnSelectListener(new  X8TabHost.OnSelectListener(){



            @Override
            public void onSelect(int i, String text, int backgroundResId) {

                // Tab 0 is not applied directly: confirmBrakeMode asks first and only then
                // requests action 1.
                if (i == 0) {//申请刹停模式

                    confirmBrakeMode(i);
                } else {//申请关闭模式

                    // Every other tab requests action 0; the selection is applied only when the
                    // command reports success, and the close hint is shown only for tab 1.
                    FcController.getInstance().setAvoidanceAction(0, new ResultCallback() {
                        @Override
                        public void onResult(CommandResult baseResult, Object data) {

                            LogUtil.d("AvoidanceObstaclesSettingsView", "设置避障行为返回："+baseResult );
                            if (baseResult.success) {
                                tabHost.setSelect(i);
                                if (i == 1) {//避障关闭

                                    //避障关闭提示
                                    X8ToastUtil.showToast(getContext(), R.string.x8s21_close_avoidance_tips, Toast.LENGTH_SHORT);
                                }
                            }
                        }
                    });
                }

            }
        });
        //是否显示雷达
        radarSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(View button, boolean isOn) {

                LogUtil.d("AvoidanceObstaclesSettingsView","ON:"+isOn);
                // The incoming state is treated as inverted: the switch is set to !isOn, and that
                // same value is what gets broadcast and saved. For example, isOn false with
                // currentMode 1 shows the switch on, posts true and stores true.
                radarSwitch.setSwitchState(!isOn);

                // With currentMode 0 (avoidance closed) the event always carries false, whatever
                // the switch shows.
                if (currentMode != 0&& !isOn) {//避障开启时才可以显示雷达
                    EventBus.getDefault().post(new EventMessage<>("x8s21_toggle_show_radar", true));
                } else {
                    EventBus.getDefault().post(new EventMessage<>("x8s21_toggle_show_radar", false));
                }
                SPStoreManager.getInstance().saveBoolean("x8s21_show_radar", !isOn);
            }
        });

       // Restores the saved radar choice each time the view is built.
       radarSwitch.setSwitchState( SPStoreManager.getInstance().getBoolean("x8s21_show_radar"));
    }

    /**
     * Used when inflated from XML; builds the same child views as the one-argument constructor.
     */
    public AvoidanceObstaclesSettingsView(Context context, AttributeSet attrs ) {
        super(context, attrs );
        initViews(context);
    }



    /**
     * position is the tab to select once the brake-stop command succeeds; after success a toast
     * asks for the normal gear when the controller reports a non-normal gear.
     */
    private void confirmBrakeMode(int position) {

        Context context = getContext();
        String title = context.getString(R.string.x8s21_avoid_brake_stop);
        String detail = context.getString(R.string.x8s21_avoid_brake_stop_tips);

        new AvoidanceConfirmDialog(getContext(), title, detail, new AvoidanceConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {

                FcController.getInstance().setAvoidanceAction(1, (baseResult, data) -> {

                    LogUtil.d("AvoidanceObstaclesSettingsView", "设置避障行为返回："+String.valueOf(baseResult ));
                    if (baseResult.success) {
                        tabHost.setSelect(position);
                        if(CameraStateHolder.getInstance().getFcState().isNotNormalGear()){
                            X8ToastUtil.showToast(getContext(), R.string.x8s21_switch_to_normal_gear, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }

            // Cancelling selects tab 1, the tab updateState uses for mode 0, so the selector falls
            // back to the closed tab.
            @Override
            public void onCancel() {
                //取消，将模式切回关闭
                tabHost.setSelect(1);
            }
        }).show();
    }
}
