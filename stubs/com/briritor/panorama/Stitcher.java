/*
 * Stand-in for the native panorama stitcher (its library is not in the tree). Called members
 * only: it joins the input photos side by side, each scaled to the height of the first, into one
 * JPEG at the output path, reporting the steps 0..10 as it goes; the feature-matching settings
 * are kept but this stand-in does no feature matching.
 */
package com.briritor.panorama;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class Stitcher {
    private static int ransacIterations;
    private static int siftWorkingSize;

    public interface Callback {
        void onFinish(boolean result, String msg);

        void onStepChanged(int step);
    }

    private Stitcher() {
    }

    public static void initialize(Context context) {
    }

    public static void updateRansacIterations(int iterations) {
        ransacIterations = iterations;
    }

    public static void updateSiftWorkingSize(int size) {
        siftWorkingSize = size;
    }

    public static void stitch(String[] inputs, String output, Callback callback) {
        Bitmap[] parts = new Bitmap[inputs.length];
        int height = 0;
        int width = 0;
        for (int i = 0; i < inputs.length; i++) {
            parts[i] = BitmapFactory.decodeFile(inputs[i]);
            if (parts[i] == null) {
                callback.onFinish(false, "cannot read " + inputs[i]);
                return;
            }
            if (i == 0) {
                height = parts[0].getHeight();
            }
            width += parts[i].getWidth() * height / parts[i].getHeight();
            callback.onStepChanged(i * 6 / inputs.length);
        }
        if (width == 0 || height == 0) {
            callback.onFinish(false, "no input");
            return;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        int x = 0;
        for (Bitmap part : parts) {
            int w = part.getWidth() * height / part.getHeight();
            canvas.drawBitmap(part, null, new Rect(x, 0, x + w, height), null);
            x += w;
        }
        callback.onStepChanged(8);
        File out = new File(output);
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            result.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (IOException e) {
            callback.onFinish(false, e.getMessage());
            return;
        }
        callback.onStepChanged(10);
        callback.onFinish(true, out.getPath());
    }
}
