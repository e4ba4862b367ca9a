/*
 * Lets the user enter a policy code, checks that it starts with BX in any letter case, and sends
 * it to InsuranceManager2 for lookup. initData finds the views and shows a warning dialog when the
 * host is unreachable. setListeners uses the views that initViews found, so it must run after
 * initData. The last code sent is stored under history_insurance_code_key in SPStoreManager and
 * offered as a one-tap suggestion when the field is clicked. Results come back through
 * queryCallback, which opens the info screen, opens the unbound screen, or shows an inline error.
 */
package com.briritor.libperson.ui.setting;

import android.content.Intent;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.kernel.percent.PercentLinearLayout;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.libperson.BasePersonActivity;
import com.briritor.libperson.R;
import com.briritor.libperson.entity.InsuranceInfo;
import com.briritor.libperson.widget.TitleView;
import com.briritor.widget.DialogManager;

import app.listener.InsuranceListener;
import insurance.InsuranceManager2;
import app.util2.FontUtils;
import app.util2.HostReachability;
import app.util2.StatusBarUtils;

/**
 * 保单查詢页面
 */
public class InsuranceQueryActivity extends BasePersonActivity {
    private RelativeLayout historyContainer;
    private PercentLinearLayout errorContainer;
    private ImageButton queryButton;
    private TextView codeLabel;
    private TextView errorLabel;
    private EditText insuranceEdit;
    /**
     * Holds the trimmed text of the input field and is refreshed on every edit. It stays null
     * until the first edit, and isValidCode treats null as invalid.
     */
    private String insuranceCode;
    /**
     * Set from insuranceCode just before each query is sent, so typing that happens while the
     * query runs can't change the code handed to the unbound screen.
     */
    private String queriedCode;
    private ImageButton deleteButton;

    /**
     * 校验保单編號，保單編號必须以BX开头
     */
    private boolean isValidCode(String insuranceCode) {
        // Null or empty gives false. Otherwise the check ignores case: "bx0012" upper-cases to
        // "BX0012" and passes, while "AX0012" fails.
        return TextUtils.isEmpty(insuranceCode) ? false : insuranceCode.toUpperCase().startsWith("BX");
    }

    private void initViews() {
        TitleView titleView = findViewById(R.id.title_view);
        titleView.setTvTitle(getResources().getString(R.string.libperson_insurance));
        errorLabel = findViewById(R.id.insurance_error_label);
        insuranceEdit = findViewById(R.id.insurance_edit_label);
        // Wraps the hint from the layout in a 14dp AbsoluteSizeSpan (the true flag means dip) over
        // its full length. The hint then draws at that size whatever the field's text size is.
        SpannableString span = new SpannableString(insuranceEdit.getHint());
        AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(14, true);
        span.setSpan(span2, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        insuranceEdit.setHint(new SpannedString(span));

        queryButton = findViewById(R.id.query_button);
        codeLabel = findViewById(R.id.insurance_code_label);
        historyContainer = findViewById(R.id.history_insurance_code_container);
        errorContainer = findViewById(R.id.insurance_query_error_container);
        deleteButton = findViewById(R.id.insurance_delete_button);
        FontUtils.applyFont(this.getAssets(),titleView,insuranceEdit,errorLabel,codeLabel,queryButton);
    }

    @Override
    public void initData() {
        initViews();
        //如果主机不可达
        if (!HostReachability.isHostReachable()) {
            DialogManager dialogManager = new DialogManager(this,
                    getString(R.string.libperson_insurance_network_dialog_title),
                    getString(R.string.libperson_insurance_network_dialog_hint),
                    getString(R.string.libperson_insurance_network_dialog_button));
            dialogManager.setVerticalScreen(false);
            dialogManager.setClickOutIsCancle(true);
            dialogManager.showDialog();
        }
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtils.applyStatusBarStyle(this);
    }

    @Override
    public void setListeners() {
        insuranceEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//打开keyboard同时打开历史编號
                // Only one code is stored. An empty string means there is no history, so the
                // suggestion row stays hidden.
                String insCode = SPStoreManager.getInstance().getString("history_insurance_code_key", "");
                if (!insCode.isEmpty()) {
                    codeLabel.setText(insCode);
                    historyContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        insuranceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit recomputes insuranceCode and the button states. When the field is
                // empty, the query button is disabled and dimmed to half alpha.
                insuranceCode = s.toString().trim();
                if (!insuranceCode.isEmpty()) {
                    deleteButton.setVisibility(View.VISIBLE);
                    queryButton.setEnabled(true);
                    queryButton.setAlpha(1f);
                } else {
                    deleteButton.setVisibility(View.GONE);
                    queryButton.setEnabled(false);
                    queryButton.setAlpha(0.5f);
                }
                // Any edit hides an earlier error and the history row, including the edit made by
                // picking the suggestion.
                errorContainer.setVisibility(View.GONE);
                historyContainer.setVisibility(View.GONE);
            }
        });
        codeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filling the field fires afterTextChanged, which updates insuranceCode and
                // enables the query button. The cursor is then moved to the end of the text.
                insuranceEdit.setText(codeLabel.getText());
                insuranceEdit.setSelection(codeLabel.getText().length());
                historyContainer.setVisibility(View.GONE);
            }
        });

        //清除保單历史信息
        findViewById(R.id.istory_delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyContainer.setVisibility(View.GONE);
                // Clearing saves an empty string instead of removing the key, which matches the
                // isEmpty check in the field's click handler.
                SPStoreManager.getInstance().saveString("history_insurance_code_key", "");
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which hides this button and disables
                // the query button.
                insuranceEdit.setText("");
            }
        });

        queryButton.setOnClickListener(queryClickListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_insurance_query;
    }

    /**
     * Created as a field initializer when the activity is constructed, so it already exists when
     * setListeners attaches it. An invalid code shows error 10 inline and never reaches the
     * network. A valid code gets a new InsuranceManager2 on each click, with the callback attached
     * before the query starts. The code is saved to history right after queryInsurance is called,
     * whatever the result turns out to be.
     */
    private final View.OnClickListener queryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            historyContainer.setVisibility(View.GONE);
            if (!isValidCode(insuranceCode)) {
                errorContainer.setVisibility(View.VISIBLE);
                errorLabel.setText(getString(R.string.libperson_insurance_error_10));
                return;
            }
            InsuranceManager2 insuranceManager = new InsuranceManager2();
            insuranceManager.setQueryCallback(queryCallback);
            queriedCode = insuranceCode;
            insuranceManager.queryInsurance(InsuranceQueryActivity.this, insuranceCode);
            //保存历史信息
            SPStoreManager.getInstance().saveString("history_insurance_code_key", insuranceCode);
        }
    };

    private final InsuranceListener queryCallback = new InsuranceListener() {
        @Override
        public void onInsuranceLoaded(InsuranceInfo insuranceInfo) {
            // A null result is ignored, so no screen opens and no error is shown.
            if (insuranceInfo != null) {
                Intent intent = new Intent(InsuranceQueryActivity.this, InsuranceInfoActivity.class);
                // The whole InsuranceInfo object travels as an extra under insurance_info_key, so
                // it has to be a type that putExtra accepts.
                intent.putExtra("insurance_info_key", insuranceInfo);
                startActivity(intent);
            }
        }

        @Override
        public void onInsuranceError(String msg) {
            // A null message means the code is not bound, so the unbound screen opens.
            // queriedCode holds the code sent with the last query, not the field's current text.
            // Any other message is shown inline.
            if(msg == null){
                Intent intent = new Intent(InsuranceQueryActivity.this, InsuranceUnboundActivity.class);
                intent.putExtra("insurance_code_key", queriedCode);
                startActivity(intent);
            }else {
                errorContainer.setVisibility(View.VISIBLE);
                errorLabel.setText(msg);
            }
        }
    };
}
