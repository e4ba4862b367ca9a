/*
 * Shows the heading-lock confirmation as a two-step flow tracked in step: an introduction view
 * with a do-not-show-again checkbox, then an angle view that shows the aircraft yaw as text and a
 * rotated arrow. The stored tip setting, read once in initViews, decides whether the flow opens on
 * the introduction or goes straight to the angle view. Clicks go to a MidaRoPanel listener: return
 * resets the AI items or steps back, and confirm on the angle view starts the route flow.
 * updateAngle keeps the angle view current from flight status.
 */
package app.ai.panel;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8d.R;

import app.ack.FlightStatus;
import app.midaro.settings.GalbeVanSettings;
import app.midaro.ui.MidaRoPanel;
import app.core2.DroneHub;
import app.geo.BitmapCache;

public class AiHeadingLockConfirmPanel implements View.OnClickListener {


    private TextView angleText;
    private View returnButton;

    private Button confirmButton;

    private CheckBox checkBox;

    private String tipFormat;
    private ImageView headingFlag;

    private View courseLayout;
    private View setAngleLayout;
    private boolean tipEnabled;
    /**
     * 0 for the first view shown, 1 after confirm has moved from the introduction to the angle
     * view; when the flow opens on the angle view, step stays 0.
     */
    private int step = 0;
    private ImageView lockBackground;
    private ImageView angleArrow;

    private View touchLayout;
    private MidaRoPanel listener;
    private View rootView;

    public AiHeadingLockConfirmPanel(Activity activity, View parent){
        rootView = activity.getLayoutInflater().inflate(R.layout.x8d_ai_heading_lock_confirm_layout, (ViewGroup) parent, true);
        initViews(rootView);
        bindClicks();
    }

    public void bindClicks() {
        returnButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public void initViews(View view) {
        returnButton = view.findViewById(R.id.img_ai_follow_return);
        confirmButton = (Button) view.findViewById(R.id.btn_ai_follow_confirm_ok);
        touchLayout = view.findViewById(R.id.x8_ai_point_to_point_confirm_layout);
        // Consuming all touches stops taps from reaching views behind the panel.
        touchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The tip-enabled setting picks the opening view and the
        // return and confirm behaviour.
        tipEnabled = GalbeVanSettings.getInstance().isHeadingLockTipEnabled();
        //航向锁定容器
        courseLayout = view.findViewById(R.id.rl_head_lock_course);
        //锁定设置角度容器
        setAngleLayout = view.findViewById(R.id.rl_head_lock_setangle);
        angleText = (TextView) view.findViewById(R.id.tv_lock_angle);
        // Format string for the angle label; the yaw float fills it in both initViews and
        // updateAngle.
        tipFormat = view.getContext().getString(R.string.x8_ai_heading_lock_tip3);
        headingFlag = (ImageView) view.findViewById(R.id.img_heading_lock_flag);

        //角度容器背景
        lockBackground = (ImageView) view.findViewById(R.id.img_lock_bg);
        //角度图标
        angleArrow = (ImageView) view.findViewById(R.id.img_lock_angle);
        lockBackground.setImageBitmap(BitmapCache.getCachedBitmap(view.getContext(), R.drawable.x8_img_head_lock_bg));
        angleArrow.setImageBitmap(BitmapCache.getCachedBitmap(view.getContext(), R.drawable.x8_img_head_lock_arrow));


        // 航向锁定
        if (tipEnabled) {
            courseLayout.setVisibility(View.VISIBLE);
            setAngleLayout.setVisibility(View.GONE);
            confirmButton.setText(view.getContext().getString(R.string.x8_ai_fly_follow_ok));
            // checkBox is assigned only here. It is read only on the tipEnabled step-0 path,
            // which requires this branch.
            checkBox = (CheckBox) view.findViewById(R.id.cb_ai_follow_confirm_ok);
            headingFlag.setImageBitmap(BitmapCache.getCachedBitmap(view.getContext(), R.drawable.x8_img_heading_lock_flag));

        } else {
            courseLayout.setVisibility(View.GONE);
            setAngleLayout.setVisibility(View.VISIBLE);
            confirmButton.setText(view.getContext().getString(R.string.x8_ai_fly_follow_go));
            // The angle view opens with the yaw read once here and updateAngle refreshes it
            // afterwards; on the tip path the label is set only by updateAngle.
            float attitudeAngle = DroneHub.getInstance().getAircraft().getFlightStatus().getYawAngle();
            angleText.setText(String.format(tipFormat, attitudeAngle));
            //航向角旋转
            angleArrow.setRotation(attitudeAngle);

        }
    }

    public void setListener(MidaRoPanel listener) {
        this.listener = listener;
    }

    /**
     * Fills tipFormat with the status yaw and rotates the arrow by that many degrees, e.g. yaw 90
     * turns it a quarter turn clockwise.
     */
    public  void updateAngle(FlightStatus status) {
        float attitudeAngle = status.getYawAngle();
        angleText.setText(String.format(tipFormat, attitudeAngle));
        //航向角旋转
        angleArrow.setRotation(attitudeAngle);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id ==R.id.img_ai_follow_return){
            // Return at step 0 leaves the flow whichever view is showing.
            if (step == 0) {
                listener.resetAiItems();
            } else if (step == 1) {
                // At step 1 with the tip still on, return restores the introduction view and its
                // OK label.
                if (tipEnabled) {

                    courseLayout.setVisibility(View.VISIBLE);
                    setAngleLayout.setVisibility(View.GONE);
                    confirmButton.setText(rootView.getContext().getString(R.string.x8_ai_fly_follow_ok));
                    step = 0;
                } else {
                    // Reached when the box was checked at step 0, which cleared tipEnabled.
                    listener.resetAiItems();
                }

            }
        }else if (id ==R.id.btn_ai_follow_confirm_ok){
            // With the tip on, the first confirm only advances to the angle view; the second
            // starts the route flow.
            if (tipEnabled) {
                if (step == 0) {

                    // Checking the box disables the tip and clears tipEnabled, so a later
                    // return from step 1 exits rather than reshowing step 0.
                    boolean checked = checkBox.isChecked();
                    if (checked) {
                        GalbeVanSettings.getInstance().setHeadingLockTipEnabled(false);
                        tipEnabled = false;
                    } else {
                        // Unchecked stores true again, keeping the tip for the next opening.
                        GalbeVanSettings.getInstance().setHeadingLockTipEnabled(true);
                    }
                    courseLayout.setVisibility(View.GONE);
                    setAngleLayout.setVisibility(View.VISIBLE);
                    confirmButton.setText(rootView.getContext().getString(R.string.x8_ai_fly_follow_go));
                    step = 1;

                } else {
                    listener.startRouteFlow();
                }
            } else {
                // Without the tip the angle view is already showing, so one confirm starts the
                // route flow.
                listener.startRouteFlow();
            }
        }
    }
}
