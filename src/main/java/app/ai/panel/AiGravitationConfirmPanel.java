/*
 * Shows the gravitation confirmation view and reports its return and confirm clicks to a
 * MidaRoPanel listener. Views are found and click handling is attached in the constructor;
 * setListener has to follow before a click arrives. Confirm records the checkbox as the
 * gravitation tip setting, inverted, then calls cancelAiConfirm on the listener.
 */
package app.ai.panel;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.briritor.app.x8d.R;

import app.midaro.settings.GalbeVanSettings;
import app.midaro.ui.MidaRoPanel;
import app.geo.BitmapCache;

public class AiGravitationConfirmPanel implements View.OnClickListener {

    private View rootView;
    private View returnImage;

    private CheckBox checkBox;

    private View confirmButton;

    private View touchLayout;

    private ImageView flagImage;
    private MidaRoPanel listener;

    public AiGravitationConfirmPanel(Activity activity, View parent) {
        rootView = activity.getLayoutInflater().inflate(R.layout.x8d_ai_gravitation_comfirm_layout, (ViewGroup) parent, true);
        initViews(rootView);
        bindClicks();
    }

    private void bindClicks() {

        returnImage.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void initViews(View view) {
        returnImage = view.findViewById(R.id.img_ai_fly_gravitation_return);
        confirmButton = view.findViewById(R.id.btn_ai_gravitation_confirm_ok);
        checkBox = (CheckBox) view.findViewById(R.id.cb_ai_gravitation_confirm_ok);
        touchLayout = view.findViewById(R.id.rl_ai_follow_info_confirm);
        // Consuming every touch here keeps taps from reaching views under the panel.
        touchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });
        flagImage = (ImageView) view.findViewById(R.id.img_gravitation_flag);

        // The flag bitmap is fetched through BitmapCache for the gravitation flag drawable.
        flagImage.setImageBitmap(BitmapCache.getCachedBitmap(view.getContext(), R.drawable.x8_img_ai_gravitation_flag));
    }

    public void setConfirmEnabled(boolean get, boolean write) {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Return resets the AI item selection without touching the tip setting.
        if (id == R.id.img_ai_fly_gravitation_return){
            listener.resetAiItems();
        }else if(id == R.id.btn_ai_gravitation_confirm_ok){
            // A checked box disables the gravitation tip; an unchecked one leaves it enabled.
            if (checkBox.isChecked()){
                GalbeVanSettings.getInstance().setGravitationTipEnabled(false);
            }else{
                GalbeVanSettings.getInstance().setGravitationTipEnabled(true);
            }
            // cancelAiConfirm runs for both checkbox states, after the setting is written.
            listener.cancelAiConfirm();

        }

    }

    public void setListener(MidaRoPanel listener) {
        this.listener = listener;
    }
}
