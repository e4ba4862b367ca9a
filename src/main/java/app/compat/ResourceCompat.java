/*
 * Resolves colors and drawables from resource ids. Color state lists come from ContextCompat, and
 * drawables come from AppCompat's ResourceManagerInternal singleton.
 */
package app.compat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

/**
 * RestrictedAPI is suppressed for the call into ResourceManagerInternal in getDrawable.
 */
@SuppressLint({"RestrictedAPI"})
public final class ResourceCompat {
    public static ColorStateList getColorStateList(Context context, int resId) {
        return ContextCompat.getColorStateList(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        // The shared ResourceManagerInternal instance is fetched on every call, and the lookup
        // uses the given context.
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }
}
