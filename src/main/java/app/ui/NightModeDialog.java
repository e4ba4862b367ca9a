/*
 * Shows a confirmation dialog built from string resource ids: a title, an info line, one or two
 * warning lines and a checkbox. It shows either a cancel and a confirm button, or a single OK
 * button. Confirm and OK report the checkbox state through onConfirm; the left button and the
 * cancel listener report it through onCancel. The views are set up in onCreate, so setHideCheckBox
 * must be called before the dialog is first shown. The listener is read at click time.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.briritor.app.x8d.R;

public class NightModeDialog extends BaseDialog {

    /**
     * String resource ids, applied in onCreate.
     */
    private int title;
    private int infoText;
    private int warnText;
    /**
     * 0 means there is no second warning, and its text view is hidden.
     */
    private int warnText2;

    private boolean hideCheckBox;
    private boolean onlyOkButton;
    private CheckBox checkBox;

    /**
     * onCancel defaults to a no-op.
     */
    public static interface NightModeListener {
        void onConfirm(boolean isChecked);

        default void onCancel(boolean isChecked) {

        }
    }


    private NightModeListener listener;

    /**
     * The constructors chain to the six-argument one. They default to no second warning and two
     * buttons.
     */
    public NightModeDialog(Context context, int title, int infoText, int warnText) {
        this(context, title, infoText, warnText, 0, false);
    }

    public NightModeDialog(Context context, int title, int infoText, int warnText, int warnText2) {
        this(context, title, infoText, warnText, warnText2, false);
    }

    public NightModeDialog(Context context, int title, int infoText, int warnText, int warnText2, boolean onlyOkButton) {
        super(context, R.style.fimisdk_custom_dialog);
        this.title = title;
        this.infoText = infoText;
        this.warnText = warnText;
        this.onlyOkButton = onlyOkButton;
        this.warnText2 = warnText2;
    }

    /**
     * Dismisses first, then reports cancel with the current tick state.
     */
    private void onLeftClicked(View v) {
        dismiss();
        if (listener != null) {
            listener.onCancel(checkBox.isChecked());
        }
    }

    /**
     * Right and OK both report onConfirm, so the listener cannot tell which button was pressed.
     */
    private void onRightClicked(View v) {
        dismiss();
        if (listener != null) {
            listener.onConfirm(checkBox.isChecked());
        }
    }

    private void onOkClicked(View v) {
        dismiss();
        if (listener != null) {
            listener.onConfirm(checkBox.isChecked());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.x8d_dialog_toggle_night_mode);

        View btn = findViewById(R.id.btn_left);
        btn.setOnClickListener(this::onLeftClicked);

        View btnRight = findViewById(R.id.btn_right);
        btnRight.setOnClickListener(this::onRightClicked);

        // The middle image is shown only in the two-button layout.
        View imgMiddle = findViewById(R.id.img_middle);


        View infoTips = findViewById(R.id.btn_ok);
        infoTips.setOnClickListener(this::onOkClicked);
        checkBox = findViewById(R.id.cb_not_again);
        // Visibility is set on every create, so the constructor flag alone decides which buttons
        // appear.
        if (onlyOkButton) {
            btn.setVisibility(View.GONE);
            btnRight.setVisibility(View.GONE);
            infoTips.setVisibility(View.VISIBLE);
            imgMiddle.setVisibility(View.GONE);
        } else {
            btn.setVisibility(View.VISIBLE);
            btnRight.setVisibility(View.VISIBLE);
            infoTips.setVisibility(View.GONE);
            imgMiddle.setVisibility(View.VISIBLE);
        }

        // Back or outside cancel reports through onCancel like the left button. dismiss() in the
        // button handlers does not fire this listener, so the listener is notified once.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel(checkBox.isChecked());
                }
            }
        });
        TextView textView = findViewById(R.id.tv_title);
        textView.setText(this.title);

        textView = findViewById(R.id.tv_info_tips);
        textView.setText(this.infoText);
        textView = findViewById(R.id.tv_warn_tips);
        textView.setText(this.warnText);

        textView = findViewById(R.id.tv_warn2_tips);

        // 0 is treated as no text, since a valid resource id is never 0.
        if (warnText2 == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(warnText2);
        }

        // This only hides the checkbox, so setting the flag after the dialog has been created has
        // no effect.
        if (hideCheckBox) {
            checkBox.setVisibility(View.GONE);
        }
    }

    public void setHideCheckBox(boolean hideCheckBox) {
        this.hideCheckBox = hideCheckBox;
    }

    /**
     * The listener is read on each click, so it can be replaced at any time. With null, clicks
     * only dismiss the dialog.
     */
    public void setListener(NightModeListener listener) {
        this.listener = listener;
    }


}
