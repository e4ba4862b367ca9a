/*
 * Modal result dialog with a title, up to two message lines, a state image and one confirm button.
 * The first constructor shows text messages and colors the first one by whether it matches the
 * normal result string. The second hides the first line, shows its message in the second line and
 * sets the state image from a resource id. Both turn off closing by outside touch and consume the
 * first back key press. In both, the confirm button dismisses the dialog and then calls the
 * listener if there is one.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8d.R;

public class ImuResultDialog extends BaseDialog {
    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * A null title keeps the layout's title, and a null message or message2 hides that line.
     * showStateImage decides whether the state image shows.
     */
    public ImuResultDialog(Context context, String title, String message, String message2, boolean showStateImage, final ConfirmListener listener) {
        super(context, R.style.fimisdk_custom_dialog);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.x8d_imu_view_custom_dialog);
        final TextView tv_message = (TextView) findViewById(R.id.tv_message);
        final TextView tv_message2 = (TextView) findViewById(R.id.tv_message_two);
        ImageView stateimg = (ImageView) findViewById(R.id.x8_imgv_imucheck_state);
        if (title != null) {
            ((TextView) findViewById(R.id.tv_title)).setText(title);
        }
        if (message != null) {
            tv_message.setText(message);
            // The match ignores case and compares against the localized normal string; any other
            // text gets the exception color.
            if (message.equalsIgnoreCase(context.getString(R.string.x8_fc_item_imu_normal))) {
                tv_message.setTextColor(context.getApplicationContext().getResources().getColor(R.color.x8_fc_imu_check_namal));
            } else {
                tv_message.setTextColor(context.getApplicationContext().getResources().getColor(R.color.x8_fc_imu_check_exception));
            }
            tv_message.setVisibility(View.VISIBLE);
        } else {
            tv_message.setVisibility(View.GONE);
        }
        if (message2 != null) {
            tv_message2.setText(message2);
            tv_message2.setVisibility(View.VISIBLE);
        } else {
            tv_message2.setVisibility(View.GONE);
        }
        if (showStateImage) {
            stateimg.setVisibility(View.VISIBLE);
        } else {
            stateimg.setVisibility(View.GONE);
        }
        Button btn = (Button) findViewById(R.id.tv_sure);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss runs before onConfirm, and with a null listener the button only closes
                // the dialog.
                ImuResultDialog.this.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        // keyListener is set by its field initializer before this constructor body runs, so it is
        // not null here.
        setOnKeyListener(keyListener);
    }

    /**
     * Here message is shown in the second line while the first line stays hidden, and message2 is
     * a drawable resource id for the state image. The image's visibility is left as the layout
     * defines it.
     */
    public ImuResultDialog(Context context, String title, String message, int message2, final ConfirmListener listener) {
        super(context, R.style.fimisdk_custom_dialog);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.x8d_imu_view_custom_dialog);
        final TextView tv_message = (TextView) findViewById(R.id.tv_message);
        tv_message.setVisibility(View.GONE);
        final TextView tv_message2 = (TextView) findViewById(R.id.tv_message_two);
        ImageView stateimg = (ImageView) findViewById(R.id.x8_imgv_imucheck_state);
        if (title != null) {
            ((TextView) findViewById(R.id.tv_title)).setText(title);
        }
        if (message != null) {
            tv_message2.setText(message);
            tv_message2.setVisibility(View.VISIBLE);
        } else {
            tv_message2.setVisibility(View.GONE);
        }
        stateimg.setImageResource(message2);
        Button btn = (Button) findViewById(R.id.tv_sure);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImuResultDialog.this.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        setOnKeyListener(keyListener);
    }

    // Swallows the back key so the dialog cannot be dismissed with it
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            }
            return false;
        }
    };
}
