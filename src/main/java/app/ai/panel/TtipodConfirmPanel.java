/*
 * Inflates the tripod confirmation page into the container, shows its cached flag image and
 * forwards the two buttons to a MidaRoPanel. Return resets the AI items. Confirm first stores
 * whether this confirmation should show again, then asks the listener for an aerial photo.
 * bindViews must run before bindClicks because the click targets are found there, and setListener
 * must be called before any tap.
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

public class TtipodConfirmPanel implements View.OnClickListener {
    private View rootView;
    private View returnView;
    private View confirmView;
    private View touchLayout;

    private ImageView flagImage;
    private CheckBox confirmCheckBox;

    private MidaRoPanel listener;

    public TtipodConfirmPanel(Activity activity, View container) {
        rootView = activity.getLayoutInflater().inflate(R.layout.x8d_ai_ttipod_confirm_layout, (ViewGroup)container, true);

        bindViews(rootView);
        bindClicks();
    }

    public void bindClicks() {
        returnView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    public void bindViews(View view) {
        returnView = view.findViewById(R.id.img_ai_follow_return);
        confirmView = view.findViewById(R.id.btn_ai_follow_confirm_ok);

        confirmCheckBox = view.findViewById(R.id.cb_ai_follow_confirm_ok);

        touchLayout = view.findViewById(R.id.x8_ai_point_to_point_confirm_layout);
        // Returning true consumes touches on the page's background so they do not reach views
        // beneath it.
        touchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        flagImage = view.findViewById(R.id.img_ttipod_flag);
        flagImage.setImageBitmap(BitmapCache.getCachedBitmap(view.getContext(), R.drawable.x8_img_ttipod_flag));
    }

    public void setListener(MidaRoPanel listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_ai_follow_return) {
            listener.resetAiItems();
        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            // Checked means skip this page next time, so the stored flag is the inverse of the
            // box: checked stores false and unchecked stores true.
            if (confirmCheckBox.isChecked()) {
                GalbeVanSettings.getInstance().setShowTripodConfirm(false);
            } else {
                GalbeVanSettings.getInstance().setShowTripodConfirm(true);
            }

            listener.requestAerialPhoto();
        }
    }
}
