/*
 * Shows the AI flight route picker: a list of four route modes, and a confirmation panel that
 * takes the list's place when a mode's tip is switched on. The field currentMode records what is
 * on screen (0 for the list, 1 straight line, 2 fly point, 3 line history, 4 curve). onClick, the
 * return button and updateButtonsEnabled all read it. A chosen mode reaches the MidaRoPanel
 * listener as confirmIndex, or for line history starts X8TorraTixActivity for a result. This
 * happens at once when the mode's tip flag in GalbeVanSettings is off, otherwise after the confirm
 * button. The constructor inflates the layout, looks up the views and then binds clicks, and each
 * step needs the one before it.
 */
package app.ai.panel;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.midaro.ui.MidaRoPanel;
import app.format.UnitFormatter;
import app.ui.panel.SettingsPanel;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.ui.activity.X8TorraTixActivity;

import app.midaro.settings.GalbeVanSettings;

/**
 * 航线 - 主 view
 */

public class GalbeVanConfirmView extends SettingsPanel implements View.OnClickListener {

    /**
     * Root of the inflated layout; every getString call here takes its Context from it, so it must
     * be assigned before findViews runs.
     */
    private View layoutView;
    private Activity activity;

    private View imgFollowReturn;
    private TextView tvFollowTitle;

    private View rlFollowConfirm;
    private View rlConfirm;
    private View btnConfirmOk;
    private CheckBox cbConfirmOk;
    private TextView tvConfirmTitle1, tvConfirmText1, tvConfirmText2, tvConfirmText3, tvConfirmText4,tvConfirmText5;

    private TextView tvStraightLinePoint, tvCurveSettingPoint, tvFlyPoint,tvLineHistory;
    private ImageView imgStraightLinePoint, imgCurveSettingPoint, imgFlyPoint, imgLineHistory, imgLineFlag;
    private View llLineItem;
    private ScrollView svItems;

    /**
     * Dereferenced without a null check in onClick, so setListener must be called before the user
     * taps return in list mode or picks a mode that confirms directly.
     */
    private MidaRoPanel listener;

    public void findViews(View view) {
        imgFollowReturn = view.findViewById(R.id.img_ai_follow_return);
        btnConfirmOk = view.findViewById(R.id.btn_ai_follow_confirm_ok);
        cbConfirmOk = (CheckBox) view.findViewById(R.id.cb_ai_follow_confirm_ok);
        rlFollowConfirm = view.findViewById(R.id.rl_ai_follow_confirm);
        // Returning true consumes every touch on the confirm area, so taps do not fall through to
        // views underneath it.
        rlFollowConfirm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rlConfirm = view.findViewById(R.id.rl_ai_confirm);
        tvFollowTitle = (TextView) view.findViewById(R.id.tv_ai_follow_title);
        tvConfirmTitle1 = (TextView) view.findViewById(R.id.tv_ai_follow_confirm_title1);
        imgStraightLinePoint = (ImageView) view.findViewById(R.id.img_ai_straight_line_setting_point);
        imgCurveSettingPoint = (ImageView) view.findViewById(R.id.img_ai_curve_setting_point);
        imgFlyPoint = (ImageView) view.findViewById(R.id.img_ai_fly_point);
        imgLineHistory = (ImageView) view.findViewById(R.id.img_ai_line_history);
        llLineItem = view.findViewById(R.id.ll_ai_line_item);
        svItems = (ScrollView) view.findViewById(R.id.sv_ai_items);
        imgLineFlag = (ImageView) view.findViewById(R.id.img_ai_line_flag);
        tvStraightLinePoint = (TextView) view.findViewById(R.id.tv_ai_straight_line_setting_point);
        tvCurveSettingPoint = (TextView) view.findViewById(R.id.tv_ai_curve_setting_point);
        tvFlyPoint = (TextView) view.findViewById(R.id.tv_ai_fly_point);
        tvLineHistory = (TextView) view.findViewById(R.id.tv_ai_line_history);

        llLineItem.setVisibility(View.VISIBLE);
        // Same touch consumption for the mode list, keeping gestures inside the panel.
        llLineItem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rlConfirm.setVisibility(View.GONE);
        tvFollowTitle.setText(layoutView.getContext().getString(R.string.x8_ai_fly_route));

        // With the GPS flag set, enabling is left to updateButtonsEnabled, which here receives the
        // compass and connection flags as its isConnected and hasLanded arguments. Without GPS
        // only the curve and fly point entries are disabled; the straight line and history entries
        // keep their layout state.
        if (isGpsEnabled) {
            updateButtonsEnabled(isCompassEnabled, isDeviceConnected);
        } else {
            imgCurveSettingPoint.setEnabled(false);
            imgFlyPoint.setEnabled(false);
            tvCurveSettingPoint.setEnabled(false);
            tvFlyPoint.setEnabled(false);
        }

        tvConfirmText1 = (TextView) view.findViewById(R.id.tv_ai_follow_confirm_title1);
        tvConfirmText2 = (TextView) view.findViewById(R.id.tv_ai_follow_confirm_title2);
        tvConfirmText3 = (TextView) view.findViewById(R.id.tv_ai_follow_confirm_title3);
        tvConfirmText4 = (TextView) view.findViewById(R.id.tv_ai_follow_confirm_title4);
        tvConfirmText5 = (TextView) view.findViewById(R.id.tv_ai_follow_confirm_title5);
    }

    /**
     * Swaps the mode list for the confirm panel and fills its title, image and up to five tip
     * lines. Only title4 and title5 hide their line when null; title1 to title3 are set as given.
     */
    public void showConfirmPanel(String title, String title1, String title2, String title3, String title4,String title5, int resourceId) {
        llLineItem.setVisibility(View.GONE);
        rlConfirm.setVisibility(View.VISIBLE);

        tvFollowTitle.setText(title);
        imgLineFlag.setImageResource(resourceId);
        tvConfirmText1.setText(title1);
        tvConfirmText2.setText(title2);
        tvConfirmText3.setText(title3);
        if (title4 == null) {
            tvConfirmText4.setVisibility(View.GONE);
        } else {
            tvConfirmText4.setVisibility(View.VISIBLE);
            tvConfirmText4.setText(title4);
        }
        if (title5 == null) {
            tvConfirmText5.setVisibility(View.GONE);
        } else {
            tvConfirmText5.setVisibility(View.VISIBLE);
            tvConfirmText5.setText(title5);
        }
    }

    public void bindClickListeners() {
        imgFollowReturn.setOnClickListener(this);
        btnConfirmOk.setOnClickListener(this);
        imgStraightLinePoint.setOnClickListener(this);
        imgCurveSettingPoint.setOnClickListener(this);
        imgFlyPoint.setOnClickListener(this);
        imgLineHistory.setOnClickListener(this);
    }

    public GalbeVanConfirmView(Activity activity, View view) {
        super(activity, view);
        this.activity = activity;
        // Passing true attaches the inflated layout to the given container, and the returned root
        // is kept as layoutView.
        layoutView = activity.getLayoutInflater().inflate(R.layout.x8d_ai_lines_confirm_layout, (ViewGroup) view, true);
        findViews(layoutView);
        bindClickListeners();
    }


    /**
     * Sets which mode entries can be tapped and whether the confirm button is active. The straight
     * line and curve entries are always enabled here, and the fly point and history entries follow
     * isConnected.
     */
    public void updateButtonsEnabled(boolean isConnected, boolean hasLanded) {
        imgStraightLinePoint.setEnabled(true);
        imgCurveSettingPoint.setEnabled(true);
        imgFlyPoint.setEnabled(isConnected);
        tvStraightLinePoint.setEnabled(true);
        tvCurveSettingPoint.setEnabled(true);
        tvLineHistory.setEnabled(isConnected);
        tvFlyPoint.setEnabled(isConnected);

        // Straight line (1) and curve (4) need only hasLanded; every other mode needs both flags.
        // For example, isConnected false and hasLanded true enables the button in mode 1 but
        // disables it in mode 2. At construction currentMode is still 0, so the two-flag branch
        // applies.
        boolean joystiskVisible = currentMode == 4 | currentMode == 1;
        if (joystiskVisible) {
            if (hasLanded) {
                btnConfirmOk.setEnabled(true);
            } else {
                btnConfirmOk.setEnabled(false);
            }
        } else {
            if (isConnected && hasLanded) {
                btnConfirmOk.setEnabled(true);
            } else {
                btnConfirmOk.setEnabled(false);
            }
        }
    }

    public void setListener(MidaRoPanel listener) {
        this.listener = listener;
    }

    /**
     * 0 while the list shows; set to 1 to 4 when an entry is tapped and reset to 0 by the return
     * button.
     */
    private int currentMode;

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.img_ai_follow_return) {
            // In list mode the return button leaves the panel through the listener; in any confirm
            // mode it only restores the list view and the route title.
            if (currentMode == 0) {
                listener.resetAiItems();
            } else {
                currentMode = 0;
                // Scrolling to the top makes the list reopen at its first entry instead of where
                // it was left.
                svItems.fullScroll(ScrollView.FOCUS_UP);
                llLineItem.setVisibility(View.VISIBLE);
                rlConfirm.setVisibility(View.GONE);
                tvFollowTitle.setText(layoutView.getContext().getString(R.string.x8_ai_fly_route));
            }

        } else if (i == R.id.btn_ai_follow_confirm_ok) {

            if (currentMode == 1) {
                // A checked box means "don't show again", so the stored tip flag is the inverse of
                // the checkbox.
                if (cbConfirmOk.isChecked()) {
                    GalbeVanSettings.getInstance().setShowStraightLineTip(false);
                } else {
                    GalbeVanSettings.getInstance().setShowStraightLineTip(true);
                }
                // The straight line mode confirms index 0 when GPS is on and index 4 when it is
                // off, so the listener receives a separate index for the no-GPS case.
                if (isGpsEnabled) {
                    listener.confirmIndex(currentMode - 1);
                } else {
                    listener.confirmIndex(4);
                }
            } else if (currentMode == 2) {
                if (cbConfirmOk.isChecked()) {
                    GalbeVanSettings.getInstance().setShowFlyPointTip(false);
                } else {
                    GalbeVanSettings.getInstance().setShowFlyPointTip(true);
                }
                // The confirm index is currentMode minus one: fly point (2) maps to 1 and curve
                // (4) maps to 3.
                listener.confirmIndex(currentMode - 1);
            } else if (currentMode == 3) {
                if (cbConfirmOk.isChecked()) {
                    GalbeVanSettings.getInstance().setShowLineHistoryTip(false);
                } else {
                    GalbeVanSettings.getInstance().setShowLineHistoryTip(true);
                }
                // History opens an activity rather than calling the listener; its result arrives
                // under request code 1000001 in the activity's onActivityResult.
                Intent intent = new Intent(activity, X8TorraTixActivity.class);
                activity.startActivityForResult(intent, 1000001);
            } else if (currentMode == 4) {
                if (cbConfirmOk.isChecked()) {
                    GalbeVanSettings.getInstance().setShowCurveLineTip(false);
                } else {
                    GalbeVanSettings.getInstance().setShowCurveLineTip(true);
                }
                listener.confirmIndex(currentMode - 1);
            }
        } else if (i == R.id.img_ai_straight_line_setting_point) {
            currentMode = 1;
            // When the tip is turned off the mode is confirmed at once and no panel is shown, but
            // currentMode stays 1, so a later return click restores the list instead of calling
            // resetAiItems.
            if (!GalbeVanSettings.getInstance().isShowStraightLineTip()) {
                if (isGpsEnabled) {
                    listener.confirmIndex(currentMode - 1);
                } else {
                    listener.confirmIndex(4);
                }
            } else {
                // The first tip line is a format string filled with a height from UnitFormatter,
                // so its unit follows that formatter's settings.
                showConfirmPanel(
                        layoutView.getContext().getString(R.string.x8_ai_fly_lines_setting_point_model),
                        String.format(layoutView.getContext().getString(R.string.x8_ai_fly_lines_tip11), UnitFormatter.formatHeight(1000.0F, 0, true)),
                        layoutView.getContext().getString(R.string.x8_ai_fly_lines_tip12),
                        layoutView.getContext().getString(R.string.x8_ai_fly_lines_tip13),
                        layoutView.getContext().getString(R.string.x8_ai_fly_lines_tip14),
                        layoutView.getContext().getString(R.string.x8_ai_fly_follow_normal_tip5),
                        R.drawable.x8_img_ai_line_map
                );
            }
            // Enables the confirm button whether or not the panel was shown, overriding
            // updateButtonsEnabled for this mode. The fly point and history branches leave the
            // button as it was.
            btnConfirmOk.setEnabled(true);
        } else if (i == R.id.img_ai_fly_point) {
            currentMode = 2;
            if (!GalbeVanSettings.getInstance().isShowFlyPointTip()) {
                listener.confirmIndex(currentMode - 1);
            } else {
                showConfirmPanel(
                        layoutView.getContext().getString(R.string.x8_ai_fly_lines_vedio_model),
                        layoutView.getContext().getString(R.string.x8_ai_fly_lines_tip21),
                        layoutView.getContext().getString(R.string.x8_ai_fly_lines_tip12),
                        layoutView.getContext().getString(R.string.x8_ai_fly_lines_tip13),
                        layoutView.getContext().getString(R.string.x8_ai_fly_lines_tip14),
                        layoutView.getContext().getString(R.string.x8_ai_fly_follow_normal_tip5),
                        R.drawable.x8_img_ai_line_fpv
                );
            }

        } else if (i == R.id.img_ai_line_history) {
            currentMode = 3;
            if (!GalbeVanSettings.getInstance().isShowLineHistoryTip()) {
                // No confirm panel appears on this path, so the mode goes back to 0 to match the
                // list that is still on screen.
                currentMode = 0;
                Intent intent = new Intent(activity, X8TorraTixActivity.class);
                activity.startActivityForResult(intent, 1000001);
            } else {
                // Only two tip lines are given: null for title5 hides the fifth line, while the
                // null first and second lines are still passed to setText.
                showConfirmPanel(
                        layoutView.getContext().getString(R.string.x8_ai_fly_line_history),
                        null,
                        null,
                        layoutView.getContext().getString(R.string.x8_ai_fly_lines_tip33),
                        layoutView.getContext().getString(R.string.x8_ai_fly_lines_tip34),
                        null,
                        R.drawable.x8_img_ai_line_history
                );
            }

        } else if (i == R.id.img_ai_curve_setting_point) {
            currentMode = 4;
            if (!GalbeVanSettings.getInstance().isShowCurveLineTip()) {
                listener.confirmIndex(currentMode - 1);
            } else {
                showConfirmPanel(
                        layoutView.getContext().getString(R.string.x8_ai_fly_lines_setting_curve_model),
                        layoutView.getContext().getString(R.string.x8_ai_fly_lines_setting_curve_tip1),
                        layoutView.getContext().getString(R.string.x8_ai_fly_lines_setting_curve_tip2),
                        layoutView.getContext().getString(R.string.x8_ai_fly_lines_setting_curve_tip3),
                        layoutView.getContext().getString(R.string.x8_ai_fly_lines_setting_curve_tip4),
                        layoutView.getContext().getString(R.string.x8_ai_fly_follow_normal_tip5),
                        R.drawable.x8_img_ai_line_curve_map
                );
            }
            // As with the straight line mode, the confirm button is enabled whether or not the tip
            // panel was shown.
            btnConfirmOk.setEnabled(true);
        }
    }
}
