/*
 * Builds the confirmation overlay for the surround-to-point mode and hands its two buttons to a
 * MidaRoPanel listener. The constructor inflates the layout, finds the views and wires the clicks.
 * setConfirmEnabled controls whether the confirm button can be pressed. On confirm, the inverted
 * checkbox value is saved to GalbeVanSettings before listener.cancelSurround runs. setListener
 * must be called before the first click, because onClick calls the listener directly.
 */
package app.ai.panel;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.briritor.app.x8d.R;

import app.geo.BitmapCache;
import app.midaro.settings.GalbeVanSettings;
import app.midaro.ui.MidaRoPanel;

public class OverlayConfirmPanel implements View.OnClickListener {
    private View rootView;
    private View backButton;
    private View confirmButton;
    private CheckBox confirmCheckBox;
    private View confirmLayout;
    private ImageView flagImage;
    private MidaRoPanel listener;

    public OverlayConfirmPanel(Activity activity, View parent) {
        // With attachToRoot true, inflate returns the parent, so bindViews looks up the ids across
        // the whole parent tree, not only this layout.
        this.rootView = activity.getLayoutInflater().inflate(R.layout.x8d_ai_surround_to_point_confirm_layout, (ViewGroup) parent, true);
        bindViews(this.rootView);
        bindClickListeners();
    }

    public void bindClickListeners() {
        this.backButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
    }

    public void bindViews(View view) {
        this.backButton = view.findViewById(R.id.img_ai_follow_return);
        this.confirmButton = view.findViewById(R.id.btn_ai_follow_confirm_ok);
        this.confirmCheckBox = (CheckBox) view.findViewById(R.id.cb_ai_follow_confirm_ok);
        this.confirmLayout = view.findViewById(R.id.x8_ai_confirm_layout);
        // Consume touches so they do not reach the views below
        this.confirmLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        this.flagImage = (ImageView) view.findViewById(R.id.img_surround_flag);
        this.flagImage.setImageBitmap(BitmapCache.getCachedBitmap(view.getContext(), R.drawable.x8_img_surround_point_flag));
    }

    /**
     * The button is enabled only when both flags are true; for example, (true, false) leaves it
     * disabled.
     */
    public void setConfirmEnabled(boolean pressSetSafePoint, boolean addRoundPath) {
        if (pressSetSafePoint && addRoundPath) {
            this.confirmButton.setEnabled(true);
        } else {
            this.confirmButton.setEnabled(false);
        }
    }

    public void setListener(MidaRoPanel listener) {
        this.listener = listener;
    }

    /**
     * The checkbox is stored inverted: checked saves false and unchecked saves true. The flag is
     * written before the menu starts the surround, so the next opening sees the new value.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_follow_return) {
            this.listener.resetAiItems();
        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            if (this.confirmCheckBox.isChecked()) {
                GalbeVanSettings.getInstance().setSurroundFlag(false);
            } else {
                GalbeVanSettings.getInstance().setSurroundFlag(true);
            }
            this.listener.cancelSurround();
        }
    }
}
