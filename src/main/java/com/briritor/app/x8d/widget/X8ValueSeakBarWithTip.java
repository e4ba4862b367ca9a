package com.briritor.app.x8d.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The value seek-bar row used on the gimbal's advanced page (gimbal gain): the same row, slider
 * and confirm button as X8ValueSeakBarView.
 */
public class X8ValueSeakBarWithTip extends X8ValueSeakBarView {

    public X8ValueSeakBarWithTip(Context context) {
        super(context);
    }

    public X8ValueSeakBarWithTip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
