// Stand-in for Microsoft Maps' CaptureScreenShotListener.
package com.microsoft.maps;

import android.graphics.Bitmap;

public interface CaptureScreenShotListener {
    void onCaptureScreenShotCompleted(Bitmap bitmap);
}
