/*
 * Wraps an Android Toast that is assembled by a builder with optional duration, gravity, margins
 * and content. Content is either a caller's view or a styled TextView generated from a string or a
 * string resource. The static popup helpers share one static instance: each call cancels the
 * previously tracked toast before building and showing a new one. A failed build yields null
 * rather than throwing, so callers must check the result.
 */
package com.briritor.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.sdk.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import app.util2.AppLog;
import app.util2.DensityUtil2;

/**
 * 提示语框
 */
public final class TipsToast {

    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Duration {
    }

    private final Toast toast;
    /**
     * Last toast created by popup; overwritten on every popup call.
     */
    private static TipsToast instance;

    public static final class Builder {
        private Context context;
        /**
         * Boxed fields use null to mean "not set", and the constructor skips the matching Toast
         * setter for each null field.
         */
        private Integer duration;
        private Integer gravity;
        private Integer xOffset;
        private Integer yOffset;
        private Float horizontalMargin;
        private Float verticalMargin;
        private Integer resId;
        private String text;
        private View view;

        private Builder() {
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder duration(@Duration int duration) {
            this.duration = duration;
            return this;
        }

        public Builder gravity(int gravity, int xOffset, int yOffset) {
            this.gravity = gravity;
            this.xOffset = xOffset;
            this.yOffset = yOffset;
            return this;
        }

        public Builder margin(float horizontalMargin, float verticalMargin) {
            this.horizontalMargin = horizontalMargin;
            this.verticalMargin = verticalMargin;
            return this;
        }

        public Builder text(int resId) {
            this.resId = resId;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder view(View v) {
            this.view = v;
            return this;
        }

        public TipsToast build() {

            if (context == null) {
                AppLog.warn("TipsToast", "context == null");
                return null;
            }
            // Duration must equal LENGTH_SHORT or LENGTH_LONG exactly; for example, duration 5
            // logs a warning and returns null. The null check comes first, so the comparisons
            // never unbox null.
            if (duration == null || !(LENGTH_SHORT == duration || LENGTH_LONG == duration)) {
                AppLog.warn("TipsToast", "duration value error, duration =" + duration);
                return null;
            }
            // build returns null on failure, so every caller must handle a null result.
            return new TipsToast(this);
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public void cancel() {
        toast.cancel();
    }

    /*
     * 建造者
     */
    private TipsToast(Builder builder) {
        toast = new Toast(builder.context);

        if (builder.duration != null) {
            toast.setDuration(builder.duration);
        }

        if (builder.gravity != null) {
            // Offsets fall back to 0 if unset; gravity() always sets all three fields together.
            int xOffset = builder.xOffset == null ? 0 : builder.xOffset;
            int yOffset = builder.yOffset == null ? 0 : builder.yOffset;
            toast.setGravity(builder.gravity, xOffset, yOffset);
        }

        // If only one margin was given, the other defaults to 0.
        if (builder.horizontalMargin != null || builder.verticalMargin != null) {
            toast.setMargin(
                    builder.horizontalMargin != null ? builder.horizontalMargin : 0,
                    builder.verticalMargin != null ? builder.verticalMargin : 0);
        }

        // A custom view takes priority over a string, and a string over a resource id. A resId of
        // 0 counts as unset. With none of these, no view is set on the toast.
        if (builder.view == null) {
            String msg = null;
            if (builder.text != null) {
                msg = builder.text;
            } else if (builder.resId != null && builder.resId != 0) {
                msg = builder.context.getString(builder.resId);
            }
            if (msg != null) {
                TextView v = generateTextView(builder.context);
                v.setText(msg);
                toast.setView(v);
            }
        } else {
            toast.setView(builder.view);
        }
    }

    // 显示
    public void show() {
        // Failures in show are logged and swallowed, never propagated to the caller.
        try {
            toast.show();
        } catch (Exception e) {
            AppLog.error("TipsToast", "Toast show exception", e);
        }
    }

    // Toast 样式
    private static TextView generateTextView(Context context) {
        TextView v = new TextView(context);
        // Context.getDrawable(int) requires API level 21 or higher.
        v.setBackground(context.getDrawable(R.drawable.x8_img_tost_bg));
        v.setTextColor(Color.parseColor("#FFFFFFFF"));
        v.setTextSize(12);

        // The 8 dp padding on every side is converted to pixels for the current display density.
        v.setPadding(DensityUtil2.dp2px(context, 8),
                DensityUtil2.dp2px(context, 8),
                DensityUtil2.dp2px(context, 8),
                DensityUtil2.dp2px(context, 8));
        return v;
    }

    public static TipsToast popup(Context context, int resId, @Duration int duration) {
        TextView v = generateTextView(context);
        // setText(int) resolves the string resource through the view's context.
        v.setText(resId);
        return popup(context, v, duration);
    }

    public static TipsToast popup(Context context, String text, @Duration int duration) {
        TextView v = generateTextView(context);
        v.setText(text);
        return popup(context, v, duration);
    }

    public static TipsToast popup(Context context, View view, @Duration int duration) {
        // The previous popup is cancelled so the new one replaces it instead of queuing behind it.
        if (instance != null) {
            instance.cancel();
            instance = null;
        }
        instance = newBuilder()
                .context(context)
                .duration(duration)
                .view(view)
                .build();

        if (instance != null) {
            instance.show();
        }

        // May be null if build rejected the arguments, for example when the context is null.
        return instance;
    }
}
