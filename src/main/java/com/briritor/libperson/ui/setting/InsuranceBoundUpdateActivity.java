/*
 * Lets the user change the device or the email bound to an insurance policy, after proving
 * ownership by typing the current email or device serial. The InsuranceInfo arrives in the intent.
 * The static InsuranceManager2.isDeviceUpdate flag, set by InsuranceInfoActivity, picks the title,
 * the hint texts and which manager update call submit makes. A successful update replaces the held
 * info and returns to InsuranceInfoActivity with it; back presses and the title's left icon also
 * return there, carrying the current info. Both text watchers enable submit only while both
 * trimmed fields are non-empty.
 */
package com.briritor.libperson.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.listener.InsuranceListener;
import app.util2.FontUtils;
import app.util2.StatusBarUtils;
import insurance.InsuranceManager2;

import com.briritor.kernel.percent.PercentLinearLayout;
import com.briritor.libperson.BasePersonActivity;
import com.briritor.libperson.R;
import com.briritor.libperson.entity.InsuranceInfo;
import com.briritor.libperson.widget.TitleView;

public class InsuranceBoundUpdateActivity extends BasePersonActivity {
    private TitleView titleView;
    /**
     * Starts as the intent's copy and is replaced by the manager's result on success, so
     * gotoInsuranceInfo forwards the latest known state.
     */
    private InsuranceInfo insuranceInfo;
    private Button submitButton;
    private EditText snEdit, newEdit;
    private TextView snErrorLabel, emailErrorLabel, hintTwoLabel;
    private ImageButton snDeleteButton, newDeleteButton;
    private PercentLinearLayout snErrorContainer, emailErrorContainer;

    /**
     * Written by both watchers and applied to the submit button right after.
     */
    private boolean submitEnabled;
    private InsuranceListener updateListener = new InsuranceListener() {
        @Override
        public void onInsuranceLoaded(InsuranceInfo info) {
            // A null result leaves the screen unchanged.
            if (info != null) {
                insuranceInfo = info;
                gotoInsuranceInfo();
            }
        }

        @Override
        public void onInsuranceError(String msg) {
            // Update errors appear in the row under the second field.
            emailErrorContainer.setVisibility(View.VISIBLE);
            emailErrorLabel.setText(msg);
        }
    };

    private void findViews() {
        insuranceInfo = (InsuranceInfo) getIntent().getSerializableExtra("insurance_info_key");
        titleView = (TitleView) findViewById(R.id.title_view);
        // The static flag is read here, again in setupViews and on each submit. It must be set
        // before this activity starts and must not change while it is open.
        if (InsuranceManager2.isDeviceUpdate) {
            titleView.setTvTitle(getResources().getString(R.string.libperson_insurance_bound_update_title));
        } else {
            titleView.setTvTitle(getResources().getString(R.string.libperson_insurance_bound_update_title2));
        }

        TextView insuranceCodeTitleLabel = (TextView) findViewById(R.id.insurance_code_title_label);
        insuranceCodeTitleLabel.setText(getString(R.string.libperson_insurance_cede, insuranceInfo.getInsuranceSn()));

        TextView hintOneLabel = (TextView) findViewById(R.id.bound_update_hint_one_label);
        hintTwoLabel = (TextView) findViewById(R.id.bound_update_hint_two_label);
        snEdit = (EditText) findViewById(R.id.sn_edit_label);
        newEdit = (EditText) findViewById(R.id.new_edit_label);
        emailErrorLabel = (TextView) findViewById(R.id.email_error_label);
        snErrorLabel = (TextView) findViewById(R.id.sn_error_label);
        submitButton = (Button) findViewById(R.id.submit_button);
        snErrorContainer = (PercentLinearLayout) findViewById(R.id.sn_error_container);
        emailErrorContainer = (PercentLinearLayout) findViewById(R.id.email_error_container);
        snDeleteButton = (ImageButton) findViewById(R.id.sn_delete_button);
        newDeleteButton = (ImageButton) findViewById(R.id.new_delete_button);

        FontUtils.setFont(getAssets(),
                titleView, insuranceCodeTitleLabel, hintOneLabel, hintTwoLabel, snEdit,
                newEdit, emailErrorLabel, snErrorLabel, submitButton);
    }

    /**
     * Makes the whole hint 11 in size without touching the typed text's size. The true flag makes
     * 11 density-independent rather than pixels, and SpannedString hands the field an unmodifiable
     * copy of the styled text.
     */
    private void setHintWithSize(EditText editText, String hint) {
        SpannableString ss = new SpannableString(hint);
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(11, true);
        ss.setSpan(ass, 0, ss.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(new SpannedString(ss));
    }

    /**
     * Finishes after starting, so this screen is not left on the stack. InsuranceInfoActivity also
     * finishes itself when opening this one, so the two screens replace each other.
     */
    private void gotoInsuranceInfo() {
        Intent intent = new Intent(InsuranceBoundUpdateActivity.this, InsuranceInfoActivity.class);
        intent.putExtra("insurance_info_key", insuranceInfo);
        startActivity(intent);
        finish();
    }

    @Override
    public void setupViews() {
        findViews();
        // Only the second hint label and the second field's hint depend on the mode; the first
        // field's hint is fixed.
        if (InsuranceManager2.isDeviceUpdate) {
            hintTwoLabel.setText(getString(R.string.libperson_insurance_bound_update_hint_two));
            setHintWithSize(newEdit, getString(R.string.libperson_insurance_input_hint_2));

        } else {
            hintTwoLabel.setText(getString(R.string.libperson_insurance_bound_update_hint_three));
            setHintWithSize(newEdit, getString(R.string.libperson_insurance_input_hint_3));
        }

        setHintWithSize(snEdit, getString(R.string.libperson_insurance_input_hint_1));
    }

    @Override
    protected void setupStatusBar() {
        StatusBarUtils.applyStatusBarStyle(this);
    }

    @Override
    public void onBackPressed() {
        // Back opens a fresh InsuranceInfoActivity instead of popping, because the info screen
        // finished itself when it opened this one.
        gotoInsuranceInfo();
    }

    @Override
    public void bindListeners() {
        // Only the result listener is registered; this screen sets no ErrorListener.
        final InsuranceManager2 manager = new InsuranceManager2();
        manager.setInsuranceListener(updateListener);

        // submit button click
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no info held, the click does nothing.
                if (insuranceInfo != null) {
                    String sourceIdentify = snEdit.getText().toString().trim();

                    Context context = getBaseContext();
                    if ((manager.isValidEmail(sourceIdentify) &&
                            sourceIdentify.equals(insuranceInfo.getEmail())) ||
                            sourceIdentify.equals(insuranceInfo.getDroneSn())) {
                        String email = newEdit.getText().toString().trim();

                        // Device mode sends the second field's text unchecked. Email mode sends it
                        // only if it validates; otherwise nothing is sent and the check below
                        // shows the error.
                        if (InsuranceManager2.isDeviceUpdate) {
                            manager.updateBoundDevice(context, email, insuranceInfo.getInsuranceSn());
                        } else if (manager.isValidEmail(email)) {
                            // Keeps the stored device serial and changes only the address.
                            manager.updateBoundEmail(context, insuranceInfo.getDroneSn(), insuranceInfo.getInsuranceSn(), email);
                        }

                    } else { // error
                        // A failed ownership check sends no request.
                        snErrorContainer.setVisibility(View.VISIBLE);
                        snErrorLabel.setText(getString(R.string.libperson_insurance_bound_update_hint_1));
                    }

                    // This runs whether or not ownership passed, so in email mode both error rows
                    // can show after one click.
                    if (!manager.isValidEmail(newEdit.getText().toString().trim()) &&
                            !InsuranceManager2.isDeviceUpdate) {
                        emailErrorContainer.setVisibility(View.VISIBLE);
                        emailErrorLabel.setText(getString(R.string.libperson_insurance_error_8));
                    }

                }

            }
        });

        newEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit hides this field's error row, including one left by a failed update.
                emailErrorContainer.setVisibility(View.GONE);
                String snEditText = snEdit.getText().toString().trim();
                String editText = s.toString().trim();
                // Example: first field "x" with second field "" leaves submit disabled until the
                // second field gets a non-blank character.
                if (snEditText.length() > 0 && editText.length() > 0) {
                    submitEnabled = true;
                } else {
                    submitEnabled = false;
                }
                submitButton.setEnabled(submitEnabled);

                // Uses the untrimmed length, so spaces alone still show the delete button.
                if (s.toString().length() > 0) {
                    newDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    newDeleteButton.setVisibility(View.GONE);
                    emailErrorContainer.setVisibility(View.GONE);
                }
            }
        });

        snEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Applies the same rules as the second field's watcher, here to the ownership
                // field and its error row.
                snErrorContainer.setVisibility(View.GONE);
                String newText = newEdit.getText().toString().trim();
                String snText = s.toString().trim();
                if (newText.length() > 0 && snText.length() > 0) {
                    submitEnabled = true;
                } else {
                    submitEnabled = false;
                }
                submitButton.setEnabled(submitEnabled);

                if (s.toString().length() > 0) {
                    snDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    snDeleteButton.setVisibility(View.GONE);
                    snErrorContainer.setVisibility(View.GONE);
                }
            }
        });

        snDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the watcher, which hides the button and the error row and
                // disables submit.
                snEdit.setText("");
            }
        });


        newDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newEdit.setText("");
            }
        });

        // The title's left icon takes the same route as the back key.
        titleView.setIvLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoInsuranceInfo();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_insurance_bound_update;
    }
}
