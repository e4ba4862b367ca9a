/*
 * Shows a stick-mode guide page. It binds the layout's stick images and direction labels, fills
 * them for one of three stick modes, and lets taps on the switch label cycle the mode. initView
 * stores the root view, and then bindViews looks up every widget, turns the hyperlink label into a
 * link that opens X8sMainActivity, and applies the starting mode. Only after that is the switch
 * click listener attached. The current mode lives in rockerModel, which both the listener and
 * applyRockerModel read.
 */
package guide;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseFragment;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.ui.activity.X8sMainActivity;

public class RockerGuideFragment extends BaseFragment {

    /**
     * Kept from initView so that bindViews and setupModelSwitch can look up child views. Both read
     * it, so it must be set before either runs.
     */
    private View rootView; // Store the root view
    private ImageView leftRockerImage, rightRockerImage;
    private TextView switchModelLabel, rockerModelLabel, rockerHint2Label;
    private TextView leftSideLeftLabel, leftSideRightLabel, leftSideUpLabel, leftSideDownLabel;
    private TextView rightSideLeftLabel, rightSideRightLabel, rightSideUpLabel, rightSideDownLabel;
    /**
     * Current stick mode, which is always 0, 1 or 2: it starts at 1, and the switch listener only
     * moves among those three values.
     */
    private int rockerModel = 1; // Default mode

    @Override
    protected void initData() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.x8d_guide_four_fragment;
    }

    @Override
    protected void initView(View view) {
        // Must come first, because bindViews and setupModelSwitch both call findViewById on
        // rootView.
        rootView = view; // Store the root view reference
        // Binding before the switch setup means applyRockerModel, which runs at the end of
        // bindViews, finds every label and image already assigned.
        bindViews();  // Bind views after initialization
        setupModelSwitch(); // Setup model switching functionality
    }

    @Override
    protected void initEvents() {
    }

    private void setupModelSwitch() {
        // The listener is attached to the same view that is bound as switchModelLabel, so the
        // label naming the next mode is also the control the user taps.
        rootView.findViewById(R.id.switch_model_label).setOnClickListener(v -> {
            // Cycle through the modes: 1 -> 0 -> 2 -> 1
            if (rockerModel == 1) {
                rockerModel = 0;
            } else if (rockerModel == 2) {
                rockerModel = 1;
            } else if (rockerModel == 0) {
                rockerModel = 2;
            }
            // Example: starting at 1, the first tap gives 0, the second gives 2 and the third
            // gives 1 again. Each tap redraws all labels and both images through applyRockerModel.
            applyRockerModel(rockerModel);
        });
    }

    private void bindViews() {
        leftRockerImage = rootView.findViewById(R.id.img_rocker_left);  // Bind image
        rightRockerImage = rootView.findViewById(R.id.img_rocker_right); // Bind image
        switchModelLabel = rootView.findViewById(R.id.switch_model_label);
        rockerModelLabel = rootView.findViewById(R.id.rocker_model_label);
        rockerHint2Label = rootView.findViewById(R.id.rocker_hint2_label);
        leftSideLeftLabel = rootView.findViewById(R.id.tv_left_side_left);
        leftSideRightLabel = rootView.findViewById(R.id.tv_left_side_right);
        leftSideUpLabel = rootView.findViewById(R.id.tv_left_side_up);
        leftSideDownLabel = rootView.findViewById(R.id.tv_left_side_down);
        rightSideLeftLabel = rootView.findViewById(R.id.tv_right_side_left);
        rightSideRightLabel = rootView.findViewById(R.id.tv_right_side_right);
        rightSideUpLabel = rootView.findViewById(R.id.tv_right_side_up);
        rightSideDownLabel = rootView.findViewById(R.id.tv_right_side_down);

        // Set hyperlink for hyperlink_label
        TextView hyperlinkLabel = rootView.findViewById(R.id.hyperlink_label);
        // The label's own layout text becomes the link text, so the whole visible string is
        // clickable.
        setHyperlink(hyperlinkLabel.getText().toString(), hyperlinkLabel);

        // Labels are only filled here, after every field above is bound, so the page shows the
        // default mode 1 before any tap.
        applyRockerModel(rockerModel); // Apply the initial mode
    }

    /**
     * Redraws the page for one mode: both images get the mode number as their drawable level, and
     * every label gets mode-specific strings. A value outside 0 to 2 changes only the image levels
     * and leaves the text as it was.
     */
    private void applyRockerModel(int model) {
        // Set the level of images according to the mode
        leftRockerImage.setImageLevel(model);
        rightRockerImage.setImageLevel(model);

        switch (model) {
            case 0: // Japanese rocker
                // The switch label names the mode the next tap moves to, not the current one. From
                // 0 the cycle goes to 2, so the hint is formatted with the Chinese-mode string.
                String switchHintChinese = String.format(getString(R.string.x8m_guide_read_rocker_hint3), getString(R.string.x8_rc_setting_chinese_rocker));
                switchModelLabel.setText(switchHintChinese);
                rockerModelLabel.setText(R.string.x8_rc_setting_japanese_rocker);
                String hint2ChineseText = String.format(getString(R.string.x8m_guide_read_rocker_hint2), getString(R.string.x8_rc_setting_japanese_rocker));
                rockerHint2Label.setText(hint2ChineseText);
                // In mode 0 the left stick turns and moves forward or back, while the right stick
                // moves left, right, up and down.
                leftSideLeftLabel.setText(R.string.x8_rc_setting_rc_rocker_to_left_turn);
                leftSideRightLabel.setText(R.string.x8_rc_setting_rc_rocker_to_right_turn);
                leftSideUpLabel.setText(R.string.x8_rc_setting_rc_rocker_to_forward);
                leftSideDownLabel.setText(R.string.x8_rc_setting_rc_rocker_to_back_off);
                rightSideLeftLabel.setText(R.string.x8_rc_setting_rc_rocker_to_left);
                rightSideRightLabel.setText(R.string.x8_rc_setting_rc_rocker_to_right);
                rightSideUpLabel.setText(R.string.x8_rc_setting_rc_rocker_to_up);
                rightSideDownLabel.setText(R.string.x8_rc_setting_rc_rocker_to_down);
                break;
            case 1: // American rocker
                // From mode 1 the next tap goes to 0, so the hint names the Japanese mode.
                String switchHintJapanese = String.format(getString(R.string.x8m_guide_read_rocker_hint3), getString(R.string.x8_rc_setting_japanese_rocker));
                switchModelLabel.setText(switchHintJapanese);
                rockerModelLabel.setText(R.string.x8_rc_setting_america_rocker);
                String hint2JapaneseText = String.format(getString(R.string.x8m_guide_read_rocker_hint2), getString(R.string.x8_rc_setting_america_rocker));
                rockerHint2Label.setText(hint2JapaneseText);
                // In mode 1 the left stick turns and moves up or down, while the right stick moves
                // left, right, forward and back.
                leftSideLeftLabel.setText(R.string.x8_rc_setting_rc_rocker_to_left_turn);
                leftSideRightLabel.setText(R.string.x8_rc_setting_rc_rocker_to_right_turn);
                leftSideUpLabel.setText(R.string.x8_rc_setting_rc_rocker_to_up);
                leftSideDownLabel.setText(R.string.x8_rc_setting_rc_rocker_to_down);
                rightSideLeftLabel.setText(R.string.x8_rc_setting_rc_rocker_to_left);
                rightSideRightLabel.setText(R.string.x8_rc_setting_rc_rocker_to_right);
                rightSideUpLabel.setText(R.string.x8_rc_setting_rc_rocker_to_forward);
                rightSideDownLabel.setText(R.string.x8_rc_setting_rc_rocker_to_back_off);
                break;
            case 2: // Chinese rocker
                // From mode 2 the next tap returns to 1, so the hint names the American mode.
                String switchHintMerica = String.format(getString(R.string.x8m_guide_read_rocker_hint3), getString(R.string.x8_rc_setting_america_rocker));
                switchModelLabel.setText(switchHintMerica);
                rockerModelLabel.setText(R.string.x8_rc_setting_chinese_rocker);
                String hint2MericaText = String.format(getString(R.string.x8m_guide_read_rocker_hint2), getString(R.string.x8_rc_setting_chinese_rocker));
                rockerHint2Label.setText(hint2MericaText);
                // In mode 2 the left stick moves left, right, forward and back, while the right
                // stick turns and moves up or down.
                leftSideLeftLabel.setText(R.string.x8_rc_setting_rc_rocker_to_left);
                leftSideRightLabel.setText(R.string.x8_rc_setting_rc_rocker_to_right);
                leftSideUpLabel.setText(R.string.x8_rc_setting_rc_rocker_to_forward);
                leftSideDownLabel.setText(R.string.x8_rc_setting_rc_rocker_to_back_off);
                rightSideLeftLabel.setText(R.string.x8_rc_setting_rc_rocker_to_left_turn);
                rightSideRightLabel.setText(R.string.x8_rc_setting_rc_rocker_to_right_turn);
                rightSideUpLabel.setText(R.string.x8_rc_setting_rc_rocker_to_up);
                rightSideDownLabel.setText(R.string.x8_rc_setting_rc_rocker_to_down);
                break;
        }
    }

    /**
     * Wraps the whole text in one clickable span, from index 0 to text.length(). An empty text
     * gives a zero-length span, leaving nothing to tap.
     */
    private void setHyperlink(String text, TextView textView) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getContext(), X8sMainActivity.class);
                requireContext().startActivity(intent);
                // Opens the main activity and then finishes the host activity, so going back does
                // not return to this guide.
                requireActivity().finish();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#0EE6DA")); // Set text color
                ds.setUnderlineText(true); // Set underline
            }
        }, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setHighlightColor(android.graphics.Color.TRANSPARENT); // Prevent highlighting when clicked
        textView.setText(spannableStringBuilder);
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan, and
        // the link would not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
