/*
 * Turns a finished numeric entry into a call on the listener. The keyboard's done action (or an
 * Enter key event) and the field losing focus both run commit. commit trims the text, strips the
 * fixed suffix when it ends the text, and parses the rest as an int. A good parse goes to
 * onInputChanged with the view's id; a failed parse goes to onInputError with code 1 and the
 * stripped text.
 */
package com.briritor.app.x8d.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * A number field with a fixed suffix (e.g. "%") kept after the digits. When the input is done
 * (the keyboard's done key or leaving the field) the number is handed to the listener; text that
 * is no whole number goes to onInputError with code 1.
 */
public class X8FixedEditText extends EditText {

    public interface OnInputChangedListener {
        void onInputChanged(int id, int value);

        void onInputError(EditText editText, int code, String text);
    }

    public static final int ERROR_NOT_A_NUMBER = 1;

    private String fixedText = "";
    private OnInputChangedListener listener;
    /**
     * True only while the done action clears focus, so the focus listener that clearFocus calls on
     * the way does not commit the same text a second time.
     */
    private boolean clearingAfterCommit;

    public X8FixedEditText(Context context) {
        this(context, null);
    }

    public X8FixedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                commit();
                clearingAfterCommit = true;
                clearFocus();
                clearingAfterCommit = false;
                return true;
            }
            return false;
        });
        setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus && !clearingAfterCommit) {
                commit();
            }
        });
    }

    public void setFixedText(String fixedText) {
        this.fixedText = fixedText == null ? "" : fixedText;
    }

    public void setOnInputChangedListener(OnInputChangedListener listener) {
        this.listener = listener;
    }

    private void commit() {
        String text = getText().toString().trim();
        // With suffix "%", the text " 45 %" trims to "45 %" and then to "45"; an empty suffix
        // leaves the trimmed text as typed.
        if (!fixedText.isEmpty() && text.endsWith(fixedText)) {
            text = text.substring(0, text.length() - fixedText.length()).trim();
        }
        if (listener == null) {
            return;
        }
        try {
            listener.onInputChanged(getId(), Integer.parseInt(text));
        } catch (NumberFormatException e) {
            listener.onInputError(this, ERROR_NOT_A_NUMBER, text);
        }
    }
}
