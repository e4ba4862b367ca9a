/*
 * Builds a two-button confirmation dialog from one shared layout, with four constructors that
 * differ only in which texts they set. Each constructor inflates the layout, hides or shows the
 * tip checkbox, fills the title only when one is given, sets the message, and wires the left and
 * right buttons to the matching ButtonClickListener callback. A null listener is allowed, and a
 * click then only closes the dialog. In the constructor that takes a tip, the dialog is dismissed
 * before the callback runs. The other three call the listener first and dismiss afterwards.
 */
package com.briritor.app.x8d.widget;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.briritor.app.x8d.R;

import app.ui.BaseDialog;

public class DoubleButtonDialog extends BaseDialog {
    /**
     * Public, so callers can reach the tip checkbox, for example to read from inside a button
     * callback whether it was ticked. Every constructor hides it except the one that takes a tip.
     */
    public CheckBox checkBox;
    public DoubleButtonDialog(Context context, String title, String msg,
                              final ButtonClickListener listener) {
        super(context, R.style.fimisdk_custom_dialog);

        super.setContentView(R.layout.x8d_double_dialog_custom);
        checkBox = (CheckBox) findViewById(R.id.x8_cb_sing_dialog);
        checkBox.setVisibility(View.GONE);
        
        // With a null title the title view keeps whatever text the layout gives it.
        if(title != null) {
            TextView txtTitle = (TextView) findViewById(R.id.tv_title);
            txtTitle.setText(title);
        }
        
        TextView txtMsg = (TextView) findViewById(R.id.tv_message);
        txtMsg.setText(msg);

        // The left view maps to onLeftClick and the right one to onRightClick. In this constructor
        // both keep their layout labels.
        TextView btnYes = (TextView) findViewById(R.id.btn_left);
        TextView btnNo = (TextView) findViewById(R.id.btn_right);

        btnYes.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftClick();
                }
                // Dismissal follows the callback, so the listener runs while the dialog is still
                // showing.
                dismiss();
            }
        });

        btnNo.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightClick();
                }
                dismiss();
            }
        });
    }

    /**
     * Same as the first constructor, except that the right button's label is replaced by right.
     * The left button keeps its layout label.
     */
    public DoubleButtonDialog(Context context, String title, String msg, String right, final ButtonClickListener listener) {
        super(context, R.style.fimisdk_custom_dialog);
        super.setContentView(R.layout.x8d_double_dialog_custom);
        checkBox = (CheckBox) findViewById(R.id.x8_cb_sing_dialog);
        checkBox.setVisibility(View.GONE);

        if(title != null) {
            TextView txtTitle = (TextView) findViewById(R.id.tv_title);
            txtTitle.setText(title);
        }

        TextView txtMsg = (TextView) findViewById(R.id.tv_message);
        txtMsg.setText(msg);

        TextView btnYes = (TextView) findViewById(R.id.btn_left);
        TextView btnNo = (TextView) findViewById(R.id.btn_right);
        btnNo.setText(right);

        btnYes.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftClick();
                }
                dismiss();
            }
        });

        btnNo.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightClick();
                }
                dismiss();
            }
        });
    }

    /**
     * Only title is null-checked; left, right and msg go straight to setText.
     */
    public DoubleButtonDialog(Context context, String title, String msg, String left,String right,
                              final ButtonClickListener listener) {
        super(context, R.style.fimisdk_custom_dialog);

        super.setContentView(R.layout.x8d_double_dialog_custom);
        checkBox = (CheckBox) findViewById(R.id.x8_cb_sing_dialog);
        checkBox.setVisibility(View.GONE);

        if(title != null) {
            TextView txtTitle = (TextView) findViewById(R.id.tv_title);
            txtTitle.setText(title);
        }

        TextView txtMsg = (TextView) findViewById(R.id.tv_message);
        txtMsg.setText(msg);

        TextView btnYes = (TextView) findViewById(R.id.btn_left);
        TextView btnNo = (TextView) findViewById(R.id.btn_right);
        btnYes.setText(left);
        btnNo.setText(right);

        btnYes.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftClick();
                }
                dismiss();
            }
        });

        btnNo.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightClick();
                }
                dismiss();
            }
        });
    }


    /**
     * The only constructor that shows the checkbox, labelled with tip. Its click handlers dismiss
     * first and then call the listener, so the dialog has already been asked to close when
     * onLeftClick or onRightClick runs. checkBox still holds its checked state at that point.
     */
    public DoubleButtonDialog(Context context, String title, String msg, String left, String right, String tip,
                              final ButtonClickListener listener) {
        super(context, R.style.fimisdk_custom_dialog);

        super.setContentView(R.layout.x8d_double_dialog_custom);
        checkBox = (CheckBox) findViewById(R.id.x8_cb_sing_dialog);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setText(tip);

        if(title != null) {
            TextView txtTitle = (TextView) findViewById(R.id.tv_title);
            txtTitle.setText(title);
        }

        TextView txtMsg = (TextView) findViewById(R.id.tv_message);
        txtMsg.setText(msg);

        TextView btnYes = (TextView) findViewById(R.id.btn_left);
        TextView btnNo = (TextView) findViewById(R.id.btn_right);
        btnYes.setText(left);
        btnNo.setText(right);

        btnYes.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onLeftClick();
                }
            }
        });

        btnNo.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onRightClick();
                }
            }
        });
    }


    /**
     * onLeftClick has an empty default, so an implementation only has to supply onRightClick. The
     * interface can therefore be written as a lambda that handles the right button alone.
     */
    public interface ButtonClickListener {
        default void onLeftClick() {

        }
        void onRightClick();
    }

}
