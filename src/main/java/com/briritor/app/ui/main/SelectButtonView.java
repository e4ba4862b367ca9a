/*
 * Draws a row of small indicator buttons, one per product page, and marks one of them selected.
 * createButtons must run before setProductPositon, which reads the array it fills.
 */
package com.briritor.app.ui.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.briritor.app.R;

import app.util2.DensityUtil2;

public class SelectButtonView extends FrameLayout {
    Context         context;

    int             buttonCount;
    Button[]        buttons;

    public SelectButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void createButtons(int count) {
        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setLayoutParams(mainParams);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);


        // Each call adds another row; the activity calls it once with the adapter's page count.
        buttons = new Button[count];

        buttonCount = count;
        for (int i = 0; i < count; i++) {
            // Each dot is 13 by 3 dp with a 6 dp left margin; the shared background drawable
            // reacts to the selected state.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    DensityUtil2.dp2px(context, 13), DensityUtil2.dp2px(context, 3));
            Button btn = new Button(context);
            btn.setBackgroundResource(R.drawable.host_main_btn_selected);
            params.leftMargin = DensityUtil2.dp2px(context, 6);
            btn.setLayoutParams(params);

            buttons[i] = btn;
            mainLayout.addView(btn);
        }

        addView(mainLayout);
    }

    /**
     * A position outside 0 to count minus 1 leaves every dot unselected.
     */
    public void setProductPositon(int positon) {
        for (int i = 0; i < buttonCount; i++) {
            buttons[i].setSelected(i == positon);
        }

    }
}
