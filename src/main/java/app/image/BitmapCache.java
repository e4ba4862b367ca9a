/*
 * Caches decoded drawable resources in a static map keyed by the resource id as text, holding each
 * bitmap through a SoftReference so memory pressure can reclaim it. getBitmap returns the cached
 * bitmap. It decodes again through loadAndCache, replacing the entry, when the id is unseen or its
 * bitmap has been collected.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class BitmapCache {
    private static Map<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();


    public static SoftReference<Bitmap> loadAndCache(Context context, int r) {
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), r);

        SoftReference<Bitmap> reference = new SoftReference<>(bmp);
        cache.put("" + r, reference);
        return reference;
    }

    public static Bitmap getBitmap(Context context, int r) {
        SoftReference<Bitmap> reference = cache.get("" + r);
        if (reference == null) {
            return loadAndCache(context, r).get();
        } else {
            Bitmap bmp = reference.get();
            if (bmp == null) {
                return loadAndCache(context, r).get();
            } else
                return bmp;
        }
    }
}
