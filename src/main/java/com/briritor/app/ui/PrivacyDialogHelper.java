/*
 * Builds a two-step privacy consent dialog and reports the final choice through
 * PrivacyDialogCallback. The agreement step shows styled text with two links that open web pages.
 * Its left button moves to the review step, and its right button dismisses and calls onRightClick.
 * In the review step, the right button returns to agreement, and the left button dismisses and
 * calls onLeftClick. setStep fills the title, message and button fields, and showDialog replaces
 * any open dialog with a new one built from them. The context must be an Activity.
 */
package com.briritor.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.briritor.app.R;
import com.briritor.host.ComonStaticURL;
import com.briritor.libperson.ui.web.UserProtocolWebViewActivity;
import com.briritor.widget.DialogManager;

public class PrivacyDialogHelper {
    private Context context;
    private DialogManager dialog;
    private final int stepAgreement = 1;
    private final int stepReview = 2;
    /**
     * The current step, read by the button listeners to decide between switching steps and
     * finishing.
     */
    private int step = stepAgreement;
    /**
     * Filled by setStep and read only when showDialog builds the next DialogManager.
     */
    private String title = "";
    private CharSequence message = "";
    private String leftButtonText = "";
    private String rightButtonText = "";
    private PrivacyDialogCallback callback;

    public PrivacyDialogHelper(Context context) {
        this.context = context;
        setStep(stepAgreement);
    }

    /**
     * A value that matches neither step leaves the texts unchanged but still stores the value.
     * Both listeners would then treat it as not the review step.
     */
    private void setStep(int step) {
        if (step == stepAgreement) {
            title = context.getString(R.string.register_select_service_title);
            leftButtonText = context.getString(R.string.privacy_disagree);
            rightButtonText = context.getString(R.string.privacy_agree);
            // The spanned message is rebuilt each time the agreement step is entered, including on
            // return from review.
            message = buildAgreementText();
        } else if (step == stepReview) {
            title = context.getString(R.string.privacy_review_title);
            message = context.getString(R.string.privacy_review_tips);
            rightButtonText = context.getString(R.string.privacy_review);
            leftButtonText = context.getString(R.string.privacy_exit);
        }
        this.step = step;
    }

    private SpannableString buildAgreementText() {
        String privacy = context.getString(R.string.privacy_content_str);
        String service2 = context.getString(R.string.register_select_service2_login);
        String service3 = context.getString(R.string.register_select_service3);
        String service4 = context.getString(R.string.register_select_service4_login);
        String service6 = context.getString(R.string.register_select_service6);
        String paragraphTwo = context.getString(R.string.privacy_paragraph_two);

        // The message is privacy, service2, service3, service4, service6, a newline, then
        // paragraphTwo. With lengths 10, 6, 3, 8, 2 and 20, the total is 50. service2 covers
        // [10,16) and is a link, service3 covers [16,19) and is coloured, service4 covers [19,27)
        // and is a link, and the coloured paragraph covers [30,50).
        String fullMessage = privacy + service2 + service3 + service4 + service6 + "\n" + paragraphTwo;
        SpannableString spannableString = new SpannableString(fullMessage);

        spannableString.setSpan(
                new ForegroundColorSpan(context.getResources().getColor(R.color.libperson_ecurity_label)),
                privacy.length() + service2.length(),
                privacy.length() + service2.length() + service3.length(),
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        // This is the offset just after service4. The coloured span starts after service6 and the
        // newline and runs for paragraphTwo's length.
        int paragraphStart = privacy.length() + service2.length() + service3.length() + service4.length();
        spannableString.setSpan(
                new ForegroundColorSpan(context.getResources().getColor(R.color.libperson_ecurity_label)),
                paragraphStart + service6.length() + 1,
                paragraphStart + service6.length() + 1 + paragraphTwo.length(),
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The service2 range links to the policy URL, titled with the user-agreement string.
        spannableString.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        openWebPage(ComonStaticURL.getPolicyUrl(), context.getString(R.string.person_setting_user_agreement));
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Link colour with no underline. This overrides the default link styling
                        // set by super.updateDrawState.
                        ds.setColor(context.getResources().getColor(R.color.libperson_ecurity));
                        ds.setUnderlineText(false);
                    }
                },
                privacy.length(),
                privacy.length() + service2.length(),
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The service4 range, ending at paragraphStart, links to the privacy URL.
        spannableString.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        openWebPage(ComonStaticURL.getPrivacyUrl(), context.getString(R.string.person_setting_user_privacy));
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(context.getResources().getColor(R.color.libperson_ecurity));
                        ds.setUnderlineText(false);
                    }
                },
                privacy.length() + service2.length() + service3.length(),
                paragraphStart,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * The target activity reads the page from the "web_url" extra and the title from the
     * "web_title" extra.
     */
    public void openWebPage(String url, String title) {
        Intent intent = new Intent(context, UserProtocolWebViewActivity.class);
        intent.putExtra("web_url", url);
        intent.putExtra("web_title", title);
        context.startActivity(intent);
    }

    public void setCallback(PrivacyDialogCallback callback) {
        this.callback = callback;
    }

    /**
     * Dismisses the previous dialog first, so that a step switch made from a listener leaves only
     * the new dialog on screen.
     */
    public void showDialog() {
        if (dialog != null) {
            dialog.dismissDialog();
        }

        // DialogManager takes the right button text before the left.
        dialog = new DialogManager(context, title, message, rightButtonText, leftButtonText);
        dialog.setOnDiaLogListener(new DialogManager.OnDialogListener() {
            @Override
            public void dialogBtnLeftListener(View v, DialogInterface dialog1, int which) {
                // Disagreeing does not finish. It switches to the review step and reshows.
                if (step == stepAgreement) {
                    setStep(stepReview);
                    showDialog();
                } else if (step == stepReview) {
                    PrivacyDialogHelper.this.dialog.dismissDialog();
                    // With no callback set, the dialog only closes.
                    if (callback != null) {
                        callback.onLeftClick();
                    }
                }
            }

            @Override
            public void dialogBtnRightOrSingleListener(View v, DialogInterface dialog1, int which) {
                // Every step other than review, in practice the agreement step, ends here as
                // acceptance.
                if (step == stepReview) {
                    setStep(stepAgreement);
                    showDialog();
                } else {
                    dialog.dismissDialog();
                    if (callback != null) {
                        callback.onRightClick();
                    }
                }
            }
        });

        dialog.setTitleSize(16);
        dialog.setMessageSize(14);
        dialog.setVerticalScreen(false);
        dialog.setClickOutIsCancle(true);
        dialog.setSpan(true);
        dialog.setRightButtonColor(Color.parseColor("#F1F1F1"));
        dialog.setRightButtonBackgroundResource(R.color.privacy_green_color);

        // The context is cast to Activity, so a non-Activity context throws here. The dialog is
        // skipped while the Activity is finishing, though the new DialogManager is still stored in
        // the field.
        if (!((Activity) context).isFinishing()) {
            dialog.showDialog();
        }
    }

    public interface PrivacyDialogCallback {
        void onLeftClick();

        void onRightClick();
    }
}
