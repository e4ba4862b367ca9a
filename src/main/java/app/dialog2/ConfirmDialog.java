/*
 * A confirmation dialog with a title, a scrollable message, a "not again" check box and a confirm
 * button. All views are looked up in onCreate, so the text setters only take effect after the
 * dialog has been created (for example by show); before that they do nothing. Tapping confirm
 * dismisses the dialog and passes the check box state to the ConfirmListener.
 */
package app.dialog2;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.feimi.common.R;

public class ConfirmDialog extends ImmersiveDialog{

    private TextView titleView;
    private TextView messageView;
    private TextView sureView;
    private CheckBox notAgainCheck;
    /**
     * Mirrors the check box, updated by its change listener; stays false if the box is never
     * touched.
     */
    private boolean notAgain;
    private ConfirmListener confirmListener;

    public ConfirmDialog(Context context) {
        super(context, R.style.fimisdk_custom_dialog);
    }
    /**
     * Writes into the layout's own title view instead of the window title, and does nothing until
     * onCreate has found that view.
     */
    @Override
    public void setTitle(int titleId){
        if(titleView!=null){
            titleView.setText(titleId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if(titleView!=null){
            titleView.setText(title);
        }
    }

    public void setSureText(int strid){
        if(sureView!=null){
            sureView.setText(strid);
        }
    }
    public void setMessageText(int strid){
        if(messageView!=null){
            messageView.setText(strid);
        }
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.x8_dialog_confirm);
        titleView = findViewById(R.id.tv_title);
        messageView = findViewById(R.id.tv_message);
        sureView = findViewById(R.id.tv_sure);
        notAgainCheck = findViewById(R.id.cb_not_again);
        notAgainCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notAgain = isChecked;
            }
        });
        // Dismisses first, then reports the check box state at the moment of the tap; with no
        // listener the tap only closes the dialog.
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(confirmListener!=null){
                    confirmListener.onConfirm(notAgain);
                }
            }
        });
        // Lets a long message scroll inside its TextView instead of being cut off.
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    /**
     * isChecked is the state of the "not again" box when confirm was tapped.
     */
    public interface ConfirmListener{
        void onConfirm(boolean isChecked);
    }
}
