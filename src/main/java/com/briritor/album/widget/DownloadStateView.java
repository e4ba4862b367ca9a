package com.briritor.album.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Download progress of one album grid item, 0 to 100.
 */
public class DownloadStateView extends ProgressBar {
    public DownloadStateView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }
}
