/*
 * Custom frame layout that, when created with an attribute set, inflates the item_main_gh2_product
 * layout straight into itself, so the layout's views become this frame's children.
 */
package com.briritor.app.ui.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.briritor.app.R;

public class HostGh2ProductView extends FrameLayout {
    public HostGh2ProductView(Context context) {
        super(context);
    }

    public HostGh2ProductView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    private void initView(Context context){
        // Passing this as the root attaches the inflated views directly to the frame, with no
        // extra wrapper view.
        LayoutInflater.from(context).inflate(R.layout.item_main_gh2_product,this);
    }
}
