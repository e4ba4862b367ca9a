/*
 * Inflates a confirmation panel into a parent view and passes its return and confirm buttons on to
 * an AiPanelListener. Touches on the panel's root layout are consumed, and the confirm button is
 * enabled only when both flags given to setConfirmEnabled are true. On confirm, the checkbox state
 * is written, inverted, to SettingsManager before the listener is told. setListener has to be
 * called before any click arrives.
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

public class AiPointConfirmView implements View.OnClickListener {
    private View rootView;
    private View returnButton, confirmButton;
    private AiPanelListener listener;
    private CheckBox confirmCheck;
    private View layoutRoot;
    private ImageView flagImage;

    public AiPointConfirmView(Activity context, View parent) {
        // With attachToRoot true, inflate returns the parent itself, so findViews searches the
        // whole parent and not only the new layout.
        rootView = context.getLayoutInflater().inflate(R.layout.x8s21_ai_point_to_point_confirm_layout,
                (ViewGroup) parent, true);
        findViews(rootView);
        bindClickListeners();
    }

    public void bindClickListeners() {
        returnButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public void findViews(View view) {
        returnButton = view.findViewById(R.id.img_ai_follow_return);
        confirmButton = view.findViewById(R.id.btn_ai_follow_confirm_ok);
        confirmCheck = (CheckBox) view.findViewById(R.id.cb_ai_follow_confirm_ok);
        layoutRoot = view.findViewById(R.id.x8_ai_point_to_point_confirm_layout);
        // consume touches so they don't reach the views underneath
        layoutRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        flagImage = (ImageView) view.findViewById(R.id.img_device_to_point_flag);
        flagImage.setImageBitmap(BitmapCache.getBitmap(view.getContext(),
                R.drawable.x8_img_device_to_point_flag));
    }

    /**
     * Enabled only for gps true and obstacle true; any other pair of values leaves the button
     * disabled.
     */
    public void setConfirmEnabled(boolean gps, boolean obstacle) {
        if (gps && obstacle)
            confirmButton.setEnabled(true);
        else
            confirmButton.setEnabled(false);

    }

    public void setListener(AiPanelListener listener) {
        this.listener = listener;
    }

    /**
     * Both branches call the listener with no null check, so setListener must already have run.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_follow_return) {
            listener.onBackClicked();
        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            // A checked box stores false and an unchecked box stores true, and this is written
            // before onConfirmClick runs.
            if (confirmCheck.isChecked()) {
                SettingsManager.getInstance().setShowPointConfirm(false);
            } else {
                SettingsManager.getInstance().setShowPointConfirm(true);
            }
            listener.onConfirmClick();
        }
    }
}
