/*
 * A composite title bar whose constructor inflates its layout straight into this RelativeLayout
 * and keeps the left image and the two text children for the setters to act on. By default a click
 * on the left image finishes the screen, but only when the view's context is itself an Activity;
 * with a wrapped context the click does nothing. The right text starts as the layout defines it,
 * and callers give it text, visibility and a click listener.
 */
package com.briritor.libperson.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.libperson.R;

/**
 * Title bar of the person screens: back arrow on the left (closes the screen unless another
 * listener is set), title in the middle, an optional text action on the right.
 */
public class TitleView extends RelativeLayout {
    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.libperson_title_view, this, true);
        ivLeft = findViewById(R.id.iv_title_left);
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_title_right);
        ivLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public void setTvTitle(String title) {
        tvTitle.setText(title);
    }

    public void setTvRightText(String text) {
        tvRight.setText(text);
    }

    public void setTvRightVisible(int visibility) {
        tvRight.setVisibility(visibility);
    }

    public void setTvRightListener(OnClickListener listener) {
        tvRight.setOnClickListener(listener);
    }

    /**
     * Replaces the default finish-on-click, since a view holds only one click listener.
     */
    public void setIvLeftListener(OnClickListener listener) {
        ivLeft.setOnClickListener(listener);
    }
}
