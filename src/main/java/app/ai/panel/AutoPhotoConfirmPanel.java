/*
 * Inflates the two-level auto photo chooser into the container and drives it through stage.
 * Tapping an item sets stage to that item's number. If the settings say that item's confirm page
 * is off, the listener is told at once and stage returns to 0; otherwise showConfirmPage swaps the
 * list for the confirm layout. Confirm stores the checkbox choice for the current item, and return
 * either leaves the panel or goes back to the list. The listener receives item indices as stage -
 * 1, so item 1 is index 0 and item 2 is index 1.
 */
package app.ai.panel;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briritor.app.x8d.R;

import app.midaro.ui.MidaRoPanel;

import app.geo.BitmapCache;

import app.midaro.settings.GalbeVanSettings;

/**
 * Two-level panel. First a list with two items (photo1, photo2), then a confirm page for the
 * chosen item. stage is 0 on the list, and 1 or 2 on an item's confirm page.
 */
public class AutoPhotoConfirmPanel implements View.OnClickListener {
    private View rootView;
    private View returnView;
    private View confirmView;
    private View touchLayout;

    private View photo1View;
    private View photo2View;

    private TextView titleText;
    private TextView confirmTitleText;

    private ImageView flagImage;

    private CheckBox confirmCheckBox;

    private View photo1Label;
    private View photo2Label;

    private ScrollView itemScroll;
    private View itemListView;
    private View confirmLayoutView;

    private int stage;

    private MidaRoPanel listener;

    public AutoPhotoConfirmPanel(Activity activity, View container) {
        rootView = activity.getLayoutInflater().inflate(R.layout.x8d_ai_auto_photo_confirm_layout, (ViewGroup) container, true);

        bindViews(rootView);
        bindClicks();
    }

    public void bindClicks() {
        returnView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        photo1View.setOnClickListener(this);
        photo2View.setOnClickListener(this);
    }

    public void bindViews(View view) {
        returnView = view.findViewById(R.id.img_ai_follow_return);
        confirmView = view.findViewById(R.id.btn_ai_follow_confirm_ok);

        confirmCheckBox = view.findViewById(R.id.cb_ai_follow_confirm_ok);

        touchLayout = view.findViewById(R.id.rl_ai_follow_confirm);
        // Consumes touches on the outer layout so they do not reach views under the panel.
        touchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        itemScroll = view.findViewById(R.id.sv_ai_items);
        itemListView = view.findViewById(R.id.ll_ai_autophoto_item);
        confirmLayoutView = view.findViewById(R.id.rl_ai_autophoto_confirm);
        titleText = view.findViewById(R.id.tv_ai_follow_title);

        confirmTitleText = view.findViewById(R.id.tv_ai_follow_confirm_title1);

        photo1View = view.findViewById(R.id.rl_ai_photo1);
        photo2View = view.findViewById(R.id.rl_ai_photo2);

        photo1Label = view.findViewById(R.id.tv_ai_photo1);
        photo2Label = view.findViewById(R.id.tv_ai_photo2);

        // The panel starts on the list: the list is visible, the confirm layout is gone and the
        // default title is shown.
        itemListView.setVisibility(View.VISIBLE);
        // The list also consumes touches that reach it directly; the item rows still get their own
        // clicks first.
        itemListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        confirmLayoutView.setVisibility(View.GONE);

        titleText.setText(rootView.getContext().getString(R.string.x8_ai_fly_auto_photo));

        flagImage = view.findViewById(R.id.img_auto_photo_flag);
    }

    /**
     * Switches from the list to the confirm layout and fills in its title, tip text and image; the
     * caller sets stage before this runs.
     */
    public void showConfirmPage(String title, String content, int imageResId) {
        itemListView.setVisibility(View.GONE);
        confirmLayoutView.setVisibility(View.VISIBLE);

        titleText.setText(title);
        confirmTitleText.setText(content);

        flagImage.setImageBitmap(BitmapCache.getCachedBitmap(rootView.getContext(), imageResId));
    }

    /**
     * The confirm button is enabled only when both flags are true; either flag being false
     * disables it.
     */
    public void setConfirmEnabled(boolean followEnabled, boolean returnEnabled) {
        if (followEnabled && returnEnabled) {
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
        int id = view.getId();
        if (id == R.id.img_ai_follow_return) {
            // At stage 0 the list is showing, so return leaves the panel through the listener.
            if (stage == 0) {
                listener.resetAiItems();
            } else {
                stage = 0;

                // Going back scrolls the list to the top and restores the list title that
                // showConfirmPage replaced.
                itemScroll.fullScroll(View.FOCUS_UP);
                itemListView.setVisibility(View.VISIBLE);
                confirmLayoutView.setVisibility(View.GONE);

                titleText.setText(rootView.getContext().getString(R.string.x8_ai_fly_auto_photo));
            }
        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            // One checkbox serves both confirm pages, so stage picks which setting it writes:
            // stage 1 writes the horizontal item's flag, stage 2 the vertical item's flag. Checked
            // stores false, meaning that page is skipped next time.
            if (stage == 1) {
                if (confirmCheckBox.isChecked()) {
                    GalbeVanSettings.getInstance().setShowAutoPhotoConfirm(false);
                } else {
                    GalbeVanSettings.getInstance().setShowAutoPhotoConfirm(true);
                }
            } else if (stage == 2) {
                if (confirmCheckBox.isChecked()) {
                    GalbeVanSettings.getInstance().setShowVerticalAutoPhotoConfirm(false);
                } else {
                    GalbeVanSettings.getInstance().setShowVerticalAutoPhotoConfirm(true);
                }
            }

            // stage is not reset here, so it stays at 1 or 2 after confirming.
            listener.onItemIndexTapped(stage - 1);
        } else if (id == R.id.rl_ai_photo1) {
            stage = 1;

            if (!GalbeVanSettings.getInstance().isShowAutoPhotoConfirm()) {
                // stage - 1 is computed before stage is reset, so the listener gets index 0 here
                // and index 1 in the second item's branch.
                listener.onItemIndexTapped(stage - 1);
                stage = 0;
            } else {
                showConfirmPage(rootView.getContext().getString(R.string.x8_ai_auto_photo_title), rootView.getContext().getString(R.string.x8_ai_auto_photo_tip1), R.drawable.x8_img_auto_photo_h_flag);
            }
        } else if (id == R.id.rl_ai_photo2) {
            stage = 2;

            if (!GalbeVanSettings.getInstance().isShowVerticalAutoPhotoConfirm()) {
                listener.onItemIndexTapped(stage - 1);
                stage = 0;
            } else {
                showConfirmPage(rootView.getContext().getString(R.string.x8_ai_auto_photo_vertical_title), rootView.getContext().getString(R.string.x8_ai_auto_photo_vertical_tip1), R.drawable.x8_img_auto_photo_vertical_flag);
            }
        }
    }
}
