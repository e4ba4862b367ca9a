package com.briritor.app.x8d.widget.videoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A video page of the media detail pager: plays or pauses on request and knows the clip's total
 * time as the album lists it.
 */
public class X8CustomVideoView extends VideoView {
    private String totalTime;

    public X8CustomVideoView(Context context) {
        super(context);
    }

    public X8CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlaying(boolean playing) {
        if (playing) {
            start();
        } else {
            pause();
        }
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }
}
