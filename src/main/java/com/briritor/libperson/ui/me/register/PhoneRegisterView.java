/*
 * Builds the phone-number sign-up form. Per-field watchers update one validity flag each, and the
 * register button needs all three flags plus the privacy checkbox. A RegisterPresenter holds this
 * view as its ProgressListener and drives the get-code countdown and the error hint through its
 * callbacks. The getCodeEnabled flag links the countdown to updateGetCodeButton, so edits during a
 * countdown cannot re-enable the label. Unlike the e-mail form, this form takes 4-character codes
 * and reports success to its SuccessListener from onSuccess.
 */
package com.briritor.libperson.ui.me.register;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.host.ComonStaticURL;
import com.briritor.libperson.R;
import com.briritor.libperson.ui.web.UserProtocolWebViewActivity;
import com.briritor.widget.X8ToastUtil;

import app.listener.ProgressListener;
import presenter.RegisterPresenter;
import app.util2.AppInfo;
import app.util2.InputValidator;

public class PhoneRegisterView extends FrameLayout implements ProgressListener {
    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText verifyCodeEdit;
    private TextView getCodeView;
    private TextView errorHintView;
    private Button registerButton;
    private RegisterPresenter presenter;
    /**
     * All four flags start false, so the register button is disabled until each field is edited
     * into range and the box is ticked.
     */
    private boolean phoneValid;
    private boolean passwordValid;
    private boolean verifyCodeValid;
    private boolean privacyChecked;
    /**
     * Cleared during a countdown and restored when it ends; updateGetCodeButton and onProgress
     * share it.
     */
    private boolean getCodeEnabled = true;
    /**
     * Stays null until setOnRegisterSuccessListener runs, and a success callback then has no
     * effect.
     */
    private SuccessListener successListener;
    /**
     * A single listener instance is shared by the three fields, since onEditorAction ignores which
     * field fired.
     */
    private final TextView.OnEditorActionListener editorActionListener = (v, actionId, event) -> onEditorAction(v, actionId, event);

    public PhoneRegisterView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * This constructor is the path used when the view is declared in a layout file; it runs the
     * same setup as the one-argument constructor.
     */
    public PhoneRegisterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // The presenter is built first with this view as its listener, so the overridden
        // ProgressListener methods below receive its results.
        this.presenter = new RegisterPresenter(this, context);
        // Using this as the inflation root adds the layout's children directly to this
        // FrameLayout.
        View view = View.inflate(context, R.layout.libperson_register_by_phone, this);

        this.phoneEdit = view.findViewById(R.id.edt_phone);
        this.passwordEdit = view.findViewById(R.id.edt_password);
        this.verifyCodeEdit = view.findViewById(R.id.edt_verify_code);
        this.getCodeView = view.findViewById(R.id.tv_get_verify_code);
        this.errorHintView = view.findViewById(R.id.tv_error_hint);
        this.registerButton = view.findViewById(R.id.btn_register);

        // 设置所有编辑框的文本变化监听
        this.phoneEdit.addTextChangedListener(new PhoneFieldWatcher(this.phoneEdit));
        // Each watcher keeps the field it is attached to, so its afterTextChanged can branch on
        // that field's id.
        this.passwordEdit.addTextChangedListener(new PhoneFieldWatcher(this.passwordEdit));
        this.verifyCodeEdit.addTextChangedListener(new PhoneFieldWatcher(this.verifyCodeEdit));

        // 设置软键盘完成事件监听
        this.phoneEdit.setOnEditorActionListener(this.editorActionListener);
        this.passwordEdit.setOnEditorActionListener(this.editorActionListener);
        this.verifyCodeEdit.setOnEditorActionListener(this.editorActionListener);

        // 隐私政策复选框
        CheckBox privacyCheckBox = view.findViewById(R.id.cb_privacy);
        privacyCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> this.onPrivacyCheckedChanged(buttonView, isChecked));

        // 显示/隐藏密码
        view.findViewById(R.id.iv_show_password).setOnClickListener(v -> this.togglePasswordVisibility(v));

        // 注册按钮点击
        this.registerButton.setOnClickListener(v -> this.onRegisterClick(context, v));

        // 获取验证码按钮
        this.getCodeView.setEnabled(false);
        // Disabled at the start because the phone field is empty; updateGetCodeButton enables it
        // once the number validates.
        this.getCodeView.setOnClickListener(v -> this.onGetCodeClick(v));

        // 隐私政策协议
        TextView privacyText = view.findViewById(R.id.tv_privacy_policy);
        // Without LinkMovementMethod the ClickableSpans in the agreement text would not react to
        // taps.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setText(buildAgreementText(context));
    }

    private void onPrivacyCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stores the checkbox state so refreshSubmitState can combine it with the text flags.
        this.privacyChecked = isChecked;
        this.refreshSubmitState();
    }

    private void togglePasswordVisibility(View v) {
        // The icon's selected flag records the current mode: a selected icon means plain text, and
        // an unselected one means a masked password.
        boolean show = !v.isSelected();
        v.setSelected(show);
        if (show) {
            this.passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            this.passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    private void refreshSubmitState() {
        // Example: a valid phone number, a 12-character password and a 4-character code with the
        // box ticked give true and enable the button.
        this.registerButton.setEnabled(this.phoneValid && this.passwordValid && this.verifyCodeValid && this.privacyChecked);
    }

    private void onRegisterClick(Context context, View v) {
        AppInfo.hideKeyboard(context);
        String phone = this.phoneEdit.getText().toString().trim();
        String password = this.passwordEdit.getText().toString().trim();
        String verifyCode = this.verifyCodeEdit.getText().toString().trim();

        // The phone number is checked first, then the password, then the code, and only the first
        // failure is toasted before returning.
        if (!this.phoneValid) {
            X8ToastUtil.showToast(context, R.string.libperson_invalid_phone, Toast.LENGTH_SHORT);
            return;
        }
        if (!this.passwordValid) {
            X8ToastUtil.showToast(context, R.string.libperson_invalid_passwd, Toast.LENGTH_SHORT);
            return;
        }
        if (!this.verifyCodeValid) {
            X8ToastUtil.showToast(context, R.string.libperson_invalid_verifycode, Toast.LENGTH_SHORT);
            return;
        }
        // The arguments go in the order phone, code, password, all trimmed.
        this.presenter.registerByPhone(phone, verifyCode, password);
    }

    private void onGetCodeClick(View v) {
        // Whether the label is clickable is settled elsewhere; this handler only reads the trimmed
        // number.
        String phone = this.phoneEdit.getText().toString().trim();
        presenter.sendVerifyCode(phone, 0);
    }

    /**
     * Opens UserProtocolWebViewActivity with the address and title in the web_url and web_title
     * extras.
     */
    public void openAgreementPage(String url, String title) {
        Intent intent = new Intent(getContext(), UserProtocolWebViewActivity.class);
        intent.putExtra("web_url", url);
        intent.putExtra("web_title", title);
        getContext().startActivity(intent);
    }

    private SpannableString buildAgreementText(Context context) {
        String part1 = context.getString(R.string.register_select_service1);
        String part2 = context.getString(R.string.register_select_service2);
        String part3 = context.getString(R.string.register_select_service3);
        String part4 = context.getString(R.string.register_select_service4);
        String part5 = context.getString(R.string.register_select_service5);
        // Span ranges come from running sums of part lengths. With parts of lengths 4, 6, 3, 5 and
        // 2, the tint covers [0,4), [10,13) and [18,20), and the links cover [4,10) and [13,18).
        SpannableString spannableString = new SpannableString(part1 + part2 + part3 + part4 + part5);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.register_agreement)), 0, part1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.register_agreement)), part1.length() + part2.length(), part1.length() + part2.length() + part3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.register_agreement)), part1.length() + part2.length() + part3.length() + part4.length(), part1.length() + part2.length() + part3.length() + part4.length() + part5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Part 2 links to the policy URL, and its page title comes from the user-agreement string.
        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 打开用户协议页面
                openAgreementPage(ComonStaticURL.getPolicyUrl(), context.getString(R.string.person_setting_user_agreement));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Overrides the link paint from super with the click color and no underline.
                ds.setColor(PhoneRegisterView.this.getResources().getColor(R.color.register_agreement_click));
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(userAgreementSpan, part1.length(), part1.length() + part2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Part 4 links to the privacy URL with the privacy title; part 5 here comes from
        // register_select_service5.
        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 打开隐私政策页面
                openAgreementPage(ComonStaticURL.getPrivacyUrl(), context.getString(R.string.person_setting_user_privacy));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(PhoneRegisterView.this.getResources().getColor(R.color.register_agreement_click));
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(privacyPolicySpan, part1.length() + part2.length() + part3.length(), part1.length() + part2.length() + part3.length() + part4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Acts only on Send or Done from the IME, or on a hardware Enter key-down; any other
        // action falls through untouched.
        if ((EditorInfo.IME_ACTION_SEND != actionId && EditorInfo.IME_ACTION_DONE != actionId) && (event == null || KeyEvent.KEYCODE_ENTER != event.getKeyCode() || event.getAction() != KeyEvent.ACTION_DOWN)) {
            return false;
        }
        AppInfo.hideKeyboard(this.getContext());
        // Hides the keyboard but still returns false, so the default editor-action handling also
        // runs.
        return false;
    }

    private void updateGetCodeButton(boolean phoneValid) {

        // During a countdown the label is forced off; outside one it tracks whether the phone
        // number is valid.
        if (!getCodeEnabled) {
            getCodeView.setEnabled(false);
        } else {
            this.getCodeView.setEnabled(phoneValid);
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(boolean disable, int i) {
        if (disable) {
            this.getCodeEnabled = true;
            this.getCodeView.setEnabled(true);
            this.getCodeView.setText(R.string.login_btn_verification);
        } else {
            this.getCodeEnabled = false;
            this.getCodeView.setEnabled(false);
            this.getCodeView.setText(i + "s");
        }
    }

    @Override
    public void onSuccess(boolean disable, String msg) {
        if (disable) {
            SuccessListener listener = this.successListener;
            if (listener != null) {
                listener.onSuccess();
            }
        } else if (msg != null) {
            this.errorHintView.setVisibility(VISIBLE);
            this.errorHintView.setText(msg);
        }
    }

    @Override
    public void onFailure(boolean success, String msg) {
        if (success) {
            this.getCodeView.setEnabled(false);
            this.errorHintView.setText("");
        } else {
            this.errorHintView.setVisibility(VISIBLE);
            this.errorHintView.setText(msg);
        }
    }

    @Override
    public void onCancel(boolean success, String msg) {
    }

    public void setOnRegisterSuccessListener(SuccessListener listener) {
        this.successListener = listener;
    }

    public interface SuccessListener {
        void onSuccess();
    }

    /**
     * Attached once per field; beforeTextChanged and onTextChanged are unused.
     */
    private class PhoneFieldWatcher implements TextWatcher {
        private final EditText watchedEdit;

        public PhoneFieldWatcher(EditText editText) {
            this.watchedEdit = editText;
        }

        @Override
        public void afterTextChanged(Editable s) {
            int id = this.watchedEdit.getId();
            if (id == R.id.edt_phone) {
                // The trimmed number is checked by InputValidator, and the get-code label is
                // updated before the submit button.
                PhoneRegisterView.this.phoneValid = InputValidator.isValidPhone(s.toString().trim());
                PhoneRegisterView.this.updateGetCodeButton(PhoneRegisterView.this.phoneValid);
                PhoneRegisterView.this.refreshSubmitState();
            } else {
                if (id == R.id.edt_password) {
                    // The password must be 8 to 16 characters long; for example, 8 passes and 17
                    // fails.
                    PhoneRegisterView.this.passwordValid = s.length() >= 8 && s.length() <= 16;
                    PhoneRegisterView.this.refreshSubmitState();
                } else if (id == R.id.edt_verify_code) {
                    // The code passes only at exactly 4 characters, shorter than the e-mail form's
                    // 6.
                    PhoneRegisterView.this.verifyCodeValid = s.length() == 4;
                    PhoneRegisterView.this.refreshSubmitState();
                }
            }
            // Every edit in any field wipes the error text, but the hint view stays visible.
            errorHintView.setText("");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
