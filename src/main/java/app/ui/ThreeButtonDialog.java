/*
 * Shows a dialog with a title, one or two messages and three labelled buttons. Each button calls
 * the matching listener method and then dismisses the dialog.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briritor.app.x8d.R;

public class ThreeButtonDialog extends BaseDialog {
    public ThreeButtonDialog(Context context, String title, String msg1, String msg2, String leftBtn, String middleBtn, String rightBtn, ThreeButtonListener listener) {
        super(context, R.style.fimisdk_custom_dialog);
        this.setContentView(R.layout.x8d_three_dialog_custom);
        TextView tv = findViewById(R.id.tv_title);
        // A null title shows as empty, since TextView.setText(null) displays no text.
        tv.setText(title);
        tv = findViewById(R.id.tv_message1);
        tv.setText(msg1);
        tv = findViewById(R.id.tv_message2);
        // A null msg2 hides the second message. Any other value, even an empty one, shows it.
        if (msg2 == null) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(msg2);
            tv.setVisibility(View.VISIBLE);
        }
        Button btn = findViewById(R.id.btn_left);
        btn.setText(leftBtn);
        btn = findViewById(R.id.btn_middle);
        btn.setText(middleBtn);
        btn = findViewById(R.id.btn_right);
        btn.setText(rightBtn);
        // The buttons are looked up again to attach listeners after their labels are set. Both
        // lookups return the same views.
        btn = findViewById(R.id.btn_left);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three handlers call the listener first and dismiss second. With a null
                // listener a click just closes the dialog.
                if (listener != null) {
                    listener.onLeftClick();
                }
                ThreeButtonDialog.this.dismiss();
            }
        });
        btn = findViewById(R.id.btn_middle);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMiddleClick();
                }
                ThreeButtonDialog.this.dismiss();
            }
        });
        btn = findViewById(R.id.btn_right);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightClick();
                }
                ThreeButtonDialog.this.dismiss();
            }
        });
    }

    /**
     * Each method matches one button, and the dialog calls exactly one of them per click.
     */
    public interface ThreeButtonListener {
        void onLeftClick();

        void onRightClick();

        void onMiddleClick();
    }
}
