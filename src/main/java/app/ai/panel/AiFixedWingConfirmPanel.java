/*
 * Shows the fixed-wing confirmation view inside a parent, with a return control, a confirm button
 * and a do-not-show-again checkbox, and reports the user's choice to a MidaRoPanel listener. The
 * constructor inflates the layout, finds the views, then attaches this object as the click
 * handler, so setListener must be called before any click is handled. Confirm stores the checkbox
 * choice as the fixed-wing tip setting before handing control to the listener.
 */
package app.ai.panel;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8d.R;

import app.midaro.settings.GalbeVanSettings;
import app.midaro.ui.MidaRoPanel;
import app.format.UnitFormatter;
import app.geo.BitmapCache;

/**
 * 固定翼确定界面
 */

public class AiFixedWingConfirmPanel implements View.OnClickListener {

    private TextView title;

    private ImageView fixedWingImage;

    private View returnImage;

    private View determineButton;
    private View rootView;

    private View PointToPointConfirmLayout;

    private CheckBox cbConfirm;

    private MidaRoPanel listener;

    public AiFixedWingConfirmPanel(Activity activity, View parent) {
        // With attachToRoot true the inflater returns parent itself, so rootView is the parent and
        // the lookups in initViews search its whole subtree.
        rootView = activity.getLayoutInflater().inflate(R.layout.x8d_ai_fixedwing_confirm_layout, (ViewGroup) parent, true);
        initViews(rootView);
        bindClicks();
    }

    public void bindClicks() {
        returnImage.setOnClickListener(this);
        determineButton.setOnClickListener(this);
    }

    public void initViews(View view) {
        returnImage = view.findViewById(R.id.img_ai_follow_return);
        determineButton = view.findViewById(R.id.btn_ai_follow_confirm_ok);
        cbConfirm = (CheckBox) view.findViewById(R.id.cb_ai_follow_confirm_ok);
        PointToPointConfirmLayout = view.findViewById(R.id.x8_ai_point_to_point_confirm_layout);
        // Returning true consumes every touch on this layout, so taps do not fall through to views
        // behind the panel.
        PointToPointConfirmLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        fixedWingImage = (ImageView) view.findViewById(R.id.img_fixedwing);
        fixedWingImage.setImageBitmap(BitmapCache.getCachedBitmap(view.getContext(), R.drawable.x8_img_fixedwing));

        title = (TextView) view.findViewById(R.id.tv_ai_follow_confirm_title1);
        // The tip string's two format placeholders are filled with a speed of 3.0 and a height of
        // 5.0, each formatted by UnitFormatter.
        String tip = String.format(view.getContext().getString(R.string.x8_ai_fixed_wing_tip1),
                UnitFormatter.formatSpeed(3.0F, 1, false),
                UnitFormatter.formatHeight(5.0F, 1, false));
        title.setText(tip);
    }


    /**
     * The confirm button is enabled only when both flags are true.
     */
    public void setConfirmEnabled(boolean get, boolean write) {
        if (get && write) {
            determineButton.setEnabled(true);
        } else {
            determineButton.setEnabled(false);
        }
    }
    public void setListener(MidaRoPanel listener) {
        this.listener = listener;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id ==R.id.img_ai_follow_return){
            listener.resetAiItems();
        }else if (id ==R.id.btn_ai_follow_confirm_ok){
            boolean checked = cbConfirm.isChecked();
            // A checked box turns the fixed-wing tip off; an unchecked one keeps it on.
            if (checked){
                GalbeVanSettings.getInstance().setFixedWingTipEnabled(false);
            }else{
                GalbeVanSettings.getInstance().setFixedWingTipEnabled(true);
            }
            listener.fallbackToLanding();
        }

    }
}
