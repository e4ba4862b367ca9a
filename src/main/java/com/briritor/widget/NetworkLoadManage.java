package com.briritor.widget;

import android.content.Context;

import com.briritor.sdk.R;

/**
 * The one waiting dialog shown while a request is out: show opens it, dismiss closes it.
 */
public class NetworkLoadManage {
    private static NetworkDialog dialog;

    public static void show(Context context) {
        dismiss();
        dialog = new NetworkDialog(context, R.style.network_load_progress_dialog, false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
