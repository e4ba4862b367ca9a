/*
 * Shows the confirm screen that comes before the listener's resumeAutoPhoto, with a flag image and
 * a checkbox for the SAR tip setting. A full-size layer swallows every touch, so nothing behind
 * the panel reacts and only the return and confirm buttons respond. setListener must be called
 * before either button is tapped, since both call the listener directly.
 */
package app.ai.panel;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.briritor.app.x8d.R;

import app.midaro.ui.MidaRoPanel;

import app.geo.BitmapCache;

import app.midaro.settings.GalbeVanSettings;

public class SarConfirmPanel implements View.OnClickListener {

    private View rootView;
    private View returnView;
    private View confirmView;
    private MidaRoPanel listener;
    private CheckBox confirmCheckBox;
    private View touchBlocker;
    private ImageView flagView;

    public SarConfirmPanel(Activity activity, View parent) {
        rootView = activity.getLayoutInflater().inflate(R.layout.x8d_ai_sar_confirm_layout, (ViewGroup) parent, true);
        bindViews(rootView);
        bindListeners();
    }

    public void bindListeners() {
        returnView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    public void bindViews(View parent) {
        returnView = (View) parent.findViewById(R.id.img_ai_follow_return);
        confirmView = (View) parent.findViewById(R.id.btn_ai_follow_confirm_ok);
        confirmCheckBox = (CheckBox) parent.findViewById(R.id.cb_ai_follow_confirm_ok);
        touchBlocker = (View) parent.findViewById(R.id.x8_ai_confirm_layout);
        // Returning true consumes every touch on this layer, so taps do not reach the views
        // beneath it.
        touchBlocker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        this.flagView = (ImageView) parent.findViewById(R.id.img_sar_flag);
        // The flag bitmap comes from BitmapCache by drawable id.
        this.flagView.setImageBitmap(BitmapCache.getCachedBitmap(parent.getContext(), R.drawable.x8_img_ai_sar_flag));
    }

    public void setListener(MidaRoPanel listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_follow_return) {
            // Return goes back through resetAiItems and leaves the tip setting unchanged.
            listener.resetAiItems();
        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            // The checkbox is written to settings before the listener resumes: checked stores
            // false for the tip flag and unchecked stores true, so every confirm overwrites the
            // earlier choice.
            if (confirmCheckBox.isChecked()) {
                GalbeVanSettings.getInstance().setShowSarTip(false);
            } else {
                GalbeVanSettings.getInstance().setShowSarTip(true);
            }
            listener.resumeAutoPhoto();
        }
    }
}
