/*
 * Tip banner that inflates a layout with a text and a close button; clicking close hides only the
 * inner content view, while this view itself stays visible.
 */
package com.briritor.app.x8d.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.app.x8d.R;

public class X8AiFollowTipBgView extends RelativeLayout implements View.OnClickListener {


    private TextView tipText;
    private ImageView closeButton;
    private View contentView;

    public X8AiFollowTipBgView(Context context) {
        super(context);
        initView(context);
    }

    public void bindListeners() {
        closeButton.setOnClickListener(this);
    }

    public X8AiFollowTipBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public X8AiFollowTipBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates with attachToRoot true, so calling it again after construction adds a second copy
     * of the layout.
     */
    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.x8d_ai_follow_tip_bg_view, this, true);
        tipText = (TextView) findViewById(R.id.tv_tip);
        closeButton = (ImageView) findViewById(R.id.img_tip_close);
        contentView = (View) findViewById(R.id.rl_bg_content);
        bindListeners();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_tip_close) {
            // Nothing in this class shows the content again once it is gone.
            contentView.setVisibility(GONE);
        }
    }

    /**
     * The text can be replaced even while the content is hidden.
     */
    public void setTipText(String text) {
        tipText.setText(text);
    }
}
