/*
 * Guide page that shows what each stick direction does under three rocker modes and lets the user
 * cycle between them. initView keeps the root view, finds every image and label, applies the
 * starting mode and then binds the switch label. Each click moves rockerMode to the next of 0, 1
 * and 2 and calls applyRockerMode, which sets both stick images by level and rewrites the mode
 * name, the two hint texts and the eight direction labels. A separate label becomes a link that
 * opens X8sMainActivity and finishes the current activity.
 */
package app.guide;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.ui.activity.X8sMainActivity;

import app.base.BaseFragment;

public class RockerGuideFragment extends BaseFragment
{
  private ImageView leftRocker;
  private TextView leftSideDownLabel;
  private TextView leftSideLeftLabel;
  private TextView leftSideRightLabel;
  private TextView leftSideUpLabel;
  /**
   * Starts at 1; only 0, 1 and 2 are handled.
   */
  private int rockerMode = 1;
  private TextView rockerModelLabel;
  private TextView rockerHint2Label;
  private View rootView;
  private ImageView rightRocker;
  private TextView rightSideDownLabel;
  private TextView rightSideLeftLabel;
  private TextView rightSideRightLabel;
  private TextView rightSideUpLabel;
  private TextView switchModelLabel;

  private void bindSwitchListener()
  {
    this.rootView.findViewById(R.id.switch_model_label).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Cycles 1 to 0 to 2 and back to 1; any other value stays as it is and is applied again.
        if (RockerGuideFragment.this.rockerMode == 1)
          RockerGuideFragment.this.rockerMode = 0;
        else if (RockerGuideFragment.this.rockerMode == 2)
          RockerGuideFragment.this.rockerMode = 1;
        else if (RockerGuideFragment.this.rockerMode == 0)
          RockerGuideFragment.this.rockerMode = 2;
        RockerGuideFragment.this.applyRockerMode(RockerGuideFragment.this.rockerMode);
      }
    });
  }

  private void initViews()
  {
    this.leftRocker = ((ImageView)this.rootView.findViewById(R.id.img_rocker_left));
    this.rightRocker = ((ImageView)this.rootView.findViewById(R.id.img_rocker_right));
    this.switchModelLabel = ((TextView)this.rootView.findViewById(R.id.switch_model_label));
    this.rockerModelLabel = ((TextView)this.rootView.findViewById(R.id.rocker_model_label));
    this.rockerHint2Label = ((TextView)this.rootView.findViewById(R.id.rocker_hint2_label));
    this.leftSideLeftLabel = ((TextView)this.rootView.findViewById(R.id.tv_left_side_left));
    this.leftSideRightLabel = ((TextView)this.rootView.findViewById(R.id.tv_left_side_right));
    this.leftSideUpLabel = ((TextView)this.rootView.findViewById(R.id.tv_left_side_up));
    this.leftSideDownLabel = ((TextView)this.rootView.findViewById(R.id.tv_left_side_down));
    this.rightSideLeftLabel = ((TextView)this.rootView.findViewById(R.id.tv_right_side_left));
    this.rightSideRightLabel = ((TextView)this.rootView.findViewById(R.id.tv_right_side_right));
    this.rightSideUpLabel = ((TextView)this.rootView.findViewById(R.id.tv_right_side_up));
    this.rightSideDownLabel = ((TextView)this.rootView.findViewById(R.id.tv_right_side_down));
    TextView hyperlinkLabel = (TextView)this.rootView.findViewById(R.id.hyperlink_label);
    // The label's text from the layout becomes the link text unchanged.
    String text = hyperlinkLabel.getText().toString();
    makeHyperlink(text, hyperlinkLabel);
    // Runs last, after every field it writes to has been found.
    applyRockerMode(this.rockerMode);
  }

  private void applyRockerMode(int mode)
  {
    // The mode number is used directly as the drawable level of both stick images, even for values
    // the switch below ignores.
    this.leftRocker.setImageLevel(mode);
    this.rightRocker.setImageLevel(mode);
    switch (mode)
    {
    // An unknown mode changes the images only; the labels keep their text.
    default:
      return;
    case 1:
      // The switch label names the mode a click moves to: from 1 it names the japanese rocker
      // string, shown by mode 0, next in the cycle; hint2 and the model label name the current
      // mode.
      this.switchModelLabel.setText(String.format(getString(R.string.x8m_guide_read_rocker_hint3), new Object[] { getString(R.string.x8_rc_setting_japanese_rocker) }));
      this.rockerModelLabel.setText(R.string.x8_rc_setting_america_rocker);
      this.rockerHint2Label.setText(String.format(getString(R.string.x8m_guide_read_rocker_hint2), new Object[] { getString(R.string.x8_rc_setting_america_rocker) }));
      this.leftSideLeftLabel.setText(R.string.x8_rc_setting_rc_rocker_to_left_turn);
      this.leftSideRightLabel.setText(R.string.x8_rc_setting_rc_rocker_to_right_turn);
      this.leftSideUpLabel.setText(R.string.x8_rc_setting_rc_rocker_to_up);
      this.leftSideDownLabel.setText(R.string.x8_rc_setting_rc_rocker_to_down);
      this.rightSideLeftLabel.setText(R.string.x8_rc_setting_rc_rocker_to_left);
      this.rightSideRightLabel.setText(R.string.x8_rc_setting_rc_rocker_to_right);
      this.rightSideUpLabel.setText(R.string.x8_rc_setting_rc_rocker_to_forward);
      this.rightSideDownLabel.setText(R.string.x8_rc_setting_rc_rocker_to_back_off);
      return;
    case 2:
      // Mode 2 swaps the sticks of mode 1: turning and up/down move to the right stick,
      // forward/back and sideways to the left.
      this.switchModelLabel.setText(String.format(getString(R.string.x8m_guide_read_rocker_hint3), new Object[] { getString(R.string.x8_rc_setting_america_rocker) }));
      this.rockerModelLabel.setText(R.string.x8_rc_setting_chinese_rocker);
      this.rockerHint2Label.setText(String.format(getString(R.string.x8m_guide_read_rocker_hint2), new Object[] { getString(R.string.x8_rc_setting_chinese_rocker) }));
      this.leftSideLeftLabel.setText(R.string.x8_rc_setting_rc_rocker_to_left);
      this.leftSideRightLabel.setText(R.string.x8_rc_setting_rc_rocker_to_right);
      this.leftSideUpLabel.setText(R.string.x8_rc_setting_rc_rocker_to_forward);
      this.leftSideDownLabel.setText(R.string.x8_rc_setting_rc_rocker_to_back_off);
      this.rightSideLeftLabel.setText(R.string.x8_rc_setting_rc_rocker_to_left_turn);
      this.rightSideRightLabel.setText(R.string.x8_rc_setting_rc_rocker_to_right_turn);
      this.rightSideUpLabel.setText(R.string.x8_rc_setting_rc_rocker_to_up);
      this.rightSideDownLabel.setText(R.string.x8_rc_setting_rc_rocker_to_down);
      return;
    case 0:
      // Mode 0 leaves the switch and reaches the labels below, which cases 1 and 2 never do
      // because they return.
      this.switchModelLabel.setText(String.format(getString(R.string.x8m_guide_read_rocker_hint3), new Object[] { getString(R.string.x8_rc_setting_chinese_rocker) }));
      this.rockerModelLabel.setText(R.string.x8_rc_setting_japanese_rocker);
      this.rockerHint2Label.setText(String.format(getString(R.string.x8m_guide_read_rocker_hint2), new Object[] { getString(R.string.x8_rc_setting_japanese_rocker) }));
    }
    // Mode 0 layout: left stick turns and moves forward/back, right stick moves sideways and
    // up/down.
    this.leftSideLeftLabel.setText(R.string.x8_rc_setting_rc_rocker_to_left_turn);
    this.leftSideRightLabel.setText(R.string.x8_rc_setting_rc_rocker_to_right_turn);
    this.leftSideUpLabel.setText(R.string.x8_rc_setting_rc_rocker_to_forward);
    this.leftSideDownLabel.setText(R.string.x8_rc_setting_rc_rocker_to_back_off);
    this.rightSideLeftLabel.setText(R.string.x8_rc_setting_rc_rocker_to_left);
    this.rightSideRightLabel.setText(R.string.x8_rc_setting_rc_rocker_to_right);
    this.rightSideUpLabel.setText(R.string.x8_rc_setting_rc_rocker_to_up);
    this.rightSideDownLabel.setText(R.string.x8_rc_setting_rc_rocker_to_down);
  }
  private void makeHyperlink(String text, TextView textView) {
    SpannableStringBuilder builder = new SpannableStringBuilder(text);
    // The whole label text becomes one clickable span.
    builder.setSpan(new ClickableSpan()
    {
      @Override
      public void onClick(View view) {
        // Opens the main activity and finishes the hosting one, so going back does not return to
        // this activity.
        Intent intent = new Intent(RockerGuideFragment.this.getContext(), X8sMainActivity.class);
        RockerGuideFragment.this.requireContext().startActivity(intent);
        RockerGuideFragment.this.requireActivity().finish();
      }

      @Override
      public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        // Link colour and underline are applied on every redraw of the span.
        paint.setColor(Color.parseColor("#0EE6DA"));
        paint.setUnderlineText(true);
      }
    }
            , 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // A transparent highlight hides the tap background behind the link.
    textView.setHighlightColor(Color.TRANSPARENT);
    textView.setText(builder);
    // Without LinkMovementMethod the ClickableSpan would receive no clicks.
    textView.setMovementMethod(LinkMovementMethod.getInstance());
  }

  @Override
  protected void initData()
  {
  }

  @Override
  protected void initEvents()
  {
  }

  @Override
  protected void initView(View view)
  {
    // rootView must be set before initViews, whose lookups all go through it; the listener is
    // bound after the views exist.
    this.rootView = view;
    initViews();
    bindSwitchListener();
  }

  @Override
  public int getLayoutId()
  {
    return R.layout.x8_guide_four_fragment;
  }
}
