/*
 * Inflates a single-screen confirm panel for the gravitation mode, with a flag image and a "don't
 * show again" check box. Back goes straight to the listener's onBackClicked. Confirm first writes
 * the check box choice into the gravitation tip setting and then calls onGravitationConfirm, so
 * the setting is already stored when the listener runs. setListener must be called before either
 * button is tapped.
 */
package ai.mode.panel;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.briritor.app.x8p.R;

import ai.mode.listener.AiPanelListener;
import app.image.BitmapCache;
import app.settings.SettingsManager;

public class GravitationConfirmPanel implements View.OnClickListener{

    private View returnView;
    private View confirmButton;
    private CheckBox confirmCheckBox;
    private View infoLayout;

    private ImageView flagImage;

    private AiPanelListener listener;
    private View rootView;

    public GravitationConfirmPanel(Activity activity, View parent) {
        // With attach set to true, inflate adds the layout to parent and returns parent, so
        // rootView is the parent view.
        rootView=activity.getLayoutInflater().inflate(R.layout.x8s21_ai_gravitation_comfirm_layout,(ViewGroup)parent,true);
        bindViews(rootView);
        bindClicks();
    }

    private void bindClicks() {
        returnView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Looks up every view and sets the flag bitmap once; the constructor runs it before
     * bindClicks, which needs returnView and confirmButton.
     */
    private void bindViews(View root) {
        returnView=root.findViewById(R.id.img_ai_fly_gravitation_return);
        confirmButton=root.findViewById(R.id.btn_ai_gravitation_confirm_ok);
        confirmCheckBox=(CheckBox) root.findViewById(R.id.cb_ai_gravitation_confirm_ok);
        infoLayout=root.findViewById(R.id.rl_ai_follow_info_confirm);
        // Consume touches so they don't reach the views underneath
        infoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        flagImage=(ImageView) root.findViewById(R.id.img_gravitation_flag);
        // The flag bitmap is fixed for this panel and loaded only here, through BitmapCache.
        flagImage.setImageBitmap(BitmapCache.getBitmap(root.getContext(), R.drawable.x8_img_ai_gravitation_flag));
    }

    public void setListener(AiPanelListener listener) {
        this.listener = listener;
    }

    public void onOptionChanged(boolean level,boolean hight){

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_fly_gravitation_return) {
            // This panel has no inner step, so back always leaves it.
            listener.onBackClicked();
        } else if (id == R.id.btn_ai_gravitation_confirm_ok) {
            // A checked box means the tip is not shown again
            if (confirmCheckBox.isChecked()) {
                SettingsManager.getInstance().setGravitationTipEnabled(false);
            } else {
                SettingsManager.getInstance().setGravitationTipEnabled(true);
            }
            listener.onGravitationConfirm();
        }
    }
}
