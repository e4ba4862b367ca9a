/*
 * Builds a one-button confirmation dialog from one shared layout, with three constructors that
 * differ in how the checkbox behaves. The first always hides the checkbox. The second can show it
 * and keeps its state in the shared store under "sp_key_not_tips", then reports that state to the
 * callback. The third shows a second message and passes checkbox clicks to a listener the caller
 * supplies. In every variant the confirm button dismisses the dialog before the callback runs.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.briritor.app.x8d.R;
import com.briritor.kernel.store.shared.SPStoreManager;

public class CheckBoxDialog extends BaseDialog {

    /**
     * Every constructor sets this field. The checkbox stays in the view tree even when hidden, so
     * isChecked can still be read.
     */
    private CheckBox checkBox;

    /**
     * Both methods default to doing nothing, so a caller overrides only the one it needs. The
     * second constructor calls both, in this order, on one click.
     */
    public interface ConfirmCallback {
        default void onSure() {
        }

        default void onSureWithCheck(boolean isCheck) {

        }
    }

    public CheckBoxDialog(Context context, String title, String message, ConfirmCallback callback) {
        super(context, R.style.fimisdk_custom_dialog);
        setContentView(R.layout.x8d_view_custom_dialog);

        checkBox = findViewById(R.id.x8_cb_sing_dialog);
        checkBox.setVisibility(View.GONE);

        TextView titleContent = findViewById(R.id.tv_title);
        if (title != null) {
            titleContent.setVisibility(View.VISIBLE);
            titleContent.setText(title);
        } else {
            // INVISIBLE rather than GONE keeps the title's space in the layout when no title is
            // given. The other constructors leave the title view as the layout sets it.
            titleContent.setVisibility(View.INVISIBLE);
        }
        TextView messageContent = findViewById(R.id.tv_message);
        messageContent.setText(message);
        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs. With a null callback the
                // button only closes the dialog.
                CheckBoxDialog.this.dismiss();
                if (callback != null) {
                    callback.onSure();
                }
            }
        });
    }

    /**
     * Lets callers read or change the checkbox after construction, whichever constructor built the
     * dialog.
     */
    public CheckBox getCheckBox() {
        return checkBox;
    }

    /**
     * leftText labels the confirm button. isSync decides whether the checkbox is shown and tied to
     * the stored flag.
     */
    public CheckBoxDialog(Context context, String title, String message, String leftText, boolean isSync, ConfirmCallback callback) {
        super(context, R.style.fimisdk_custom_dialog);
        setContentView(R.layout.x8d_view_custom_dialog);

        checkBox = findViewById(R.id.x8_cb_sing_dialog);
        if (isSync) {
            checkBox.setVisibility(View.VISIBLE);
            // Restores the saved choice. It is unchecked when nothing has been stored yet.
            boolean notTipAgain = SPStoreManager.getInstance().getBoolean("sp_key_not_tips", false);
            checkBox.setChecked(notTipAgain);

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is written on every click, not on confirm, so the choice is stored
                    // even if the confirm button is never pressed.
                    boolean checked = checkBox.isChecked();
                    if (checked) {
                        SPStoreManager.getInstance().saveObject("sp_key_not_tips", true);
                    } else {
                        SPStoreManager.getInstance().saveObject("sp_key_not_tips", false);
                    }
                }
            });
        } else {
            checkBox.setVisibility(View.GONE);
        }
        if (title != null) {
            TextView titleContent = findViewById(R.id.tv_title);
            titleContent.setText(title);
        }
        TextView messageContent = findViewById(R.id.tv_message);
        messageContent.setText(message);

        Button sure = findViewById(R.id.tv_sure);
        sure.setText(leftText);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBoxDialog.this.dismiss();
                if (callback != null) {
                    callback.onSure();
                    // isChecked reports the checkbox's current state even when it is hidden.
                    callback.onSureWithCheck(checkBox.isChecked());
                }
            }
        });
    }

    /**
     * Here the checkbox belongs to the caller: isChecked sets the initial tick, checkCallback
     * receives clicks, and nothing is written to the store.
     */
    public CheckBoxDialog(Context context, String title, String message, String message2, String leftText, boolean isSync, ConfirmCallback callback, View.OnClickListener checkCallback, boolean isChecked) {
        super(context, R.style.fimisdk_custom_dialog);
        setContentView(R.layout.x8d_view_custom_dialog);

        checkBox = findViewById(R.id.x8_cb_sing_dialog);
        if (isSync) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(isChecked);
            checkBox.setOnClickListener(checkCallback);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        if (title != null) {
            TextView titleContent = findViewById(R.id.tv_title);
            titleContent.setText(title);
        }
        TextView messageContent = findViewById(R.id.tv_message);
        messageContent.setText(message);
        TextView messageContent2 = findViewById(R.id.tv_message_two);
        // This variant always makes the second message line visible.
        messageContent2.setVisibility(View.VISIBLE);
        messageContent2.setText(message2);

        Button sure = findViewById(R.id.tv_sure);
        sure.setText(leftText);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBoxDialog.this.dismiss();
                // Only onSure is called here, never onSureWithCheck. Callers read the checkbox
                // through checkCallback or getCheckBox.
                callback.onSure();
            }
        });
    }
}
