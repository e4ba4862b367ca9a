/*
 * Part of the stand-in for the native FPV player (stubs/native/fpvplayer.c): draws one decoded
 * YUV 4:2:0 frame (planar I420, color format 19, or semi-planar NV12, 21) on the player's
 * surface, scaled to fill it.
 */
package fpvstandin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;

/**
 * Returns false for an invalid surface, non-positive size or under width*height*3/2 bytes;
 * otherwise converts each pixel to ARGB, chroma from two planes for format 19, else interleaved
 * pairs, and draws it stretched over the surface.
 */
public final class FrameRenderer {
    private static final int COLOR_FORMAT_YUV420_PLANAR = 19;

    private FrameRenderer() {
    }

    public static boolean render(Surface surface, byte[] yuv, int length, int width, int height, int colorFormat) {
        int frameSize = width * height;
        if (surface == null || !surface.isValid() || width <= 0 || height <= 0 || length < frameSize * 3 / 2) {
            return false;
        }
        int[] argb = new int[frameSize];
        boolean planar = colorFormat == COLOR_FORMAT_YUV420_PLANAR;
        int quarter = frameSize / 4;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = yuv[y * width + x] & 0xff;
                int chroma = (y / 2) * (width / 2) + x / 2;
                int u;
                int v;
                if (planar) {
                    u = yuv[frameSize + chroma] & 0xff;
                    v = yuv[frameSize + quarter + chroma] & 0xff;
                } else {
                    int uv = frameSize + (y / 2) * width + (x & ~1);
                    u = yuv[uv] & 0xff;
                    v = yuv[uv + 1] & 0xff;
                }
                argb[y * width + x] = toArgb(luma, u, v);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = surface.lockCanvas(null);
        try {
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        } finally {
            surface.unlockCanvasAndPost(canvas);
        }
        return true;
    }

    private static int toArgb(int y, int u, int v) {
        int c = y - 16;
        int d = u - 128;
        int e = v - 128;
        int r = clamp((298 * c + 409 * e + 128) >> 8);
        int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
        int b = clamp((298 * c + 516 * d + 128) >> 8);
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(255, value);
    }
}
