package com.briritor.app.x8p.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The value row of the gimbal's advanced settings; it behaves as X8ValueSeakBarView.
 */
public class X8ValueSeakBarWithTip extends X8ValueSeakBarView {

    public X8ValueSeakBarWithTip(Context context) {
        super(context);
    }

    public X8ValueSeakBarWithTip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
