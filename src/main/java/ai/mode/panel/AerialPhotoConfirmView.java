/*
 * Shows a confirmation panel for the aerial photo mode inside a given parent and reports the
 * user's choice to an AiPanelListener. The constructor inflates the layout and looks up the views
 * before it wires the clicks, so the views exist when listeners are set. Return calls
 * onBackClicked. Confirm first saves whether the tip should be shown again and then calls
 * onConfirm.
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

public class AerialPhotoConfirmView implements View.OnClickListener {
    private View rootView;

    private View returnButton;

    private CheckBox confirmCheckBox;

    private View confirmButton;

    private AiPanelListener listener;

    private View touchLayout;

    private ImageView flagImage;

    public AerialPhotoConfirmView(Activity activity, View parent) {
        // With attachToRoot true, LayoutInflater returns the parent itself, so rootView is the
        // parent and later lookups search all of it.
        rootView = activity.getLayoutInflater().inflate(R.layout.x8s21_ai_aerial_photograph_confirm_layout, (ViewGroup) parent, true);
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
        // Returning true consumes every touch that reaches this layout, so taps on its empty area
        // don't pass to views behind it.
        touchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        flagImage = root.findViewById(R.id.img_aerial_photo_flag);
        flagImage.setImageBitmap(BitmapCache.getBitmap(root.getContext(), R.drawable.x8_img_aerial_photograph));
    }

    /**
     * Must be called before any click, as onClick calls the listener without a null check.
     */
    public void setListener(AiPanelListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_follow_return) {
            listener.onBackClicked();
        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            // A ticked box turns the tip off; an unticked one turns it back on.
            if (confirmCheckBox.isChecked()) {
                SettingsManager.getInstance().setShowTip(false);
            } else {
                SettingsManager.getInstance().setShowTip(true);
            }
            listener.onConfirm();
        }
    }
}
