/*
 * Tip view with a text and a close control; clicking the control hides this whole view and sets
 * the closed flag, which callers read through isClose.
 */
package com.briritor.app.x8d.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.app.x8d.R;

public class X8AiTipWithCloseView extends RelativeLayout implements View.OnClickListener {

    private TextView tipText;
    private boolean closed;

    private View closeView;

    public X8AiTipWithCloseView(Context context) {
        super(context);
        initView(context);
    }

    public void bindListeners() {
        closeView.setOnClickListener(this);
    }

    public X8AiTipWithCloseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public X8AiTipWithCloseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.x8d_ai_tip_with_close_view, this, true);
        tipText = (TextView) findViewById(R.id.tv_tip);
        closeView = findViewById(R.id.tl_close);
        bindListeners();
    }

    public boolean isClose() {
        return closed;
    }

    /**
     * Makes the view visible again but leaves closed unchanged; reset it with setClose.
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * Setting a new click listener on the returned view replaces this view's listener, so clicking
     * close would no longer hide the view or set the flag.
     */
    public View getvClose() {
        return closeView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tl_close) {
            setVisibility(GONE);
            closed = true;
        }
    }

    /**
     * Changes only the flag, not the visibility.
     */
    public void setClose(boolean close) {
        this.closed = close;
    }

    public void setTipText(String text) {
        tipText.setText(text);
    }
}
