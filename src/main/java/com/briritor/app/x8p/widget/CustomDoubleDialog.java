/*
 * Builds a dialog from one shared layout holding a title, a message, left and right buttons and a
 * check box, with four constructor variants. The variants differ only in which texts they set and
 * whether the check box is shown, and a null title keeps the layout's own title text. A click on
 * either button dismisses the dialog and calls the matching ButtonClickListener method, if a
 * listener was given. The check-box variant dismisses first; the others call the listener first.
 */
package com.briritor.app.x8p.widget;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.briritor.app.x8p.R;

import app.ui.BaseDialog;

public class CustomDoubleDialog extends BaseDialog {
    /**
     * Public so callers can read whether it is checked; only the check-box constructor shows it,
     * and every other constructor hides it.
     */
    public CheckBox checkBox;

    /**
     * 构造函数
     *
     * @param context       上下文环境
     * @param message       dialog的消息文本
     * @param leftButton    左侧按钮文本
     * @param rightButton   右侧按钮文本
     * @param buttonCliListener 按钮点击事件监听器
     */

    public CustomDoubleDialog(Context context, String title, String message, String leftButton, String rightButton, ButtonClickListener buttonCliListener) {
        // The left and right texts given here replace the layout's button labels, and the check
        // box is hidden.
        super(context, R.style.fimisdk_custom_dialog);
        setContentView(R.layout.x8s21_double_dialog_custom);
        checkBox = findViewById(R.id.x8_cb_sing_dialog);
        checkBox.setVisibility(View.GONE);
        // The title is set only when it is non-null, so passing null keeps whatever text the
        // layout defines.
        if(title!=null) {
            TextView titleTv = findViewById(R.id.tv_title);
            titleTv.setText(title);
        }
        TextView messageTv = findViewById(R.id.tv_message);
        messageTv.setText(message);
        TextView leftButtonTv = findViewById(R.id.btn_left);
        TextView rightButtonTv = findViewById(R.id.btn_right);
        leftButtonTv.setText(leftButton);
        rightButtonTv.setText(rightButton);
        leftButtonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the button only dismisses the dialog.
                if (buttonCliListener != null)
                    buttonCliListener.onLeftClick();
                dismiss();
            }
        });
        rightButtonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonCliListener != null)
                    buttonCliListener.onRightClick();
                dismiss();
            }
        });

    }

    /**
     * 构造函数
     *
     * @param context       上下文环境
     * @param message       dialog的消息文本
     * @param rightButton   右侧按钮文本
     * @param buttonCliListener 按钮点击事件监听器
     */

    public CustomDoubleDialog(Context context, String title, String message, String rightButton, ButtonClickListener buttonCliListener) {
        // Only the right button label is set; the left button keeps the layout's text but still
        // reports onLeftClick.
        super(context, R.style.fimisdk_custom_dialog);
        setContentView(R.layout.x8s21_double_dialog_custom);
        checkBox = findViewById(R.id.x8_cb_sing_dialog);
        checkBox.setVisibility(View.GONE);
        if(title!=null) {
            TextView titleTv = findViewById(R.id.tv_title);
            titleTv.setText(title);
        }
        TextView messageTv = findViewById(R.id.tv_message);
        messageTv.setText(message);
        TextView leftButtonTv = findViewById(R.id.btn_left);
        TextView rightButtonTv = findViewById(R.id.btn_right);
        rightButtonTv.setText(rightButton);
        // The left button is wired exactly as in the other constructors, even though its text is
        // not supplied.
        leftButtonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonCliListener != null)
                    buttonCliListener.onLeftClick();
                dismiss();
            }
        });
        rightButtonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonCliListener != null)
                    buttonCliListener.onRightClick();
                dismiss();
            }
        });

    }

    /**
     * 构造函数
     *
     * @param context       上下文环境
     * @param message       dialog的消息文本
     * @param buttonCliListener 按钮点击事件监听器
     */
    public CustomDoubleDialog(Context context, String title, String message, ButtonClickListener buttonCliListener) {
        // Neither button label is set, so both buttons show the layout's default texts.
        super(context, R.style.fimisdk_custom_dialog);
        setContentView(R.layout.x8s21_double_dialog_custom);
        checkBox = findViewById(R.id.x8_cb_sing_dialog);
        checkBox.setVisibility(View.GONE);
        if(title!=null) {
            TextView titleTv = findViewById(R.id.tv_title);
            titleTv.setText(title);
        }
        TextView messageTv = findViewById(R.id.tv_message);
        messageTv.setText(message);
        TextView leftButtonTv = findViewById(R.id.btn_left);
        TextView rightButtonTv = findViewById(R.id.btn_right);
        leftButtonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonCliListener != null)
                    buttonCliListener.onLeftClick();
                dismiss();
            }
        });
        rightButtonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonCliListener != null)
                    buttonCliListener.onRightClick();
                dismiss();
            }
        });
    }

    /**
     * 构造函数
     *
     * @param context       上下文环境
     * @param message       dialog的消息文本
     * @param leftButton    左侧按钮文本
     * @param rightButton   右侧按钮文本
     * @param rightButtonClickListener 按钮点击事件监听器
     * @param checkBoxMsg   复选框文本
     */

    public CustomDoubleDialog(Context context, String title, String message, String leftButton, String rightButton, String checkBoxMsg, final ButtonClickListener rightButtonClickListener) {
        // The only variant that shows the check box, with checkBoxMsg as its label; despite its
        // parameter name, the listener receives clicks from both buttons.
        super(context, R.style.fimisdk_custom_dialog);
        setContentView(R.layout.x8s21_double_dialog_custom);
        checkBox = findViewById(R.id.x8_cb_sing_dialog);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setText(checkBoxMsg);
        if(title!=null) {
            TextView titleTv = findViewById(R.id.tv_title);
            titleTv.setText(title);
        }
        TextView messageTv = findViewById(R.id.tv_message);
        messageTv.setText(message);
        TextView leftButtonTv = findViewById(R.id.btn_left);
        TextView rightButtonTv = findViewById(R.id.btn_right);
        leftButtonTv.setText(leftButton);
        rightButtonTv.setText(rightButton);
        leftButtonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here dismiss() is called before the listener, so the listener runs after
                // dismissal has been requested; the public checkBox field can still be read for
                // its state.
                dismiss();
                if (rightButtonClickListener != null)
                    rightButtonClickListener.onLeftClick();
            }
        });
        rightButtonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (rightButtonClickListener != null)
                    rightButtonClickListener.onRightClick();
            }
        });
    }

    /**
     * 按钮点击事件监听器接口
     */
    public interface ButtonClickListener {
        /**
         * onLeftClick has an empty default, so only onRightClick must be implemented, and the
         * interface can be written as a lambda.
         */
        default void onLeftClick(){};
        void onRightClick();
    }
}
