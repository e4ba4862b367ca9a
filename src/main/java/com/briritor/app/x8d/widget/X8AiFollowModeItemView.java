/*
 * Mode picker with a toggle button and three mode items, inflated from a layout. Tapping an item,
 * or calling selectMode with its mode value, marks that item selected and clears the other two;
 * the toggle hides or shows the first two items and swaps its own background, while the third item
 * stays visible.
 */
package com.briritor.app.x8d.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.briritor.app.x8d.R;

public class X8AiFollowModeItemView extends RelativeLayout implements View.OnClickListener {


    private int[] modeIcons = new int[]{
            R.drawable.x8_btn_ai_follow_lockup, // lockup
            R.drawable.x8_btn_ai_follow_parallel, // parallel
            R.drawable.x8_btn_ai_follow_normal // normal
    };
    /**
     * Mode values in item order: item1 is 0x02, item2 0x01, item3 0x00, the same mapping
     * selectMode uses.
     */
    private int[] modeValues = new int[] {
            0x02, // lockup
            0x01, // parallel
            0x00 // normal
    };

    /**
     * Starts true, so the first toggle click collapses the items.
     */
    private boolean isOpen = true;

    private final ImageView toggleView;
    private final ImageView item1View;
    private final ImageView item2View;
    private final ImageView item3View;

    public X8AiFollowModeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.x8d_ai_follow_item_mode_layout, this, true);

        toggleView = findViewById(R.id.img_open_close);
        item1View = findViewById(R.id.img_item1);
        item2View = findViewById(R.id.img_item2);
        item3View = findViewById(R.id.img_item3);

        toggleView.setOnClickListener(this);
        item1View.setOnClickListener(this);
        item2View.setOnClickListener(this);
        item3View.setOnClickListener(this);

        // Starts with the third item, mode 0x00, selected.
        item3View.setSelected(true);
    }

    /**
     * Values other than 0x00, 0x01 and 0x02 leave every item's selection unchanged.
     */
    public void selectMode(int mode) {
        if (mode == 0x02) {
            item1View.setSelected(true);
            item2View.setSelected(false);
            item3View.setSelected(false);
        } else if (mode == 0x01) {
            item1View.setSelected(false);
            item2View.setSelected(true);
            item3View.setSelected(false);
        } else if (mode == 0x00) {
            item1View.setSelected(false);
            item2View.setSelected(false);
            item3View.setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Views are told apart by id, as this object is the click listener for all four.
        if (id == R.id.img_open_close) {
            if (isOpen) {
                isOpen = false;
                toggleView.setBackgroundResource(R.drawable.x8_btn_ai_follow_mode_open);
                // GONE rather than INVISIBLE, so the collapsed items take no layout space.
                item1View.setVisibility(GONE);
                item2View.setVisibility(GONE);
            } else {
                isOpen = true;
                toggleView.setBackgroundResource(R.drawable.x8_btn_ai_follow_mode_close);
                item1View.setVisibility(VISIBLE);
                item2View.setVisibility(VISIBLE);
            }
        } else if (id == R.id.img_item1) {
            // Item clicks go through selectMode, so a tap and a programmatic call give the same
            // selection.
            selectMode(0x02);
            int mode = modeValues[0];
        } else if (id == R.id.img_item2) {
            selectMode(0x01);
            int mode = modeValues[1];
        } else if (id == R.id.img_item3) {
            selectMode(0x00);
            int mode = modeValues[2];
        }
    }


    public interface OnModeSelectListener {
    }

    public void setListener(OnModeSelectListener listener) {
    }
}
