/*
 * Dialog for entering a text value in two stages. Tapping the center picture reveals the text
 * field, the left and right buttons and the middle image, hides the picture and its OK button, and
 * opens the soft keyboard. Before that tap, the center OK button confirms with an empty string.
 * The left button cancels and the right button submits the trimmed text. Each of the three buttons
 * notifies the listener, which may be null, and then dismisses the dialog. keyboardShown records
 * whether showKeyboard has run since the last hide, so hideKeyboard acts only then.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8d.R;

public class EditorDialog extends BaseDialog {
    private final EditText messageInput;
    private InputMethodManager inputMethodManager;
    private boolean keyboardShown = false;

    /**
     * One of these methods is called per button press, just before the dialog is dismissed.
     */
    public interface EditorListener {
        void onConfirm(String text);

        void onSubmit(String text);

        void onCancel();
    }

    public EditorDialog(Context context, String title, final EditorListener listener) {
        super(context, R.style.fimisdk_custom_dialog);
        setContentView(R.layout.x8d_editor_dialog_custom);
        // A null title leaves the layout's title text as is.
        if (title != null) {
            ((TextView) findViewById(R.id.tv_title)).setText(title);
        }
        messageInput = (EditText) findViewById(R.id.tv_message);
        inputMethodManager = (InputMethodManager) messageInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        final TextView btnLeft = (TextView) findViewById(R.id.btn_left);
        final TextView btnRight = (TextView) findViewById(R.id.btn_right);
        final View imgMiddle = findViewById(R.id.img_middle);
        final ImageView centerPic = (ImageView) findViewById(R.id.x8_dialog_editor_name_center_pic);
        final Button centerOk = (Button) findViewById(R.id.x8_dialog_editor_name_center_ok);
        centerPic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                messageInput.setVisibility(View.VISIBLE);
                btnRight.setVisibility(View.VISIBLE);
                btnLeft.setVisibility(View.VISIBLE);
                imgMiddle.setVisibility(View.VISIBLE);
                centerPic.setVisibility(View.GONE);
                centerOk.setVisibility(View.GONE);
                showKeyboard();
            }
        });
        centerOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // This path always passes an empty string and does not reset keyboardShown.
                    listener.onConfirm("");
                }
                EditorDialog.this.dismiss();
            }
        });
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (listener != null) {
                    listener.onCancel();
                }
                // Reset so a later hideKeyboard call does nothing.
                keyboardShown = false;
                EditorDialog.this.dismiss();
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Leading and trailing whitespace is removed, so an all-space entry arrives as
                    // an empty string.
                    listener.onSubmit(messageInput.getText().toString().trim());
                }
                keyboardShown = false;
                EditorDialog.this.dismiss();
            }
        });
    }

    public void hideKeyboard() {
        // hideSoftInputFromWindow only closes the keyboard, so it never opens it even if the
        // keyboard was already closed.
        if (inputMethodManager != null && keyboardShown) {
            InputMethodManager inputMethodManager = this.inputMethodManager;
            inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
            keyboardShown = false;
        }
    }

    /**
     * Makes the field focusable and focused before asking for the keyboard, since showSoftInput
     * targets the view that has focus. keyboardShown becomes true whenever the input manager
     * exists, whatever showSoftInput returns.
     */
    public void showKeyboard() {

        messageInput.setFocusable(true);
        messageInput.setFocusableInTouchMode(true);
        messageInput.requestFocus();
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(messageInput, 0);
            keyboardShown = true;
        }
    }
}
