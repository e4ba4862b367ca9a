/*
 * Shows a takeoff image loaded through BitmapCache and turns the two button taps into listener
 * calls. Return resets the AI items and confirm calls confirmAiExit. bindViews runs before
 * bindClicks because the click targets are the views it finds.
 */
package app.ai.panel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briritor.app.x8d.R;

import app.midaro.ui.MidaRoPanel;

import app.geo.BitmapCache;

/**
 * Confirmation panel shown before takeoff. It inflates into the given container, and both buttons
 * report to the MidaRoPanel given through setListener.
 */
public class TakeoffConfirmPanel implements View.OnClickListener {
    private View rootView;
    private View returnView;
    private View confirmView;

    private ImageView flagImage;

    private MidaRoPanel listener;

    public TakeoffConfirmPanel(Activity activity, View container) {
        rootView = activity.getLayoutInflater().inflate(R.layout.x8d_ai_takeoff_layout, (ViewGroup) container, true);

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

        flagImage = view.findViewById(R.id.img_takeoff_flag);
        flagImage.setImageBitmap(BitmapCache.getCachedBitmap(view.getContext(), R.drawable.x8_img_take_off_flag));
    }

    public void setConfirmEnabled(boolean followEnabled, boolean returnEnabled) {
        // Only returnEnabled decides the confirm button's state; followEnabled is accepted but not
        // read.
        if (returnEnabled) {
            confirmView.setEnabled(true);
        } else {
            confirmView.setEnabled(false);
        }
    }

    public void setListener(MidaRoPanel listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // The listener is used without a check, so setListener must have been called before the
        // first tap.
        int id = view.getId();
        if (id == R.id.img_ai_follow_return) {
            listener.resetAiItems();
        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            listener.confirmAiExit();
        }
    }
}
