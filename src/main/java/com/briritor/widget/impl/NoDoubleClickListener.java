package com.briritor.widget.impl;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores clicks coming sooner than the given interval after the last one
 * it passed on.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    private final long interval;
    private long lastClickTime;

    public NoDoubleClickListener(long intervalMillis) {
        this.interval = intervalMillis;
    }

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime == 0 || now - lastClickTime >= interval) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    protected abstract void onNoDoubleClick(View v);
}
