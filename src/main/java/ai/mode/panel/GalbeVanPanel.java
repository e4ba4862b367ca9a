/*
 * Drives a flight-route chooser inflated into a parent view, whose main list offers straight,
 * curve, fly-point and history routes. Tapping a route either reports it straight to the
 * AiPanelListener or first shows a confirm panel of tips, depending on a per-route flag in
 * SettingsManager. The confirm button stores the shared checkbox as that flag, then reports the
 * choice or, for history, opens X8TorraTixActivity. The return button goes back to the list, or
 * from the list calls onBackClicked. The mode field ties these steps together, and the inherited
 * isAvailable, isRecording and isConnected flags decide which buttons are enabled.
 */
package ai.mode.panel;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.ui.activity.X8TorraTixActivity;

import ai.mode.listener.AiPanelListener;
import app.callbacks.StatusFlags;
import app.format.UnitFormatter;
import app.settings.SettingsManager;

/**
 * Inherits isAvailable, isRecording and isConnected from StatusFlags and is its own click listener
 * for every button it binds.
 */
public class GalbeVanPanel extends StatusFlags implements View.OnClickListener {

    private View rootView;
    private Activity activity;

    // UI 控件
    private View returnButton;
    private View confirmButton;
    private CheckBox confirmCheckBox;
    
    private View confirmLayout;
    private View confirmPanel;

    private TextView titleView;
    private TextView confirmTitle1;

    private ImageView straightPointView;
    private ImageView curvePointView;
    private ImageView flyPointView;
    private ImageView historyView;
    
    private View lineItemList;
    private ScrollView lineScrollView;

    // 确认面板相关控件
    private ImageView flagImage;
    private TextView confirmText1;
    private TextView confirmText2;
    private TextView confirmText3;
    private TextView confirmText4;
    private TextView confirmText5;
    
    // 文本标签
    private TextView straightPointLabel;
    private TextView curvePointLabel;
    private TextView flyPointLabel;
    private TextView historyLabel;

    /**
     * Besides picking the onClick branch, mode minus one is the line type index sent to
     * onLineTypeSelected: 0 for straight, 1 for fly point, 3 for curve.
     */
    private int mode; // 0: Main List, 1: Straight, 2: Fly, 3: History, 4: Curve
    /**
     * Must be set through setController before any click that reports a selection or goes back.
     */
    private AiPanelListener controller;

    public GalbeVanPanel(Activity activity, View parent) {
        super(activity, parent);
        this.activity = activity;
        LayoutInflater inflater = activity.getLayoutInflater();
        // With attachToRoot true, inflate returns the parent itself, so rootView is the parent and
        // each lookup searches the whole parent hierarchy.
        rootView = inflater.inflate(R.layout.x8s21_ai_lines_confirm_layout, (ViewGroup) parent, true);
        // initViews must run before bindClickListeners, since the latter uses the views it looks
        // up.
        initViews(rootView);
        bindClickListeners();
    }

    public void bindClickListeners() {
        returnButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        straightPointView.setOnClickListener(this);
        curvePointView.setOnClickListener(this);
        flyPointView.setOnClickListener(this);
        historyView.setOnClickListener(this);
    }

    public void initViews(View root) {
        returnButton = root.findViewById(R.id.img_ai_follow_return);
        confirmButton = root.findViewById(R.id.btn_ai_follow_confirm_ok);
        confirmCheckBox = (CheckBox) root.findViewById(R.id.cb_ai_follow_confirm_ok);
        
        confirmLayout = root.findViewById(R.id.rl_ai_follow_confirm);
        // Consuming every touch on the confirm area keeps touches from reaching views underneath
        // it.
        confirmLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // 拦截触摸事件，防止穿透
            }
        });
        
        confirmPanel = root.findViewById(R.id.rl_ai_confirm);
        titleView = (TextView) root.findViewById(R.id.tv_ai_follow_title);
        confirmTitle1 = (TextView) root.findViewById(R.id.tv_ai_follow_confirm_title1);
        
        straightPointView = (ImageView) root.findViewById(R.id.img_ai_straight_line_setting_point);
        curvePointView = (ImageView) root.findViewById(R.id.img_ai_curve_setting_point);
        flyPointView = (ImageView) root.findViewById(R.id.img_ai_fly_point);
        historyView = (ImageView) root.findViewById(R.id.img_ai_line_history);
        
        lineItemList = root.findViewById(R.id.ll_ai_line_item);
        lineScrollView = (ScrollView) root.findViewById(R.id.sv_ai_items);
        
        flagImage = (ImageView) root.findViewById(R.id.img_ai_line_flag);
        
        straightPointLabel = (TextView) root.findViewById(R.id.tv_ai_straight_line_setting_point);
        curvePointLabel = (TextView) root.findViewById(R.id.tv_ai_curve_setting_point);
        flyPointLabel = (TextView) root.findViewById(R.id.tv_ai_fly_point);
        historyLabel = (TextView) root.findViewById(R.id.tv_ai_line_history);

        // 初始显示主列表
        lineItemList.setVisibility(View.VISIBLE);
        // 拦截主列表触摸事件
        lineItemList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        confirmPanel.setVisibility(View.GONE);
        titleView.setText(rootView.getContext().getString(R.string.x8_ai_fly_route));

        // mode is still 0 here, so updateButtonsEnabled takes its general branch: confirm is
        // enabled only when isRecording and isConnected are both true. When not available, curve
        // and fly point are disabled while straight and history keep their layout state.
        if (isAvailable) {
            updateButtonsEnabled(isRecording, isConnected);
        } else {
            curvePointView.setEnabled(false);
            flyPointView.setEnabled(false);
            curvePointLabel.setEnabled(false);
            flyPointLabel.setEnabled(false);
        }
        
        // This reuses the id already looked up for confirmTitle1, so both fields point to the same
        // TextView.
        confirmText1 = (TextView) root.findViewById(R.id.tv_ai_follow_confirm_title1);
        confirmText2 = (TextView) root.findViewById(R.id.tv_ai_follow_confirm_title2);
        confirmText3 = (TextView) root.findViewById(R.id.tv_ai_follow_confirm_title3);
        confirmText4 = (TextView) root.findViewById(R.id.tv_ai_follow_confirm_title4);
        confirmText5 = (TextView) root.findViewById(R.id.tv_ai_follow_confirm_title5);
    }

    /**
     * Swaps the list for the confirm panel. The first three texts are set as given, and a null
     * there shows empty text; a null fourth or fifth text hides that line instead.
     */
    public void showConfirmPanel(String title, String content1, String content2, String content3, String content4, String content5, int imageResId) {
        lineItemList.setVisibility(View.GONE);
        confirmPanel.setVisibility(View.VISIBLE);
        titleView.setText(title);
        flagImage.setImageResource(imageResId);
        
        confirmText1.setText(content1);
        confirmText2.setText(content2);
        confirmText3.setText(content3);
        
        if (content4 == null) {
            confirmText4.setVisibility(View.GONE);
        } else {
            confirmText4.setVisibility(View.VISIBLE);
            confirmText4.setText(content4);
        }
        
        if (content5 == null) {
            confirmText5.setVisibility(View.GONE);
        } else {
            confirmText5.setVisibility(View.VISIBLE);
            confirmText5.setText(content5);
        }
    }

    /**
     * Straight and curve are always enabled, while history and fly point follow isEnabled.
     * Straight and curve modes need only a connection to enable confirm; other modes also need
     * isEnabled. In mode 2 with isEnabled false and isConnected true, confirm is disabled, while
     * in mode 1 it is enabled.
     */
    public void updateButtonsEnabled(boolean isEnabled, boolean isConnected) {
        straightPointView.setEnabled(true);
        curvePointView.setEnabled(true);
        historyView.setEnabled(isEnabled);
        flyPointView.setEnabled(isEnabled);
        
        straightPointLabel.setEnabled(true);
        curvePointLabel.setEnabled(true);
        historyLabel.setEnabled(isEnabled);
        flyPointLabel.setEnabled(isEnabled);

        // The non-short-circuit | gives the same result as || here since both sides are plain
        // comparisons.
        boolean needSpecialConfirm = (mode == 4 | mode == 1);
        
        if (needSpecialConfirm) {
            if (isConnected) {
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setEnabled(false);
            }
        } else {
            if (isEnabled && isConnected) {
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setEnabled(false);
            }
        }
    }

    public void setController(AiPanelListener controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_follow_return) {
            // From the list, back leaves the panel; from a confirm panel it resets mode and
            // returns to the top of the list with the default title.
            if (mode == 0) {
                controller.onBackClicked();
            } else {
                mode = 0;
                lineScrollView.fullScroll(ScrollView.FOCUS_UP);
                lineItemList.setVisibility(View.VISIBLE);
                confirmPanel.setVisibility(View.GONE);
                titleView.setText(rootView.getContext().getString(R.string.x8_ai_fly_route));
            }
        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            // The checkbox is shared by all four panels and not reset here, so its state carries
            // over between them; checked means the tip for this route is not shown next time.
            if (mode == 1) {
                if (confirmCheckBox.isChecked()) {
                    SettingsManager.getInstance().setShowStraightLineTip(false);
                } else {
                    SettingsManager.getInstance().setShowStraightLineTip(true);
                }
                // When not available the straight route is reported as type 4 instead of 0,
                // matching the direct path on a straight tap.
                if (isAvailable) {
                    controller.onLineTypeSelected(mode - 1);
                } else {
                    controller.onLineTypeSelected(4);
                }
            } else if (mode == 2) {
                // 视角航线
                if (confirmCheckBox.isChecked()) {
                    SettingsManager.getInstance().setShowFlyPointTip(false);
                } else {
                    SettingsManager.getInstance().setShowFlyPointTip(true);
                }
                controller.onLineTypeSelected(mode - 1);
            } else if (mode == 3) {
                // 历史航线
                if (confirmCheckBox.isChecked()) {
                    SettingsManager.getInstance().setShowLineHistoryTip(false);
                } else {
                    SettingsManager.getInstance().setShowLineHistoryTip(true);
                }
                // History opens X8TorraTixActivity for a result instead of calling the controller,
                // and mode stays 3.
                Intent intent = new Intent(activity, X8TorraTixActivity.class);
                activity.startActivityForResult(intent, 0x000f4241);
            } else if (mode == 4) {
                if (confirmCheckBox.isChecked()) {
                    SettingsManager.getInstance().setShowCurveTip(false);
                } else {
                    SettingsManager.getInstance().setShowCurveTip(true);
                }
                controller.onLineTypeSelected(mode - 1);
            }
        } else if (id == R.id.img_ai_straight_line_setting_point) {
            // With the straight tip switched off, the choice is reported at once and the list
            // stays visible; otherwise the tip panel is shown.
            mode = 1;
            if (!SettingsManager.getInstance().isShowStraightLineTip()) {
                if (isAvailable)
                    controller.onLineTypeSelected(mode - 1);
                else
                    controller.onLineTypeSelected(4);
            } else {
                // The first tip is formatted with a height of 1000 run through
                // UnitFormatter.formatHeight.
                showConfirmPanel(
                        rootView.getContext().getString(R.string.x8_ai_fly_lines_setting_point_model),
                        String.format(rootView.getContext().getString(R.string.x8_ai_fly_lines_tip11), UnitFormatter.formatHeight(1000f, 0, true)),
                        rootView.getContext().getString(R.string.x8_ai_fly_lines_tip12),
                        rootView.getContext().getString(R.string.x8_ai_fly_lines_tip13),
                        rootView.getContext().getString(R.string.x8_ai_fly_lines_tip14),
                        rootView.getContext().getString(R.string.x8_ai_fly_follow_normal_tip5),
                        R.drawable.x8_img_ai_line_map
                );
            }
            // Confirm is enabled on every straight tap, whether or not the panel was shown, until
            // updateButtonsEnabled runs again.
            confirmButton.setEnabled(true);
        } else if (id == R.id.img_ai_fly_point) {
            // Unlike straight and curve, a fly point tap leaves the confirm button's enabled state
            // as it was.
            mode = 2;
            if (!SettingsManager.getInstance().isShowFlyPointTip()) {
                controller.onLineTypeSelected(mode - 1);
            } else {
                showConfirmPanel(
                        rootView.getContext().getString(R.string.x8_ai_fly_lines_vedio_model),
                        rootView.getContext().getString(R.string.x8_ai_fly_lines_tip21),
                        rootView.getContext().getString(R.string.x8_ai_fly_lines_tip12),
                        rootView.getContext().getString(R.string.x8_ai_fly_lines_tip13),
                        rootView.getContext().getString(R.string.x8_ai_fly_lines_tip14),
                        rootView.getContext().getString(R.string.x8_ai_fly_follow_normal_tip5),
                        R.drawable.x8_img_ai_line_fpv
                );
            }
        } else if (id == R.id.img_ai_line_history) {
            mode = 3;
            if (!SettingsManager.getInstance().isShowLineHistoryTip()) {
                // mode goes back to 0 when the activity is opened directly, so the next return tap
                // from the list calls onBackClicked.
                mode = 0;
                Intent intent = new Intent(activity, X8TorraTixActivity.class);
                activity.startActivityForResult(intent, 0x000f4241);
            } else {
                // History has no first, second or fifth text, so the first two lines show empty
                // and the fifth is hidden.
                showConfirmPanel(
                        rootView.getContext().getString(R.string.x8_ai_fly_line_history),
                        null,
                        null,
                        rootView.getContext().getString(R.string.x8_ai_fly_lines_tip33),
                        rootView.getContext().getString(R.string.x8_ai_fly_lines_tip34),
                        null,
                        R.drawable.x8_img_ai_line_history
                );
            }
        } else if (id == R.id.img_ai_curve_setting_point) {
            // Curve skips the isAvailable check that straight uses and always reports type 3.
            mode = 4;
            if (!SettingsManager.getInstance().isShowCurveTip()) {
                controller.onLineTypeSelected(mode - 1);
            } else {
                showConfirmPanel(
                        rootView.getContext().getString(R.string.x8_ai_fly_lines_setting_curve_model),
                        rootView.getContext().getString(R.string.x8_ai_fly_lines_setting_curve_tip1),
                        rootView.getContext().getString(R.string.x8_ai_fly_lines_setting_curve_tip2),
                        rootView.getContext().getString(R.string.x8_ai_fly_lines_setting_curve_tip3),
                        rootView.getContext().getString(R.string.x8_ai_fly_lines_setting_curve_tip4),
                        rootView.getContext().getString(R.string.x8_ai_fly_follow_normal_tip5),
                        R.drawable.x8_img_ai_line_curve_map
                );
            }
            // As with straight, curve enables confirm on every tap.
            confirmButton.setEnabled(true);
        }
    }
}
