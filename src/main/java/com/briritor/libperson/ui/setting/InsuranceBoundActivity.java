/*
 * Binds an insurance code, received in the launching intent, to a serial number and an email
 * address. setupViews looks up the views and sets fonts, then bindListeners wires one
 * InsuranceManager2 to two callbacks and to the form. Text watchers keep submit enabled only while
 * both trimmed fields are non-empty, and submit checks the email locally before asking the manager
 * to bind. A successful bind opens InsuranceInfoActivity with the returned InsuranceInfo and
 * closes this screen. Failures appear in the error row under the serial or the email field,
 * depending on which callback reports them.
 */
package com.briritor.libperson.ui.setting;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.listener.ErrorListener;
import app.listener.InsuranceListener;
import app.util2.FontUtils;
import app.util2.StatusBarUtils;
import insurance.InsuranceManager2;

import com.briritor.kernel.percent.PercentLinearLayout;
import com.briritor.libperson.BasePersonActivity;
import com.briritor.libperson.R;
import com.briritor.libperson.entity.InsuranceInfo;
import com.briritor.libperson.widget.TitleView;

public class InsuranceBoundActivity extends BasePersonActivity {
    /**
     * Read from the "insurance_code_key" extra. It is shown in the header label and sent with
     * every bind request, and is null if the extra is absent.
     */
    private String insuranceCode;
    /**
     * Shared by both text watchers; each recomputes it from both fields and pushes it to the
     * submit button straight away.
     */
    private boolean submitEnabled;
    private EditText snEdit, emailEdit;
    private Button submitButton;
    private TextView emailErrorLabel, snErrorLabel;
    private ImageButton snDeleteButton, emailDeleteButton;
    private PercentLinearLayout snErrorContainer, emailErrorContainer;

    /**
     * Reports bind failures under the serial field; a call with isSuccess true changes nothing.
     */
    private ErrorListener statusCallback = new ErrorListener() {
        @Override
        public void onFailure(final boolean isSuccess, final String msg) {
            if (!isSuccess) {
                snErrorContainer.setVisibility(View.VISIBLE);
                snErrorLabel.setText(msg);
            }
        }
    };

    private InsuranceListener insuranceListener = new InsuranceListener() {
        @Override
        public void onInsuranceLoaded(InsuranceInfo insuranceInfo) {
            // A null result is ignored, so the form stays open with no message.
            if (insuranceInfo != null) {
                Intent intent = new Intent(InsuranceBoundActivity.this, InsuranceInfoActivity.class);
                // Uses the key InsuranceInfoActivity reads in setupViews, then finishes so that
                // back does not return to the bind form.
                intent.putExtra("insurance_info_key", insuranceInfo);
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void onInsuranceError(String msg) {
            // Errors from this listener go to the email row, unlike statusCallback's, which go to
            // the serial row.
            emailErrorContainer.setVisibility(View.VISIBLE);
            emailErrorLabel.setText(msg);
        }
    };

    private void findViews() {
        insuranceCode = getIntent().getStringExtra("insurance_code_key");
        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTvTitle(getResources().getString(R.string.libperson_insurance));
        TextView insuranceCodeTitleLabel = (TextView) findViewById(R.id.insurance_code_title_label);
        insuranceCodeTitleLabel.setText(getString(R.string.libperson_insurance_cede, insuranceCode));

        snEdit = (EditText) findViewById(R.id.sn_edit_label);
        emailEdit = (EditText) findViewById(R.id.email_edit_label);
        emailErrorLabel = (TextView) findViewById(R.id.email_error_label);
        snErrorLabel = (TextView) findViewById(R.id.sn_error_label);
        submitButton = (Button) findViewById(R.id.submit_button);
        snErrorContainer = (PercentLinearLayout) findViewById(R.id.sn_error_container);
        emailErrorContainer = (PercentLinearLayout) findViewById(R.id.email_error_container);
        snDeleteButton = (ImageButton) findViewById(R.id.sn_delete_button);
        emailDeleteButton = (ImageButton) findViewById(R.id.email_delete_button);
        // Only the listed views get the asset font; the delete buttons and error containers keep
        // their defaults.
        FontUtils.setFont(getAssets(),
                titleView, insuranceCodeTitleLabel, snEdit, emailEdit,
                emailErrorLabel, snErrorLabel, submitButton);
    }

    @Override
    public void setupViews() {
        // All view lookups happen here, so bindListeners depends on setupViews having run first,
        // or its view fields are still null.
        findViews();
    }

    @Override
    protected void setupStatusBar() {
        StatusBarUtils.applyStatusBarStyle(this);
    }

    @Override
    public void bindListeners() {
        // One manager serves the whole screen; both callbacks are registered before any click can
        // start a request.
        final InsuranceManager2 manager = new InsuranceManager2();
        manager.setErrorListener(statusCallback);
        manager.setInsuranceListener(insuranceListener);

        // submit button click
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sn = snEdit.getText().toString().trim();
                String email = emailEdit.getText().toString().trim();
                // Only the email is validated here; the serial is passed to the manager trimmed
                // but otherwise unchecked.
                boolean isEmail = manager.isValidEmail(email);
                if (!isEmail) {
                    emailErrorContainer.setVisibility(View.VISIBLE);
                    emailErrorLabel.setText(getString(R.string.libperson_insurance_error_8));
                    // Returning skips bindInsurance, so a rejected address never reaches the
                    // manager.
                    return;
                }
                manager.bindInsurance(InsuranceBoundActivity.this, sn, insuranceCode, email);
            }
        });

        // sn input check
        snEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit hides the serial error, so a message from a failed bind disappears as
                // soon as the user changes the field.
                snErrorContainer.setVisibility(View.GONE);
                String emailText = emailEdit.getText().toString().trim();
                String ssText = s.toString().trim();
                if (!emailText.isEmpty() && !ssText.isEmpty()) {
                    submitEnabled = true;
                } else {
                    submitEnabled = false;
                }
                submitButton.setEnabled(submitEnabled);

                // This uses the untrimmed text, so whitespace alone shows the delete button while
                // submit stays disabled.
                if (!s.toString().isEmpty()) {
                    snDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    snDeleteButton.setVisibility(View.GONE);
                    snErrorContainer.setVisibility(View.GONE);
                }
            }
        });
        // email input check
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the serial watcher: every edit hides the email error and recomputes
                // submit from both trimmed fields.
                emailErrorContainer.setVisibility(View.GONE);
                String snText = snEdit.getText().toString().trim();
                String emailText = s.toString().trim();
                if (snText.length() > 0 && emailText.length() > 0) {
                    submitEnabled = true;
                } else {
                    submitEnabled = false;
                }
                submitButton.setEnabled(submitEnabled);

                if (!s.toString().isEmpty()) {
                    emailDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    emailDeleteButton.setVisibility(View.GONE);
                    emailErrorContainer.setVisibility(View.GONE);
                }
            }
        });

        snDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the serial watcher, which hides this button and the
                // error row and disables submit.
                snEdit.setText("");
            }
        });
        emailDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the same path through the email watcher.
                emailEdit.setText("");
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_insurance_bound;
    }

}
