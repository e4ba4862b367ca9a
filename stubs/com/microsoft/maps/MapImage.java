// Stand-in for Microsoft Maps' MapImage: an opaque holder of the icon bitmap (nothing is drawn).
package com.microsoft.maps;

import android.graphics.Bitmap;

public class MapImage {
    private final Bitmap bitmap;

    public MapImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
