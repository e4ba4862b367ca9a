/*
 * Shows the fixed-wing confirmation panel inside a given parent and reports the user's choice to
 * an AiPanelListener. Setup inflates the layout, fills in the picture and a tip text, then wires
 * the return and confirm clicks. The listener must be set before any click. Confirm saves whether
 * the tip should appear again and then calls onFixedWingConfirm. updateConfirmEnabled lets the
 * caller enable the button only when two conditions both hold.
 */
package ai.mode.panel;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8p.R;

import ai.mode.listener.AiPanelListener;
import app.format.UnitFormatter;
import app.image.BitmapCache;
import app.settings.SettingsManager;

public class FixedWingConfirmView implements View.OnClickListener {
    private View rootView;

    private View returnButton;

    private CheckBox confirmCheckBox;

    private View confirmButton;

    private AiPanelListener listener;

    private View touchLayout;

    private ImageView flagImage;

    private TextView titleView;

    public FixedWingConfirmView(Activity activity, View parent) {
        rootView = activity.getLayoutInflater().inflate(R.layout.x8s21_ai_fixedwing_confirm_layout, (ViewGroup) parent, true);
        bindViews(rootView);
        bindListeners();
    }

    public void bindListeners() {
        returnButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public void bindViews(View root) {
        returnButton = root.findViewById(R.id.img_ai_follow_return);
        confirmButton = root.findViewById(R.id.btn_ai_follow_confirm_ok);
        confirmCheckBox = root.findViewById(R.id.cb_ai_follow_confirm_ok);

        touchLayout = root.findViewById(R.id.x8_ai_point_to_point_confirm_layout);
        // Consumes every touch on this layout so it doesn't reach views behind the panel.
        touchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        flagImage = root.findViewById(R.id.img_fixedwing);
        flagImage.setImageBitmap(BitmapCache.getBitmap(root.getContext(), R.drawable.x8_img_fixedwing));

        titleView = root.findViewById(R.id.tv_ai_follow_confirm_title1);
        // The speed 3 and the height 5 are formatted by UnitFormatter and placed, in that order,
        // into the tip string's format arguments.
        String tip = String.format(root.getContext().getString(R.string.x8_ai_fixed_wing_tip1),
                UnitFormatter.formatSpeed(3f, 1, false),
                UnitFormatter.formatHeight(5f, 1, false));
        titleView.setText(tip);
    }

    public void updateConfirmEnabled(boolean hSuccess, boolean vSuccess) {
        // Both flags must be true; if either is false, confirm stays disabled.
        boolean enable = hSuccess && vSuccess;
        if (enable) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }

    public void setListener(AiPanelListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_follow_return) {
            listener.onBackClicked();
        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            // A ticked box means don't show the tip again, so false is stored; an unticked box
            // stores true.
            if (confirmCheckBox.isChecked()) {
                SettingsManager.getInstance().setShowFixedWingTip(false);
            } else {
                SettingsManager.getInstance().setShowFixedWingTip(true);
            }
            listener.onFixedWingConfirm();
        }
    }
}
