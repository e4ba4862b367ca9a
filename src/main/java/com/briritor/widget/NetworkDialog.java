/*
 * Builds its content in code, a centered ProgressBar inside a LinearLayout, styled by the given
 * theme; cancelable decides whether Back closes it.
 */
package com.briritor.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A small waiting dialog: a spinning progress wheel.
 */
public class NetworkDialog extends Dialog {

    public NetworkDialog(Context context, int theme, boolean cancelable) {
        super(context, theme);
        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        // 24 dp in pixels, for example 72 at density 3.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(context));
        setContentView(content);
        setCancelable(cancelable);
    }
}
