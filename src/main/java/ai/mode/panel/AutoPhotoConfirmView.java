/*
 * Drives a two-screen choice for auto photo: a list with two photo rows, and a confirmation screen
 * with a tip, a picture, a do-not-show-again box and a confirm button. The field step records
 * which screen is shown. Picking a row either shows that row's tip or, if the tip is switched off
 * in SettingsManager, goes straight to the listener. Confirm saves the box state for the current
 * step and calls goToStep(step - 1), so row 1 maps to 0 and row 2 maps to 1. Return leaves the
 * panel only from the list; from a tip it goes back to the list.
 */
package ai.mode.panel;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briritor.app.x8p.R;

import ai.mode.listener.AiPanelListener;
import app.image.BitmapCache;
import app.settings.SettingsManager;

public class AutoPhotoConfirmView implements View.OnClickListener {
    private View rootView;

    private TextView titleView;

    private View returnButton;

    private CheckBox confirmCheckBox;

    private View confirmButton;

    private AiPanelListener listener;

    private View touchLayout;

    private View itemsLayout;

    private View confirmLayout;

    private View photo1Row;

    private View photo2Row;

    private ImageView flagImage;

    private TextView confirmTitleView;

    private ScrollView itemsScrollView;

    /**
     * 0 while the list is shown, 1 or 2 while the tip for the first or second row is shown.
     */
    private int step;

    private View photo1Text;

    private View photo2Text;

    public AutoPhotoConfirmView(Activity activity, View parent) {
        rootView = activity.getLayoutInflater().inflate(R.layout.x8s21_ai_auto_photo_confirm_layout, (ViewGroup) parent, true);
        bindViews(rootView);
        bindListeners();
    }

    public void bindListeners() {
        returnButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        photo1Row.setOnClickListener(this);
        photo2Row.setOnClickListener(this);
    }

    public void bindViews(View root) {
        returnButton = root.findViewById(R.id.img_ai_follow_return);
        confirmButton = root.findViewById(R.id.btn_ai_follow_confirm_ok);
        confirmCheckBox = root.findViewById(R.id.cb_ai_follow_confirm_ok);

        touchLayout = root.findViewById(R.id.rl_ai_follow_confirm);
        // Consumes all touches on the panel so they don't reach views behind it.
        touchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        itemsScrollView = root.findViewById(R.id.sv_ai_items);
        itemsLayout = root.findViewById(R.id.ll_ai_autophoto_item);
        confirmLayout = root.findViewById(R.id.rl_ai_autophoto_confirm);
        titleView = root.findViewById(R.id.tv_ai_follow_title);
        confirmTitleView = root.findViewById(R.id.tv_ai_follow_confirm_title1);


        photo1Row = root.findViewById(R.id.rl_ai_photo1);
        photo2Row = root.findViewById(R.id.rl_ai_photo2);
        photo1Text = root.findViewById(R.id.tv_ai_photo1);
        photo2Text = root.findViewById(R.id.tv_ai_photo2);

        // The list is the starting screen, so it is shown and the confirmation screen is hidden
        // until a row is picked.
        itemsLayout.setVisibility(View.VISIBLE);
        itemsLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        confirmLayout.setVisibility(View.GONE);

        titleView.setText(rootView.getContext().getString(R.string.x8_ai_fly_auto_photo));
        // The picture is set later by showTip, one per row.
        flagImage = root.findViewById(R.id.img_auto_photo_flag);
    }

    public void setListener(AiPanelListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_follow_return) {
            // At step 0 the panel itself is closed. From a tip screen the list is restored,
            // scrolled to the top and retitled, without calling the listener.
            if (step == 0) {
                listener.onBackClicked();
            } else {
                step = 0;
                itemsScrollView.fullScroll(ScrollView.FOCUS_UP);
                itemsLayout.setVisibility(View.VISIBLE);
                confirmLayout.setVisibility(View.GONE);
                titleView.setText(rootView.getContext().getString(R.string.x8_ai_fly_auto_photo));
            }
        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            // Only steps 1 and 2 have a stored tip flag. A ticked box saves false, so the row
            // handlers below skip the tip next time.
            if (step == 1) {
                if (confirmCheckBox.isChecked()) {
                    SettingsManager.getInstance().setShowPhoto1Tip(false);
                } else {
                    SettingsManager.getInstance().setShowPhoto1Tip(true);
                }
            } else if (step == 2) {
                if (confirmCheckBox.isChecked()) {
                    SettingsManager.getInstance().setShowPhoto2Tip(false);
                } else {
                    SettingsManager.getInstance().setShowPhoto2Tip(true);
                }
            }
            listener.goToStep(step - 1);
        } else if (id == R.id.rl_ai_photo1) {
            step = 1;
            // With the tip turned off, the confirmation screen is skipped and the listener is told
            // at once. Step then goes back to 0, as the list is still shown.
            if (!SettingsManager.getInstance().shouldShowPhoto1Tip()) {
                listener.goToStep(step - 1);
                step = 0;
            } else {
                showTip(rootView.getContext().getString(R.string.x8_ai_auto_photo_title),
                        rootView.getContext().getString(R.string.x8_ai_auto_photo_tip1),
                        R.drawable.x8_img_auto_photo_h_flag);
            }
        } else if (id == R.id.rl_ai_photo2) {
            step = 2;
            // Same path as the first row, using the second row's flag, so goToStep gets 1.
            if (!SettingsManager.getInstance().shouldShowPhoto2Tip()) {
                listener.goToStep(step - 1);
                step = 0;
            } else {
                showTip(rootView.getContext().getString(R.string.x8_ai_auto_photo_vertical_title),
                        rootView.getContext().getString(R.string.x8_ai_auto_photo_vertical_tip1),
                        R.drawable.x8_img_auto_photo_vertical_flag);
            }
        }
    }

    /**
     * Swaps the list for the confirmation screen and fills in its title, text and picture. The
     * step is not changed here, so callers set it first.
     */
    public void showTip(String title, String tip, int drawable) {
        itemsLayout.setVisibility(View.GONE);
        confirmLayout.setVisibility(View.VISIBLE);
        titleView.setText(title);
        confirmTitleView.setText(tip);
        flagImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), drawable));
    }

    /**
     * Enables confirm only when both flags are true; for example, (true, false) disables it.
     */
    public void updateConfirmEnabled(boolean hSuccess, boolean vSuccess) {
        boolean enable = hSuccess && vSuccess;
        if (enable) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }
}
