package com.briritor.album.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Progress of a download or a panorama stitch on the media detail screen: a count out of a
 * maximum, drawn in the front colour.
 */
public class MediaDownloadProgressView extends ProgressBar {
    public MediaDownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public void setMaxCount(int max) {
        setMax(max);
    }

    public void setCurrentCount(int count) {
        setProgress(count);
    }

    public void setFrontColor(int color) {
        setProgressTintList(ColorStateList.valueOf(color));
    }
}
