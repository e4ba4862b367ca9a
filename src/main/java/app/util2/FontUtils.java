/*
 * Sets one fixed sans-serif typeface on each given TextView, and recursively on every TextView
 * nested inside given view groups. Each view keeps its current bold or italic style. Views that
 * are neither kind are skipped.
 */
package app.util2;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives the text views passed in, and those inside view groups passed in, the app's typeface.
 */
public class FontUtils {

    /**
     * Created once when the class loads, and shared by every view it is set on.
     */
    private static final Typeface APP_TYPEFACE = Typeface.create("sans-serif", Typeface.NORMAL);

    public static void applyFont(AssetManager assets, View... views) {
        for (View view : views) {
            apply(view);
        }
    }

    public static void setFont(AssetManager assets, View... views) {
        applyFont(assets, views);
    }

    public static void setTypeface(AssetManager assets, View... views) {
        applyFont(assets, views);
    }

    private static void apply(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Typeface current = textView.getTypeface();
            // Passing the current style keeps bold or italic. A view with no typeface yet gets
            // NORMAL.
            textView.setTypeface(APP_TYPEFACE, current != null ? current.getStyle() : Typeface.NORMAL);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first recursion reaches text views at any nesting depth.
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i));
            }
        }
    }
}
