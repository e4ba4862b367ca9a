/*
 * Shows a point-to-point confirmation overlay inside the given parent and turns its two buttons
 * into calls on a MidaRoPanel. Return calls resetAiItems. Confirm saves whether the tip is shown,
 * based on the checkbox, then calls cancelPointToPoint. setController must be called before any
 * click, because onClick uses controller without a null check.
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

public class PointToPointConfirmPanel implements View.OnClickListener {
    private View rootView;
    private View returnView;
    private View confirmView;
    private CheckBox confirmCheck;
    private MidaRoPanel controller;
    private View layoutView;
    private ImageView flagImage;


    public PointToPointConfirmPanel(Activity activity, View parentView) {
        // With attachToRoot true, inflate returns the parent itself, so later lookups search the
        // whole parent.
        rootView = activity.getLayoutInflater().inflate(R.layout.x8d_ai_point_to_point_confirm_layout, (ViewGroup) parentView, true);
        bindViews(rootView);
        bindListeners();
    }

    public void bindListeners() {
        returnView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    public void bindViews(View rootView) {
        returnView = rootView.findViewById(R.id.img_ai_follow_return);
        confirmView = rootView.findViewById(R.id.btn_ai_follow_confirm_ok);
        confirmCheck = (CheckBox) rootView.findViewById(R.id.cb_ai_follow_confirm_ok);
        layoutView = rootView.findViewById(R.id.x8_ai_point_to_point_confirm_layout);

        // consume touches so they do not reach the views below
        layoutView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });

        flagImage = (ImageView) rootView.findViewById(R.id.img_device_to_point_flag);
        // The flag bitmap comes from BitmapCache rather than being decoded from the layout.
        flagImage.setImageBitmap(BitmapCache.getCachedBitmap(rootView.getContext(), R.drawable.x8_img_device_to_point_flag));
    }

    /**
     * Confirm is enabled only when both the map and the altitude are valid.
     */
    public void updateConfirmEnabled(boolean isValidMap, boolean isAltitudeValid) {
        if (isValidMap && isAltitudeValid) {
            confirmView.setEnabled(true);
        } else {
            confirmView.setEnabled(false);
        }
    }

    public void setController(MidaRoPanel controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_follow_return) {
            controller.resetAiItems();
        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            // A ticked box turns the tip off for later runs; an unticked one turns it back on.
            if (confirmCheck.isChecked()) {
                GalbeVanSettings.getInstance().setShowTip(false);
            } else {
                GalbeVanSettings.getInstance().setShowTip(true);
            }
            controller.cancelPointToPoint();
        }
    }

}
