/*
 * Stand-in for androidx.percentlayout's PercentLayoutHelper (the percentlayout AAR is not served
 * on Maven Central). Only what com.briritor.kernel.percent calls: children whose layout params
 * carry layout_widthPercent / layout_heightPercent (app namespace, e.g. "40%") get that share of
 * the parent's size during measure, and their original size back after layout.
 */
package androidx.percentlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class PercentLayoutHelper {
    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";
    private final ViewGroup host;

    public PercentLayoutHelper(ViewGroup host) {
        this.host = host;
    }

    public interface PercentInfoProvider {
        PercentInfo getPercentInfo();
    }

    public static class PercentInfo {
        /** Fractions of the parent's size, -1 when not set. */
        public float widthPercent = -1f;
        public float heightPercent = -1f;
        int originalWidth;
        int originalHeight;
        boolean adjusted;
    }

    /**
     * Null when the view's attributes name no percentage.
     */
    public static PercentInfo createPercentInfo(Context context, AttributeSet attrs) {
        float w = parse(attrs.getAttributeValue(RES_AUTO, "layout_widthPercent"));
        float h = parse(attrs.getAttributeValue(RES_AUTO, "layout_heightPercent"));
        if (w < 0 && h < 0) {
            return null;
        }
        PercentInfo info = new PercentInfo();
        info.widthPercent = w;
        info.heightPercent = h;
        return info;
    }

    private static float parse(String value) {
        if (value == null || !value.trim().endsWith("%")) {
            return -1f;
        }
        String number = value.trim();
        return Float.parseFloat(number.substring(0, number.length() - 1)) / 100f;
    }

    /**
     * Like ViewGroup.LayoutParams.setBaseAttributes, but a missing width or height is read as 0
     * instead of failing, since the percentage gives it.
     */
    public static void applyBaseAttributes(ViewGroup.LayoutParams params, TypedArray array, int widthAttr, int heightAttr) {
        params.width = array.getLayoutDimension(widthAttr, 0);
        params.height = array.getLayoutDimension(heightAttr, 0);
    }

    public void adjustChildren(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec) - host.getPaddingLeft() - host.getPaddingRight();
        int height = View.MeasureSpec.getSize(heightMeasureSpec) - host.getPaddingTop() - host.getPaddingBottom();
        for (int i = 0; i < host.getChildCount(); i++) {
            ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            PercentInfo info = info(params);
            if (info == null) {
                continue;
            }
            if (!info.adjusted) {
                info.originalWidth = params.width;
                info.originalHeight = params.height;
                info.adjusted = true;
            }
            if (info.widthPercent >= 0) {
                params.width = Math.round(width * info.widthPercent);
            }
            if (info.heightPercent >= 0) {
                params.height = Math.round(height * info.heightPercent);
            }
        }
    }

    public void restoreOriginalParams() {
        for (int i = 0; i < host.getChildCount(); i++) {
            ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            PercentInfo info = info(params);
            if (info != null && info.adjusted) {
                params.width = info.originalWidth;
                params.height = info.originalHeight;
                info.adjusted = false;
            }
        }
    }

    /**
     * A child given a percentage that turned out too small for its content goes back to
     * wrap_content; true asks for another measure pass.
     */
    public boolean handleMeasuredStateTooSmall() {
        boolean again = false;
        for (int i = 0; i < host.getChildCount(); i++) {
            View child = host.getChildAt(i);
            PercentInfo info = info(child.getLayoutParams());
            if (info == null) {
                continue;
            }
            if (info.widthPercent >= 0 && (child.getMeasuredWidthAndState() & View.MEASURED_STATE_TOO_SMALL) != 0
                    && info.originalWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
                child.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                again = true;
            }
            if (info.heightPercent >= 0 && (child.getMeasuredHeightAndState() & View.MEASURED_STATE_TOO_SMALL) != 0
                    && info.originalHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                child.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                again = true;
            }
        }
        return again;
    }

    private static PercentInfo info(ViewGroup.LayoutParams params) {
        return params instanceof PercentInfoProvider ? ((PercentInfoProvider) params).getPercentInfo() : null;
    }
}
