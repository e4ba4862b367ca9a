/*
 * Shows a dialog with the permission title and message. Cancel only dismisses it. Confirm calls
 * the listener set through setOnConfirmListener, if there is one, so the caller makes the real
 * system request there. A listener set after show() still counts, because the click reads the
 * field only when it happens.
 */
package permissionflow;

import android.app.AlertDialog;
import android.content.Context;

import com.briritor.app.R;

/**
 * Explains why the app asks for permissions before the system asks; confirming goes on to the
 * request.
 */
public class PermissionRequestFlow {

    public interface OnConfirmListener {
        void onConfirm();
    }

    private final Context context;
    private OnConfirmListener onConfirmListener;

    public PermissionRequestFlow(Context context) {
        this.context = context;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.onConfirmListener = listener;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.host_permission_title)
                .setMessage(R.string.host_permission_message)
                .setNegativeButton(R.string.host_cancel, null)
                .setPositiveButton(R.string.host_permission_ok, (dialog, which) -> {
                    if (onConfirmListener != null) {
                        onConfirmListener.onConfirm();
                    }
                })
                .show();
    }
}
