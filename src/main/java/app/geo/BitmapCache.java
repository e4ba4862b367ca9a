/*
 * Keeps decoded drawable resources in a static map keyed by the resource id as text, behind
 * SoftReferences the garbage collector may clear; getCachedBitmap decodes again and replaces the
 * entry whenever it is absent or its bitmap has been cleared.
 */
package app.geo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class BitmapCache {
    private static Map<String, SoftReference<Bitmap>> cache = new HashMap();

    public static SoftReference<Bitmap> loadBitmap(Context context, int resID) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
        SoftReference<Bitmap> reference = new SoftReference(bitmap);
        // Overwrites any earlier entry for the same id.
        cache.put("" + resID, reference);
        return reference;
    }

    public static Bitmap getCachedBitmap(Context context, int resID) {
        SoftReference<Bitmap> reference = (SoftReference) cache.get("" + resID);
        if (reference == null) {
            return (Bitmap) loadBitmap(context, resID).get();
        }
        Bitmap bitmap = (Bitmap) reference.get();
        if (bitmap == null) {
            return (Bitmap) loadBitmap(context, resID).get();
        }
        return bitmap;
    }
}
