/*
 * Inflates a heading-lock panel with two screens. The first is an intro ("course") screen with a
 * flag image and a "don't show again" box. The second is a set-angle screen whose text and arrow
 * show the aircraft's yaw. Whether the intro appears is decided once at construction from the
 * heading-lock tip setting and kept in lockEnabled; step tracks which screen is up. Confirm on the
 * intro moves to the angle screen, and confirm on the angle screen calls onHeadingLockConfirm.
 * updateAngle refreshes the angle text and arrow from a flight status passed in.
 */
package ai.mode.panel;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8p.R;

import ai.mode.listener.AiPanelListener;
import app.ack.FlightStatus;
import app.core2.DroneHub;
import app.image.BitmapCache;
import app.settings.SettingsManager;

public class HeadingLockConfirmPanel implements View.OnClickListener {

    /**
     * 0 on the first screen shown, which is the intro or the angle screen depending on
     * lockEnabled; 1 after the intro's confirm. Back at step 0 always leaves the panel.
     */
    private int step = 0;
    private Button confirmButton;

    private View touchLayout;

    private CheckBox confirmCheckBox;

    private AiPanelListener listener;

    private ImageView flagImage;
    private View courseLayout;
    private View setAngleLayout;
    private TextView angleText;
    private String angleTipFormat;
    private ImageView backgroundImage;
    private ImageView arrowImage;

    private View returnView;
    /**
     * Copy of the tip setting taken at construction. Confirming with the box checked sets it to
     * false, so a later back from the angle screen leaves the panel instead of returning to the
     * intro.
     */
    private boolean lockEnabled;
    private View rootView;

    public HeadingLockConfirmPanel(Activity context, View parent) {
        this.rootView=context.getLayoutInflater().inflate(R.layout.x8s21_ai_heading_lock_confirm_layout,(ViewGroup)parent,true);
        bindViews(rootView);
        bindClicks();
    }

    public void bindClicks(){
        returnView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public void bindViews(View root){
        returnView=root.findViewById(R.id.img_ai_follow_return);
        confirmButton=(Button) root.findViewById(R.id.btn_ai_follow_confirm_ok);
        touchLayout=root.findViewById(R.id.x8_ai_point_to_point_confirm_layout);
        // Consume touches so they don't reach the views underneath
        touchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Read before the layouts are set up, because it chooses which screen bindViews shows
        // first.
        lockEnabled= SettingsManager.getInstance().isHeadingLockTipEnabled();
        courseLayout=root.findViewById(R.id.rl_head_lock_course);
        setAngleLayout=root.findViewById(R.id.rl_head_lock_setangle);

        angleText=(TextView) root.findViewById(R.id.tv_lock_angle);
        // This format string is filled with the yaw float in the constructor and in updateAngle.
        angleTipFormat=root.getContext().getString(R.string.x8_ai_heading_lock_tip3);

        flagImage=(ImageView) root.findViewById(R.id.img_heading_lock_flag);

        backgroundImage=(ImageView)root.findViewById(R.id.img_lock_bg);
        arrowImage=(ImageView) root.findViewById(R.id.img_lock_angle);
        backgroundImage.setImageBitmap(BitmapCache.getBitmap(root.getContext(),R.drawable.x8_img_head_lock_bg));
        arrowImage.setImageBitmap(BitmapCache.getBitmap(root.getContext(),R.drawable.x8_img_head_lock_arrow));
        // confirmCheckBox is looked up only in this branch. The only code that reads it runs while
        // lockEnabled is true, which means this branch ran.
        if(lockEnabled){
            courseLayout.setVisibility(View.VISIBLE);
            setAngleLayout.setVisibility(View.GONE);
            confirmButton.setText(root.getContext().getString(R.string.x8_ai_fly_follow_ok));
            confirmCheckBox=(CheckBox) root.findViewById(R.id.cb_ai_follow_confirm_ok);
            flagImage.setImageBitmap(
                    BitmapCache.getBitmap(root.getContext(),R.drawable.x8_img_heading_lock_flag));

        }else{
            courseLayout.setVisibility(View.GONE);
            setAngleLayout.setVisibility(View.VISIBLE);
            confirmButton.setText(root.getContext().getString(R.string.x8_ai_fly_follow_go));
            // The yaw is read once here; after this, only updateAngle changes the shown angle.
            float angle=DroneHub.getInstance().getAircraft().getFlightStatus().getYawAngle();
            angleText.setText(String.format(angleTipFormat,angle));
            // View.setRotation takes degrees, so the yaw value turns the arrow directly.
            arrowImage.setRotation(angle);
        }
    }

    public void setListener(AiPanelListener listener){
        this.listener=listener;
    }

    public void updateAngle(FlightStatus flightStatus){
        float angle=flightStatus.getYawAngle();
        angleText.setText(String.format(angleTipFormat,angle));
        arrowImage.setRotation(angle);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_follow_return) {
            if(step==0){
                listener.onBackClicked();
            }else if(step==1){
                // From the angle screen, back returns to the intro only if the intro is still
                // enabled; after a checked confirm it leaves the panel.
                if(lockEnabled){
                    courseLayout.setVisibility(View.VISIBLE);
                    setAngleLayout.setVisibility(View.GONE);
                    confirmButton.setText(rootView.getContext().getString(R.string.x8_ai_fly_follow_ok));
                    step=0;
                }else{
                    listener.onBackClicked();
                }
            }
        } else if (id == R.id.btn_ai_follow_confirm_ok) {//确认
            // With the intro enabled, the first confirm only moves to the angle screen, and the
            // second one reports the confirm.
            if(lockEnabled){
                if(step==0){
                    // A checked box means the tip is not shown again
                    if (confirmCheckBox.isChecked()) {
                        SettingsManager.getInstance().setHeadingLockTipEnabled(false);
                        // Also changes later back behaviour, since back at step 1 tests this
                        // field.
                        lockEnabled=false;
                    } else {
                        SettingsManager.getInstance().setHeadingLockTipEnabled(true);
                    }
                    courseLayout.setVisibility(View.GONE);
                    setAngleLayout.setVisibility(View.VISIBLE);
                    confirmButton.setText(rootView.getContext().getString(R.string.x8_ai_fly_follow_go));
                    step=1;

                }else{
                    listener.onHeadingLockConfirm();
                }
            }else{
                // With the intro disabled, the panel opened on the angle screen, so a single
                // confirm reports at once.
                listener.onHeadingLockConfirm();
            }
        }
    }
}
