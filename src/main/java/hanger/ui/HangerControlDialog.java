/*
 * Dialog with cancel, lock and unlock buttons; each button first dismisses the dialog, and lock
 * and unlock then call onLock or onUnlock on the listener given at construction. setLockEnabled
 * lets the owner grey out the lock button.
 */
package hanger.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.briritor.app.x8d.R;

import app.ui.BaseDialog;

import panel.PanelActionListener;

public class HangerControlDialog extends BaseDialog {
    /**
     * Kept as a field because setLockEnabled changes it after construction; the other two buttons
     * need no reference.
     */
    private Button lockButton;

    public HangerControlDialog(Context context, PanelActionListener listener) {
        super(context, R.style.fimisdk_custom_dialog);
        setContentView(R.layout.x8d_dialog_hanger_control);
        this.findViewById(R.id.cancelButton).setOnClickListener(this::onCancelClick);
        lockButton = (Button) this.findViewById(R.id.lockButton);
        lockButton.setOnClickListener((v)->onLockClick(listener,v));
        this.findViewById(R.id.unlockButton)
                .setOnClickListener((v)->onUnlockClick(listener,v));
    }

    private void onCancelClick(View v){
        dismiss();
    }

    private void onLockClick(PanelActionListener listener, View view){
        dismiss();
        listener.onLock();
    }

    private void onUnlockClick(PanelActionListener listener, View view){
        dismiss();
        listener.onUnlock();
    }

    public void setLockEnabled(boolean enabled){
        lockButton.setEnabled(enabled);
    }
}
