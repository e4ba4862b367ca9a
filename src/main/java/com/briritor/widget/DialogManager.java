/*
 * Builds and shows a one-button AlertDialog from values given up front. The setters only change
 * fields that showDialog reads, so they take effect on the next show. Each showDialog creates a
 * new dialog and keeps only the latest, which is the one dismissDialog closes.
 */
package com.briritor.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * A message dialog with a title, a message and one button that closes it.
 */
public class DialogManager {
    private final Context context;
    private final String title;
    private final String message;
    private final String buttonText;
    private boolean verticalScreen = true;
    private boolean clickOutCancel;
    private AlertDialog dialog;

    public DialogManager(Context context, String title, String message, String buttonText) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.buttonText = buttonText;
    }

    /**
     * false sizes the dialog for a landscape screen (half the width instead of most of it).
     */
    public void setVerticalScreen(boolean verticalScreen) {
        this.verticalScreen = verticalScreen;
    }

    public void setClickOutIsCancle(boolean cancel) {
        this.clickOutCancel = cancel;
    }

    public void showDialog() {
        // A null button listener still closes the dialog, as AlertDialog buttons dismiss it by
        // default.
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, null)
                .create();
        dialog.setCanceledOnTouchOutside(clickOutCancel);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            // Width as a share of the screen: on a 1080-pixel-wide display, 864 pixels when
            // vertical and 540 when not.
            params.width = (int) (screenWidth * (verticalScreen ? 0.8f : 0.5f));
            window.setAttributes(params);
        }
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
